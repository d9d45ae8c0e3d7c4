/*
 * Page holding a Context; getInstance_ always creates a new object, and rebind swaps the Context.
 */
package com.talsania.cuotiben.beans;

import android.content.Context;

public final class Page_ extends Page {

	private Context context_;

	private Page_(Context context) {
		context_ = context;
		init_();
	}

	public static Page_ getInstance_(Context context) {
		return new Page_(context);
	}
	
	private void init_() {
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
