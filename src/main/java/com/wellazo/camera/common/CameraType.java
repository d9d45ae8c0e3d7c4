/*
 * Chooses between the host's system camera and the library's own camera screen.
 */
package com.wellazo.camera.common;

public enum CameraType {
	/**
	 * 系统相机,调用宿主拍照
	 */
	SYSTEM,
	/**
	 * 自定义相机,在相机库内部
	 */
	CUSTOM
}
