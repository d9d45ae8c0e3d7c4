/*
 * Decodes images from file paths or content Uris, downsampling so neither side exceeds a size
 * limit, and retries at half that limit after an OutOfMemoryError. It also writes bitmaps as JPEG,
 * either synchronously with optional scaling and a status code, or on a new background thread. All
 * decoding goes through the ContentResolver, so file paths are first turned into file Uris.
 */
package com.obbelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 从文件中取Bitmap的方法，考虑到OOM的情况
     *
     * @param context
     * @param filePath
     * @return
     */
    public static Bitmap getBmpFromFileSafely(Context context, String filePath,
            int targetWidth, int targetHeight) {
        File f = new File(filePath);
        Uri uri = Uri.fromFile(f);
        return getBmpFromUriSafely(context, uri, targetWidth, targetHeight);

    }

    /**
     * 从Uri中获取Bitmap的方法，考虑到OutOfMemory的情况
     *
     * @param imageUri
     * @return
     */
    public static Bitmap getBmpFromUriSafely(Context context, Uri imageUri,
            int targetWidth, int targetHeight) {
        // The first attempt ignores the targets and limits both sides to maxSize. Example: a 1080
        // x 1920 screen gives maxSize 2048.
        int maxSize = getMaxBitmapSize(context);
        Bitmap bmp = null;
        try {
            bmp = getBmpFromUriByLimit(context, imageUri, maxSize, maxSize);
        } catch (OutOfMemoryError e) {
            // After OOM the limit halves (2048 -> 1024) and targets above it are clamped, e.g.
            // 1500 x 800 becomes 1024 x 800. A target of -1 passes unchanged and means no limit on
            // that side.
            maxSize = maxSize / 2;
            if (targetWidth > maxSize) {
                targetWidth = maxSize;
            }
            if (targetHeight > maxSize) {
                targetHeight = maxSize;
            }
            try {
                bmp = getBmpFromUriByLimit(context, imageUri, targetWidth,
                        targetHeight);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            }

        } catch (Exception e) {
            // Any other failure, or a second OOM or IOException in the retry, leaves bmp null, so
            // callers must handle a null result.
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * 取支持的最大的Bitmap的宽或者高的值
     *
     * @param context
     * @return
     */
    public static int getMaxBitmapSize(Context context) {
        // The larger screen side, but never below 2048: 720 x 1280 gives 2048, 1440 x 2560 gives
        // 2560.
        int maxSize = Math.max(ScreenUtils.getScreenHeight(context),
                ScreenUtils.getScreenWidth(context));
        maxSize = Math.max(maxSize, 2048);
        return maxSize;
    }

    /**
     * 根据给出的宽度限制条件和高度限制条件，返回合适的Bitmap对象 <br>
     * 有可能在取得图片的时候，因为图片过大而抛出OutOfMemory，这时需要抛出异常
     *
     * @param context
     * @param imageUri
     * @param widthLimit
     * @param heightLimit
     * @return
     * @throws IOException
     */
    private static Bitmap getBmpFromUriByLimit(Context context, Uri imageUri,
            final int widthLimit, final int heightLimit)
            throws IOException, OutOfMemoryError {
        Bitmap bmp = null;
        // A null Uri returns null without opening any stream.
        if (imageUri == null) {
            return bmp;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills only outWidth and outHeight without allocating pixels. RGB_565
        // carries over to the real decode and uses 2 bytes per pixel.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Each pass opens a fresh stream because the bounds pass consumes the first one; each is
        // closed after its pass.
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(in, null, options);
        }

        // Calculate inSampleSize
        int scaleX;
        if (widthLimit == -1) {
            scaleX = 1;
        } else {
            // Ceiling of the ratio, so the result fits the limit: width 3000 with limit 2048 gives
            // ceil(1.46) = 2.
            scaleX = (int) Math.ceil((float) options.outWidth / widthLimit);
        }

        int scaleY;
        if (heightLimit == -1) {
            scaleY = 1;
        } else {
            scaleY = (int) Math.ceil((float) options.outHeight / heightLimit);
        }

        // The larger ratio wins so both sides fit: 4000 x 1000 at limits 2048 gives max(1, 2) = 2.
        // If either ratio is below 1, as with a zero or unknown size, inSampleSize keeps its
        // default.
        if (scaleY >= 1 && scaleX >= 1) {
            options.inSampleSize = scaleY > scaleX ? scaleY : scaleX;
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            bmp = BitmapFactory.decodeStream(in, null, options);
        }

        return bmp;
    }

    /**
     * Returns -1 for a null bitmap, -2 if opening or writing the file throws, and 0 on success.
     * compress_ratio is the JPEG quality passed to compress.
     */
    public static int compressByPath(Bitmap bitmap, String path,
            int compress_ratio, float zoom_ratio) {
        if (bitmap == null) {
            return -1;
        }
        Bitmap scaledBitmap = bitmap;
        // Scales only when zoom_ratio is below 0.85: 1000 x 800 at 0.5 becomes 500 x 400. If
        // either side truncates to 0, the original is written unscaled.
        if (zoom_ratio < 0.85) {
            float zoomWidth = bitmap.getWidth() * zoom_ratio;
            float zoomHeight = bitmap.getHeight() * zoom_ratio;
            int int_width = (int) zoomWidth;
            int int_height = (int) zoomHeight;
            if (int_width != 0 && int_height != 0) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, int_width,
                        int_height, true);
            }
        }
        int result = -2;
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, compress_ratio, os);
            // Only the scaled copy made here is recycled; the caller's bitmap stays usable.
            if (scaledBitmap != bitmap) {
                scaledBitmap.recycle();
            }
            result = 0;
        } catch (Exception e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns at once; the JPEG (quality 80) is written on a new thread and no result is reported.
     * bmp is read on that thread after the call returns, so it has to stay valid until the write
     * ends.
     */
    public static void saveBitmapWithPath(final Bitmap bmp,
            final String filePathName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                File desFile = null;
                BufferedOutputStream bos = null;
                try {
                    desFile = new File(filePathName);
                    bos = new BufferedOutputStream(new FileOutputStream(desFile));
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();
    }
}
