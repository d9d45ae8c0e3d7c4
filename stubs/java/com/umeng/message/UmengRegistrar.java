/*
 * Stand-in for Umeng push's com.umeng.message.UmengRegistrar (push service SDK, not available
 * here): the device token PushAgent registered.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    /**
     * @return the device token, or null before PushAgent.enable
     */
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getDeviceToken();
    }
}
