/*
 * Shows the splash layout and, once its views are bound, waits SPLASH_DELAYED_TIME on the UI
 * thread before opening the main screen through mGoHelper.
 */
package com.talsania.cuotiben.ui.activities;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.common.Constants;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    @AfterViews
    @UiThread(delay = Constants.SPLASH_DELAYED_TIME)
    protected void goToMain() {
        mGoHelper.gotoMain(this);
    }

}
