/*
 * Encrypts and decrypts byte arrays with single DES. Both public methods go through des, which
 * builds a new key and cipher on each call and logs any failure before returning null.
 */
package com.obbelix.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（ECB，PKCS5填充）。同样的明文和密钥总是得到同样的密文，因此密文可以作为存储的键名。
 * 密钥取前8个字节。
 */
public class EncryptUtils {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private EncryptUtils() {
    }

    /**
     * @return 密文，失败时为null
     */
    public static byte[] desEncrypt(byte[] data, byte[] key) {
        return des(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * @return 明文，密文或密钥不对时为null
     */
    public static byte[] desDecrypt(byte[] data, byte[] key) {
        return des(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * A key under 8 bytes makes DESKeySpec throw, so the call returns null.
     */
    private static byte[] des(int mode, byte[] data, byte[] key) {
        try {
            SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM)
                    .generateSecret(new DESKeySpec(key));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, secretKey);
            // Padding always adds 1 to 8 bytes, so 5 bytes of input give 8 and 8 bytes give 16.
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            return null;
        }
    }
}
