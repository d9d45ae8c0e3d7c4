package com.talsania.cuotiben.ui.webview;

import android.webkit.WebViewClient;

/**
 * Keeps the pages the user opens inside the app's WebView (WebViewClient's default handling).
 */
public class MyWebViewClient extends WebViewClient {

}
