/*
 * Hands out one shared GoHelper, created on the first getInstance_ call; later calls return it and
 * ignore their context argument.
 */
package com.talsania.cuotiben.helpers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton bean: the first call builds the only instance on the application context.
 */
public final class GoHelper_
    extends GoHelper
{

    private Context context_;
    private static GoHelper_ instance_;

    private GoHelper_(Context context) {
        context_ = context;
    }

    public static GoHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is cleared while building and restored after, so setup does not
            // attach to a view being built.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GoHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
