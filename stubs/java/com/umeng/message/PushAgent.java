/*
 * Stand-in for Umeng push's com.umeng.message.PushAgent (push service SDK, not available here).
 * enable() registers this install under a device token kept in the app's preferences; the message
 * handler the app sets receives what deliverMessage() hands in, as the push service would deliver
 * it: on the main thread, custom messages to dealWithCustomMessage and the others to
 * dealWithNotificationMessage.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushAgent sInstance;

    private final Context mContext;
    private UmengMessageHandler mMessageHandler;
    private String mDeviceToken;

    private PushAgent(Context appContext) {
        mContext = appContext;
    }

    /**
     * One agent per application.
     */
    public static synchronized PushAgent getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new PushAgent(appContext);
        }
        return sInstance;
    }

    /**
     * Registers the device and calls back with its token, which stays the same for this install.
     */
    public void enable(IUmengRegisterCallback callback) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        mDeviceToken = token;
        if (callback != null) {
            callback.onRegistered(token);
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    /**
     * Start-up statistics go to the outside service; nothing to do here.
     */
    public void onAppStart() {
    }

    String getDeviceToken() {
        return mDeviceToken;
    }

    /**
     * Delivers a pushed message to the registered handler, as the push service does on arrival.
     */
    public void deliverMessage(final UMessage msg) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                UmengMessageHandler handler = mMessageHandler;
                if (handler == null) {
                    return;
                }
                if ("custom".equals(msg.display_type)) {
                    handler.dealWithCustomMessage(mContext, msg);
                } else {
                    handler.dealWithNotificationMessage(mContext, msg);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }
}
