/*
 * Stand-in for Umeng push's com.umeng.message.entity.UMessage (push service SDK, not available
 * here): a pushed message with the fields the app reads.
 */
package com.umeng.message.entity;

public class UMessage {

    /** "notification" for a message the push service shows itself, "custom" for one the app handles. */
    public String display_type;

    /** The app's own payload of a custom message (JSON text). */
    public String custom;
}
