package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for LitePal's LitePalApplication (the LitePal library is not served here).
 * It keeps the running application so that code without a Context, and the
 * org.litepal.crud.DataSupport store, can reach it through getContext().
 */
public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
