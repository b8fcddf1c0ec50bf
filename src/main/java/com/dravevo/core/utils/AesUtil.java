/*
 * Encrypts and decrypts strings with AES in CBC mode, and both directions derive the same key from
 * the key string. encrypt puts the IV in front of the output so that decrypt can read it back.
 */
package com.dravevo.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with the key derived (MD5) from a key name; the output is Base64 of IV + cipher
 * text.
 */
public final class AesUtil {

    private AesUtil() {
    }

    public static String encrypt(String key, String content) throws Exception {
        byte[] iv = new byte[16];
        // A fresh random IV on each call, so the same text encrypts to a different string each
        // time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        // The layout is 16 IV bytes, then the cipher text; 5 bytes of text pad to 16, giving 32
        // bytes before Base64.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String content) throws Exception {
        byte[] data = Base64.decode(content, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 decoded bytes are the IV, so input shorter than that throws.
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        // MD5 yields 16 bytes, so the key is always AES-128.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
