/*
 * Applies one fixed configuration to a WebView, turning on JavaScript, plugins, wide viewport,
 * file access, geolocation, database and DOM storage, and app cache. Storage paths come from
 * private app directories, and the cache mode favours stored content over the network.
 */
package com.talsania.cuotiben.ui.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talsania.cuotiben.app.MyApplication;

public final class WebViewSetting {
	public static void setting(WebView myWebView){
		// The application context supplies the app's private directories, so every WebView
		// configured here shares the same storage.
		Context context = MyApplication.getContext();
		WebSettings webSettings = myWebView.getSettings();
        //设置Java Script可用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //调整屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setNeedInitialFocus(true);
        webSettings.setAllowFileAccess(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadsImagesAutomatically(true);
        
        //设置地理定位相关
        String dir = context.getDir("database", Context.MODE_PRIVATE).getPath(); 		 
		webSettings.setGeolocationEnabled(true);
		// Geolocation permissions and web databases share the one private directory.
		webSettings.setGeolocationDatabasePath(dir);
		
		//设置数据库存储路径
		webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dir);
        // DOM storage must be on for pages that use localStorage or sessionStorage.
        webSettings.setDomStorageEnabled(true);
        
        //设置缓存相关
        String appCachePath = context.getDir("cache", Context.MODE_PRIVATE).getPath();
		//设定缓存大小
		webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(appCachePath);
        // 10 * 1024 * 1024 = 10485760 bytes, a 10 MiB limit for the app cache.
        webSettings.setAppCacheMaxSize(10*1024*1024);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
}
