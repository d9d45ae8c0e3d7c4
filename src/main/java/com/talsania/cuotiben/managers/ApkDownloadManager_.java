/*
 * Hands out one shared ApkDownloadManager, created on the first getInstance_ call; a context
 * passed to later calls is not used.
 */
package com.talsania.cuotiben.managers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton bean: the first call builds the only instance; its root context is the application
 * context.
 */
public final class ApkDownloadManager_
    extends ApkDownloadManager
{

    private Context context_;
    private static ApkDownloadManager_ instance_;

    private ApkDownloadManager_(Context context) {
        context_ = context;
    }

    public static ApkDownloadManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the notifier during setup and restoring it after keeps setup apart from any
            // view being built.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApkDownloadManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The inherited mContext receives the application context before the instance is returned.
        mContext = context_;
    }

}
