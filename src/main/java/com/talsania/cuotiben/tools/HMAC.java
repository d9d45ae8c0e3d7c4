/*
 * Signs a string with HMAC-SHA1 under a UTF-8 key and returns the digest as hex, or an empty
 * string if any step throws.
 */
package com.talsania.cuotiben.tools;

import com.obbelix.utils.HexUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数签名: HmacSHA1, 十六进制输出
 */
public class HMAC {

    private static final String ALGORITHM = "HmacSHA1";

    public static String encryptHMAC(String data, String key) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
            return HexUtils.encodeHexStr(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
