/*
 * Encrypts data with DES in ECB mode with PKCS5 padding. The key is built from a string whose
 * bytes are cut or zero-padded to 8. Both ciphers are created once per instance in the constructor
 * and reused by every call. encryptString encrypts the string's bytes and returns them as
 * lowercase hex, two characters per byte.
 */
package com.example.netvmeet.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

    /**
     * Key used by the no-argument constructor.
     */
    private static  String DEFAULT_KEY = "YOUR_DES_KEY";
    /**
     * Set up once by the constructor and reused for every encryptBytes call.
     */
    private  Cipher encryptCipher = null;
    private  Cipher decryptCipher = null;

    /**
     * 将byte数组转换为16进制字符串
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) throws Exception{
        // Each byte becomes two lowercase hex digits. For example, byte -1 is raised to 255 and
        // gives "ff", and byte 10 gets a leading zero and gives "0a".
        int iTemp;
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            iTemp = bytes[i];
            while (iTemp < 0) {
                iTemp += 256;
            }
            if (iTemp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(iTemp, 16));
        }
        return sb.toString();
    }

    /**
     * 默认构造方法，使用默认密钥
     *
     * @throws Exception
     */
    public DesUtils() throws Exception {
        this(DEFAULT_KEY);
    }

    /**
     * 指定密钥构造方法
     *
     * @param strKey
     *            指定的密钥
     */
    public DesUtils(String strKey) {
        // If key creation or cipher setup throws, the stack trace is printed and the constructor
        // returns normally.
        try {
            // getBytes uses the platform default charset, so the key length is counted in encoded
            // bytes, not characters.
            Key key = getKey(strKey.getBytes());
            encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");//加密模式
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);

            decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密byte[]
     *
     * @param arrB
     *            需要加密的内容
     * @return 加密后的内容
     * @throws Exception
     */
    public byte[] encryptBytes(byte[] arrB) throws Exception {
        return encryptCipher.doFinal(arrB);
    }

    /**
     * 加密String
     *
     * @param strIn
     *            需要加密的内容
     * @return 加密后的内容
     * @throws Exception
     */
    public String encryptString(String strIn) throws Exception {
        // Encodes with the platform default charset before encrypting, then hex-encodes the
        // ciphertext. Because of PKCS5 padding, the output is always a multiple of 16 hex
        // characters.
        return bytesToHex(encryptBytes(strIn.getBytes()));
    }

    /**
     * 从指定字符串生成密钥，密钥所需的字节数组长度为8位 不足8位时后面补0，超出8位只取前8位
     *
     * @param arrB
     *            构成该字符串的字节数组
     * @return 生成的密钥
     * @throws Exception
     */
    private Key getKey(byte[] arrB) throws Exception {

        // For example, the key "abc" gives the bytes a, b and c followed by five zeros.
        byte [] bb = new byte[8];
        int i=0;
        for (; i<arrB.length && i<bb.length; i++) {
            bb[i] = arrB[i];
        }
        return new SecretKeySpec(bb, "DES");
    }

}
