/*
 * Joins entries in the map's own iteration order without URL-encoding. {a=1, b=2} gives a=1&b=2,
 * and an empty map gives an empty string.
 */
package com.talsania.cuotiben.tools;

import java.util.Map;

/**
 * 按map的顺序把参数拼成 k1=v1&k2=v2 (用于签名)
 */
public class ParamtersQueryString {

    public static String buildQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
