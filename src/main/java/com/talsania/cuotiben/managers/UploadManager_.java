/*
 * Hands out one shared UploadManager, built on the first getInstance_ call; contexts given to
 * later calls are ignored.
 */
package com.talsania.cuotiben.managers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton bean: the first call builds the only instance on the application context.
 */
public final class UploadManager_
    extends UploadManager
{

    private Context context_;
    private static UploadManager_ instance_;

    private UploadManager_(Context context) {
        context_ = context;
    }

    public static UploadManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set aside while the instance is built and init_ runs, then put back
            // unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UploadManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
