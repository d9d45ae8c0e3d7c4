/*
 * Resolves the application's private files and cache directory paths, and sends a GET to the
 * update-check URL, passing the response to the caller's callback.
 */
package com.talsania.cuotiben.app;

import com.talsania.cuotiben.net.Urls;
import okhttp.OkHttpUtils;
import okhttp.callback.Callback;

public class AppConfig {
	public static String getFilesDirPath() {
		return MyApplication.getApplication().getFilesDir().getAbsolutePath();
	}

	public static String getCacheDirPath() {
		return MyApplication.getApplication().getCacheDir().getAbsolutePath();
	}

	public static void checkUpdate(Callback callback) {
		OkHttpUtils.get().url(Urls.getCheckUpdate()).build().execute(callback);
	}
}
