package com.wellazo.camera.callback;

/**
 * 摇一摇
 */
public interface ShuffleCallback {
	/**
	 * 打开监听
	 */
	void opened();
	
	/**
	 * 关闭监听
	 */
	void closed();
}
