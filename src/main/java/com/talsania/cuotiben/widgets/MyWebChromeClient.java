/*
 * Subclasses WebChromeClient without overriding anything, so it behaves exactly as the base class.
 */
package com.talsania.cuotiben.widgets;

import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
}
