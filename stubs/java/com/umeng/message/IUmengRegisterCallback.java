/*
 * Stand-in for Umeng push's com.umeng.message.IUmengRegisterCallback (push service SDK, not
 * available here).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String deviceToken);
}
