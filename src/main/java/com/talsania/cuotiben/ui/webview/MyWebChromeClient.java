/*
 * Extends WebChromeClient to pass page-title and loading-progress events on to optional listeners
 * after the default handling has run. A listener is called only while it is non-null, so passing
 * null to a setter disconnects it.
 */
package com.talsania.cuotiben.ui.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {
	private OnTitleChangeListener titleChangeListener;
	private OnProgressChangeListener progressChangeListener;
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (titleChangeListener != null) {
			titleChangeListener.onTitleChanged(view, title);
		}
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// newProgress is the WebView's loading percentage, 0 to 100, passed through unchanged.
		super.onProgressChanged(view, newProgress);
		if (progressChangeListener != null) {
			progressChangeListener.onProgressChanged(view, newProgress);
		}
	}

	public void setProgressChangeListener(OnProgressChangeListener progressChangeListener) {
		this.progressChangeListener = progressChangeListener;
	}
	
	public void setTitleChangeListener(OnTitleChangeListener titleChangeListener) {
		this.titleChangeListener = titleChangeListener;
	}
}
