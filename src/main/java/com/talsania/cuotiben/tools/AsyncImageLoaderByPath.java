/*
 * Loads a bitmap from a file path. If the image is still in a soft-reference cache, it is returned
 * at once; otherwise it is decoded on a new thread and delivered through ImageCallback. The
 * Handler is built on the calling thread, so the call must come from a thread with a Looper, and
 * the callback then runs on that thread.
 */
package com.talsania.cuotiben.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 通过图片路径加载图片 **/

public class AsyncImageLoaderByPath {
    // 图片缓存
    private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * Returns null whenever the image has to be loaded, so the caller gets the bitmap only through
     * imageCallback. A cache entry whose reference the garbage collector has cleared goes down the
     * load path again.
     */
    public Bitmap loadBitmapByPath(final String imagePath, final ImageView imageView, final ImageCallback imageCallback) {
        //先在缓存中获取图片，有直接返回
        if (imageCache.containsKey(imagePath)) {
            SoftReference<Bitmap> softReference = imageCache.get(imagePath);
            Bitmap drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }

        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, imageView, imagePath);
            }
        };
        new Thread() {
            @Override
            public void run() {
                byte[] bitmap = BitmapUtils.decodeBitmap(imagePath);
                Bitmap drawable = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
                imageCache.put(imagePath, new SoftReference<Bitmap>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imagePath);
    }
}
