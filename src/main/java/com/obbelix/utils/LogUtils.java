package com.obbelix.utils;

import android.util.Log;

/**
 * 日志工具。setParams在Application.onCreate中最先调用。
 */
public class LogUtils {

    private static String sTag = "obbelix";
    /**
     * d()只在debug时输出，e()总是输出。
     */
    private static boolean sDebug = false;

    private LogUtils() {
    }

    public static void setParams(String tag, boolean debug) {
        sTag = tag;
        sDebug = debug;
    }

    public static void d(String msg) {
        if (sDebug) {
            // Log rejects a null message, and callers pass e.getMessage(), which can be null.
            Log.d(sTag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(sTag, String.valueOf(msg));
    }
}
