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
            out[j++] = DIGITS[(data[i] >> 4) & 0x0f];
            out[j++] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * @throws IllegalArgumentException 长度为奇数或含非十六进制字符时
     */
    public static byte[] decodeHex(char[] data) {
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of hex characters");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0, j = 0; j < data.length; i++) {
            int high = toDigit(data[j++]);
            int low = toDigit(data[j++]);
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    private static int toDigit(char ch) {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Illegal hex character " + ch);
        }
        return digit;
    }
}
