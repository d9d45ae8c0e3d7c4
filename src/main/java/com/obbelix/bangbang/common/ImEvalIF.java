/*
 * Wraps a native image-evaluation routine for bitmaps. When the class is first initialised, it
 * loads one of two native libraries depending on the ARMv7 check. getBitmapOcrInfo calls the
 * native function, which writes seven integers into an array, and then copies them into the fields
 * of an OcrResult.
 */
package com.obbelix.bangbang.common;

import android.graphics.Bitmap;

import com.wellazo.camera.utils.APPUtil;

public class ImEvalIF {

    public static class OcrResult {
        public boolean timeouted;		///超时
        public int serverOcrTime;		///服务器ocr耗时
        public int jpegQuality;			///图片jpeg质量
        public int imageQuality;		///图片质量
        public int imageCategory;		///图片内容分类
        public float scaleRate;			///缩放率
        public int textHeight;			///文本高度
    }

    static {
        // The library is picked only once, during class initialisation; System.loadLibrary throws
        // UnsatisfiedLinkError if the chosen library is absent.
        if (APPUtil.isArmV7()){
            System.loadLibrary("imeval-v7a");
        }
        else {
            System.loadLibrary("imeval");
        }
    }

    public native int fun_372e20cf5ece410586813e19f8d97d21(Bitmap bmp, int infoArray[]);

    public int getBitmapOcrInfo(Bitmap bmp, OcrResult ocrResult){
        // Seven slots, one per OcrResult field, in the order they are read below.
        int infoArray[] = new int[7];
        int res = fun_372e20cf5ece410586813e19f8d97d21(bmp, infoArray);
        // On a non-zero status the method returns before writing any field, so ocrResult keeps its
        // previous values; a null ocrResult still receives the native status.
        if (res != 0 || ocrResult == null) {
            return res;
        }
        // Only the value 1 counts as timed out; any other value gives false.
        ocrResult.timeouted = (infoArray[0] == 1);
        ocrResult.serverOcrTime = infoArray[1];
        ocrResult.jpegQuality = infoArray[2];
        ocrResult.imageQuality = infoArray[3];
        ocrResult.imageCategory = infoArray[4];
        // Stored as a percentage, so 150 becomes a rate of 1.5.
        ocrResult.scaleRate = (float)infoArray[5] / 100;
        ocrResult.textHeight = infoArray[6];
        return res;
    }
}
