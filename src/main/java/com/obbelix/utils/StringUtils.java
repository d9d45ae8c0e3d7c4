/*
 * Offers null-tolerant emptiness and equality checks, array joining and an email pattern test.
 */
package com.obbelix.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具，null视为空串。
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern
            .compile("[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * 区分大小写；两个null也相等。
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 用分隔符拼接数组，null元素拼为空串。例：["a", "b"]与"\n"得到"a\nb"。
     */
    public static String join(Object[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // The separator goes only between elements, so an empty array gives an empty string.
            if (i > 0) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 是否为邮箱地址，如 name@example.com。
     */
    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }
}
