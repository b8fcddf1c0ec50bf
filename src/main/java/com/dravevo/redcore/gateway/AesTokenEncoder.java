/*
 * Produces a token by AES-CBC encrypting the current Unix time in seconds and Base64-encoding the
 * result with whitespace removed. A 32-character key string is split into a 16-character key and a
 * 16-character IV, which buildAesKey and buildIv turn into bytes before aesCbcEncrypt runs. A key
 * that is not exactly 32 characters yields an empty string.
 */
package com.dravevo.redcore.gateway;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesTokenEncoder {
    public static String encryptTimestamp(String key) {
        // Example: a 10-digit seconds value is 10 UTF-8 bytes, PKCS5 padding fills one 16-byte
        // block, and Base64 turns that into 24 characters ending in "==".
        return encryptAndEncode(key, String.valueOf(System.currentTimeMillis() / 1000));
    }

    // The 32-char key holds the AES key in its first half and the IV in its second half.
    private static String encryptAndEncode(String key, String content) {
        // Null, empty and any other length all return "" without encrypting.
        if (!TextUtils.isEmpty(key) && key.length() == 32) {
            return stripWhitespace(encryptToBase64(content, key.substring(0, 16), key.substring(16, 32)));
        }
        return "";
    }

    private static String encryptToBase64(String content, String key, String ivParameter) {
        byte[] texts = null;
        try {
            texts = content.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] rawText = aesCbcEncrypt(texts, key, ivParameter);
        try {
            return base64Encode(rawText);
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    private static String base64Encode(byte[] bytes) {
        // Base64.DEFAULT inserts line breaks and a trailing newline.
        // stripWhitespace removes them for the header.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private static byte[] aesCbcEncrypt(byte[] plainText, String key, String iv) {
        try {
            SecretKeySpec AESKey = buildAesKey(key);
            // PKCS5Padding lets plaintext of any length be encrypted; the ciphertext is always a
            // whole number of 16-byte blocks.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, AESKey, buildIv(iv));
            return cipher.doFinal(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Pads with '0' up to 16 chars, then truncates to 16.
    private static SecretKeySpec buildAesKey(String str) {
        if (str == null) {
            str = "";
        }
        StringBuilder utf8Key = new StringBuilder(16);
        while (true) {
            utf8Key.append(str);
            if (utf8Key.length() >= 16) {
                break;
            }
            str = "0";
        }
        if (utf8Key.length() > 16) {
            utf8Key.setLength(16);
        }
        byte[] bytes;
        try {
            bytes = utf8Key.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bytes = null;
        }
        return new SecretKeySpec(bytes, "AES");
    }

    // Pads with '0' up to 16 chars, then truncates to 16.
    private static IvParameterSpec buildIv(String str) {
        if (str == null) {
            str = "";
        }
        StringBuilder utf8Key = new StringBuilder(16);
        while (true) {
            utf8Key.append(str);
            if (utf8Key.length() >= 16) {
                break;
            }
            str = "0";
        }
        if (utf8Key.length() > 16) {
            utf8Key.setLength(16);
        }
        byte[] bytes;
        try {
            bytes = utf8Key.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bytes = null;
        }
        return new IvParameterSpec(bytes);
    }

    private static String stripWhitespace(String str) {
        return str.replaceAll("[\\s*\t\n\r]", "");
    }
}
