/*
 * Application entry point: after LitePal's own startup it initialises the shared image loader with
 * the application context.
 */
package com.obbelix.application;

import com.obbelix.images.UImageLoader;

import org.litepal.LitePalApplication;

public class BaseApplication extends LitePalApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        UImageLoader.INSTANCE.init(getApplicationContext());
    }

}
