/*
 * Encrypts text with DES in CBC mode with PKCS5 padding and returns Base64. Callers derive the key
 * and IV from one timestamp string and must store the IV in the static DESIV before calling
 * encode, which reads it on every call.
 */
package com.selnolin.zhonghang.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC 加密，密钥和向量都取自同一个时间戳字符串（毫秒数，13 位）：
 * 密钥是前 8 位，向量是后 8 位。用法：DESIV = getiv(ts); encode(getkey(ts), data)。
 */
public class DesUtils {

    /**
     * encode 使用的向量，调用 encode 前先设好
     */
    public static String DESIV;

    public static String getkey(String timestamp) {
        // Needs at least 8 characters, or substring throws; 8 ASCII digits give the 8 key bytes
        // DES uses.
        return timestamp.substring(0, 8);
    }

    public static String getiv(String timestamp) {
        // For a 13-character timestamp this is characters 5 to 12.
        return timestamp.substring(timestamp.length() - 8);
    }

    /**
     * 加密后 Base64（不换行）。data 为 null 时返回 null（找回密码页没有传入手机号时就是这样）。
     */
    public static String encode(String key, String data) {
        if (data == null) {
            return null;
        }
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // If DESIV is null or not 8 bytes long, this throws inside the try, so encode logs it
            // and returns null.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec),
                    new IvParameterSpec(DESIV.getBytes(StandardCharsets.UTF_8)));
            byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
