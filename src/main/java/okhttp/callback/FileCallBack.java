/*
 * Streams the body to destFileDir/destFileName on the request thread, creating the directory
 * first, and returns the File for onResponse. For each 2048-byte read it posts an inProgress call
 * through the shared OkHttpUtils handler. The final result is posted to the same handler
 * afterwards, so it arrives after all progress calls. On an IOException the partly written file is
 * deleted and the exception is rethrown, and it reaches onError.
 */
package okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp.OkHttpUtils;

import okhttp3.Response;

/**
 * 下载文件：writes the body to destFileDir/destFileName and reports the progress on the main
 * thread when the length is known.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            // The result of mkdirs is ignored; if the directory cannot be made, opening the output
            // stream throws inside the try, and onError follows.
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // contentLength is -1 when unknown, so the total > 0 test skips progress for such
            // bodies and for empty ones.
            final long total = response.body().contentLength();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // For example, with total 10000, after three full reads sum is 6144 and
                    // progress is 0.6144. The final local captures this chunk's value for the
                    // posted Runnable.
                    final float progress = sum * 1.0f / total;
                    OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total);
                        }
                    });
                }
            }
            fos.flush();
            return file;
        } catch (IOException e) {
            // no partial file is left under the final name
            closeQuietly(fos);
            // Setting it to null keeps the finally block from closing it a second time.
            fos = null;
            // The file is deleted only after its stream is closed.
            file.delete();
            throw e;
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
