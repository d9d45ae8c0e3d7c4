/*
 * Reads screen sizes from the display metrics of the context's resources, and the status bar
 * height from a platform dimension.
 */
package com.obbelix.utils;

import android.content.Context;

/**
 * 屏幕尺寸，单位均为px，随当前屏幕方向。
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度，取不到时为0。
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier gives 0 when the platform has no resource of that name.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
