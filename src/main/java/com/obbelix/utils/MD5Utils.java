/*
 * Computes MD5 digests of files or UTF-8 strings and hands the 16 digest bytes to HexUtils for
 * text. Each call takes its own MessageDigest from newDigest, so calls share no state.
 */
package com.obbelix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制。
 */
public class MD5Utils {

    private MD5Utils() {
    }

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Feeding only len bytes keeps leftovers of the previous read out of a short last
                // chunk.
                digest.update(buffer, 0, len);
            }
        } finally {
            // The stream closes even when a read throws; the IOException then still reaches the
            // caller.
            in.close();
        }
        return HexUtils.encodeHexStr(digest.digest());
    }

    /**
     * 字符串按UTF-8编码后取摘要。
     */
    public static String getMD5String(String str) {
        return HexUtils.encodeHexStr(newDigest().digest(str.getBytes(Charset.forName("UTF-8"))));
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
