/*
 * Runs an image evaluation on a bitmap off the main thread and returns the findings to a callback.
 * preCallback fires before the work starts, and blurCallback gets the result, or null when there
 * was no bitmap.
 */
package com.wellazo.camera.bean;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.wellazo.camera.callback.ImEvalIFCallback;
import com.obbelix.bangbang.common.ImEvalIF;

public class ImEvalIFAsyncTask extends AsyncTask<Void, Void, ImEvalResult> {

    private static final String TAG = ImEvalIFAsyncTask.class.getSimpleName();

    private ImEvalIFCallback imEvalIFCallback;

    private Bitmap mBitmap;

    public ImEvalIFAsyncTask(ImEvalIFCallback imEvalIFCallback, Bitmap bitmap) {
        this.imEvalIFCallback = imEvalIFCallback;
        this.mBitmap = bitmap;
    }

    @Override
    protected ImEvalResult doInBackground(Void... params) {
        // With no bitmap the callback receives null instead of a result object.
        if (mBitmap == null) {
            Log.i(TAG, "模糊判断失败");
            return null;
        }

        ImEvalIF imEvalIF = new ImEvalIF();
        ImEvalIF.OcrResult result = new ImEvalIF.OcrResult();
        long start = System.currentTimeMillis();
        // A return value of 0 means the OcrResult fields were filled in.
        int retVal = imEvalIF.getBitmapOcrInfo(mBitmap, result);
        Log.i(TAG, "模糊判断处理时间：" + (System.currentTimeMillis() - start));
        Log.i(TAG, "模糊判断结果：" + (retVal == 0 ? "有结果" : "无结果"));
        int compressValue = result.jpegQuality;
        int ocrTime = result.serverOcrTime;
        if (retVal == 0) {
            Log.i(TAG, "图片 width:" + mBitmap.getWidth() + " ,height:" + mBitmap.getHeight());
            Log.i(TAG, "图片清晰度：" + (result.imageQuality == 0 ? "清晰" : "模糊"));
            Log.i(TAG, "建议压缩值：" + compressValue + ", 缩放比： " + result.scaleRate);
            Log.i(TAG, "ocrTime：" + ocrTime);
            // A suggested JPEG quality outside 1 to 100 becomes 100; for example 0 or 120 both end
            // up as 100.
            if (compressValue <= 0 || compressValue > 100) {
                compressValue = 100;
                Log.i(TAG, "压缩值异常， 按不压缩处理");
            }
        } else {
            Log.i(TAG, "so 验证失败");
        }

        // The result is built even when retVal is non-zero, taking whatever values the OcrResult
        // holds.
        ImEvalResult ocrResult = new ImEvalResult();
        ocrResult.imageQuality = result.imageQuality;
        ocrResult.serverOcrTime = ocrTime;
        ocrResult.imgWidth = mBitmap.getWidth();
        ocrResult.imgHeight = mBitmap.getHeight();
        ocrResult.compressValue = compressValue;
        ocrResult.scaleRate = result.scaleRate;
        return ocrResult;
    }

    @Override
    protected void onPostExecute(ImEvalResult result) {
        if (imEvalIFCallback != null) {
            imEvalIFCallback.blurCallback(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (imEvalIFCallback != null) {
            imEvalIFCallback.preCallback();
        }
    }
}
