/*
 * Encrypts and decrypts byte arrays with AES, using a key derived from any string. Both public
 * methods build the key through buildKey, so the same string gives the same key in each. Each
 * method returns null on failure instead of throwing.
 */
package com.example.netvmeet.NewTreeActivity;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils3 {  
    
    /** 
     * 生成密钥对象，不足 32 位补 0，超出截断
     */  
    private static SecretKeySpec buildKey(String key) {  
        // A null key is treated as empty, so it becomes 32 '0' characters. For example, "abc"
        // becomes "abc" followed by 29 '0' characters, and a 40-character key keeps only its first
        // 32.
        if (key == null) {  
            key = "";  
        }  
        StringBuffer sb = new StringBuffer(32);  
        sb.append(key);  
        while (sb.length() < 32) {  
            sb.append("0");  
        }  
        if (sb.length() > 32) {  
            sb.setLength(32);  
        }  
        byte[] bytes = null;  
        try {  
            // The 32 characters are encoded as UTF-8. An ASCII key gives exactly 32 bytes, an
            // AES-256 key. Multi-byte characters make the array longer than any AES key length, so
            // Cipher.init fails and the callers return null.
            bytes = sb.toString().getBytes("utf-8");  
        } catch (UnsupportedEncodingException e) {   
            e.printStackTrace();  
        }  
          
        return new SecretKeySpec(bytes, "AES");  
    }  
    /** 
     * 加密，失败返回 null
     */  
    public static byte[] encrypt(byte[] datas, String key) {  
        try {  
            SecretKeySpec secretKey = buildKey(key);  
            System.out.println(secretKey);
            // ECB with PKCS5 padding always adds padding, rounding the output up to the next
            // multiple of 16. For example, 20 bytes of input give 32 bytes, and 16 bytes also give
            // 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");  
              
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);  
              
            return cipher.doFinal(datas);  
            
            
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  
    /** 
     * 解密，失败返回 null
     */  
    public static byte[] decrypt(byte[] src, String key) {  
        try {  
            SecretKeySpec secretKey = buildKey(key);  
              
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");  
              
            cipher.init(Cipher.DECRYPT_MODE, secretKey);  
              
            // doFinal throws if the input length is not a multiple of 16, or if the padding does
            // not check out under this key, as happens with a different key string. That exception
            // becomes a null result.
            return cipher.doFinal(src);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  
    
    
}
