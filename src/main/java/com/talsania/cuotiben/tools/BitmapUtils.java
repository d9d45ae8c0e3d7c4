/*
 * Reads a whole file into memory as raw bytes, with no image decoding.
 */
package com.talsania.cuotiben.tools;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片文件读取
 */
public class BitmapUtils {

    /**
     * @return 图片文件的内容, 读取失败时为空数组
     */
    public static byte[] decodeBitmap(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            // Copies 8 KB at a time until read returns -1 at end of file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure, including a missing file, yields an empty array rather than
            // partial data. The finally block still closes the stream.
            return new byte[0];
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return out.toByteArray();
    }
}
