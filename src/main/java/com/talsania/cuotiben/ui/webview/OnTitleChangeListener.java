/*
 * Callback that receives a WebView's page title from MyWebChromeClient.
 */
package com.talsania.cuotiben.ui.webview;

import android.webkit.WebView;

public interface OnTitleChangeListener {
	void onTitleChanged(WebView view, String title);
}
