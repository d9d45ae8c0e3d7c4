/*
 * Callback that receives a WebView's loading percentage from MyWebChromeClient.
 */
package com.talsania.cuotiben.ui.webview;

import android.webkit.WebView;

public interface OnProgressChangeListener {
	void onProgressChanged(WebView view, int newProgress);
}
