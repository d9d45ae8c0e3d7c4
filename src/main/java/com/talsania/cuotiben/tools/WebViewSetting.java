/*
 * Applies one fixed set of WebSettings to a WebView and returns the same instance so the call can
 * be chained.
 */
package com.talsania.cuotiben.tools;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talsania.cuotiben.app.MyApplication;

/**
 * 类描述：WebView 通用配置
 */
public final class WebViewSetting {


    /**
     * The settings apply only to the WebView passed in, and calling this again reapplies the same
     * values.
     */
    public static WebView setting(WebView wv) {
        wv.getSettings().setAppCacheEnabled(true);
        // The application cache lives in the app-private "cache" directory and is capped at 1024 *
        // 1024 * 10 = 10,485,760 bytes.
        String appCachePath = MyApplication.getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        wv.getSettings().setAppCachePath(appCachePath);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);   //10M
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        wv.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能
        wv.getSettings().setDatabaseEnabled(true);//开启数据库
        // Web databases and geolocation data share the app-private "database" directory.
        String databaesPath = MyApplication.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        wv.getSettings().setDatabasePath(databaesPath);
        wv.getSettings().setGeolocationEnabled(true);
        wv.getSettings().setGeolocationDatabasePath(databaesPath);
        //设置插件
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 设置渲染优先级
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        //设置排版方式
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);


        return wv;
    }

}
