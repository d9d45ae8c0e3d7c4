/*
 * Stand-in for Umeng push's com.umeng.message.UmengMessageHandler (push service SDK, not available
 * here). The app subclasses it; PushAgent hands each delivered message to it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /**
     * A custom message, for the app to handle. Ignored unless overridden.
     */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /**
     * A notification message. The real service shows it in the status bar; this stand-in shows
     * nothing.
     */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
