/*
 * Holds one static, mutable list of image paths shared process-wide.
 */
package com.talsania.cuotiben.common;

import java.util.ArrayList;

public class PicturesConstants {
	/** 保持全局的一个图片路径的Array**/
	public static ArrayList<String> gImgPaths = new ArrayList<String>();
}
