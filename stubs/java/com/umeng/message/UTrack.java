/*
 * Stand-in for Umeng push's com.umeng.message.UTrack (push service SDK, not available here). The
 * click statistics go to the outside service, so nothing is recorded.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final UTrack INSTANCE = new UTrack();

    private UTrack() {
    }

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void trackMsgClick(UMessage msg) {
    }
}
