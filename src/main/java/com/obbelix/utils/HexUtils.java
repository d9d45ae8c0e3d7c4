/*
 * Converts bytes to hex text, two characters per byte, and reads such text back in pairs.
 */
package com.obbelix.utils;

/**
 * 字节与十六进制字符串的转换。输出小写，解析不分大小写。
 */
public class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtils() {
    }

    /**
     * 每个字节两位，补零。例：{0x0f, (byte) 0xa0}得到"0fa0"。
     */
    public static String encodeHexStr(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            // The mask drops sign bits after the shift: (byte) 0xa0 is -96, shifts to -6, and
            // masks to index 10.
            out[j++] = DIGITS[(data[i] >> 4) & 0x0f];
            out[j++] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * encodeHexStr的逆运算。
     */
    public static byte[] decodeHex(char[] data) {
        // Integer division drops an odd last character.
        byte[] out = new byte[data.length / 2];
        for (int i = 0, j = 0; i < out.length; i++) {
            out[i] = (byte) ((Character.digit(data[j++], 16) << 4) | Character.digit(data[j++], 16));
        }
        return out;
    }
}
