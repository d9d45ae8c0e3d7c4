/*
 * Lazily creates one APIHelper_ bound to the application context and returns that same instance on
 * every later call.
 */
package com.talsania.cuotiben.network;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton bean: the first call builds the only instance on the application context.
 */
public final class APIHelper_
    extends APIHelper
{

    private Context context_;
    private static APIHelper_ instance_;

    private APIHelper_(Context context) {
        context_ = context;
    }

    public static APIHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the bean is built, so construction cannot
            // attach listeners to a caller's notifier. It is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new APIHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
