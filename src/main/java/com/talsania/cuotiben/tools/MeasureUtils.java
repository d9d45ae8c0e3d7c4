/*
 * Lazily creates one shared instance that reads the application's DisplayMetrics on first use and
 * caches them. The screen getters and the dp/px conversions all read that cached object, and
 * setDisplayMetrics can replace it.
 */
package com.talsania.cuotiben.tools;

import android.util.DisplayMetrics;

import com.talsania.cuotiben.app.MyApplication;

/**
 * 类描述：获取屏幕信息
 */

public class MeasureUtils {

    private static MeasureUtils mInstance = null;
    private DisplayMetrics displayMetrics = null;

    private MyApplication app = null;

    private MeasureUtils() {
        this.app = MyApplication.getApplication();
    }

    public static MeasureUtils getInstance() {
        if (mInstance == null) {
            mInstance = new MeasureUtils();
        }
        return mInstance;
    }

    public float getScreenDensity() {
        if (displayMetrics == null) {
            setDisplayMetrics(app.getResources().getDisplayMetrics());
        }
        return displayMetrics.density;
    }

    public int getScreenHeight() {
        if (displayMetrics == null) {
            setDisplayMetrics(app.getResources().getDisplayMetrics());
        }
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        if (displayMetrics == null) {
            setDisplayMetrics(app.getResources().getDisplayMetrics());
        }
        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics DisplayMetrics) {
        this.displayMetrics = DisplayMetrics;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel: 1.3 dp at density 1.5
     * gives 1.95 + 0.5 = 2.45, so 2 px.
     */
    public int dp2px(float dpValue) {
        return (int) (dpValue * getScreenDensity() + 0.5f);
    }

    /**
     * Uses the same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5 = 33.83, so 33 dp.
     */
    public int px2dp(float pxValue) {
        return (int) (pxValue / getScreenDensity() + 0.5f);
    }

}
