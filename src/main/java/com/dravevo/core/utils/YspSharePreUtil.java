/*
 * Keeps one process-wide SharedPreferences wrapper that stores string values encrypted by AesUtil,
 * using the entry's own key as the encryption key, and decrypts them on read. getInstance builds
 * the singleton from the first Context it receives; Context arguments on later calls are ignored.
 */
package com.dravevo.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class YspSharePreUtil {
    private static final String SP_SAVE_NAME = "sp_save_name";
    private static YspSharePreUtil instance = null;
    SharedPreferences webSharedPreferences = null;

    private YspSharePreUtil(Context context) {
        if (context == null) {
            try {
                throw new Exception("YspSharePreUtil() context is null !!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webSharedPreferences = context.getSharedPreferences("sp_save_name", Context.MODE_PRIVATE);
    }

    public static YspSharePreUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (YspSharePreUtil.class) {
                if (instance == null) {
                    instance = new YspSharePreUtil(context);
                }
            }
        }
        return instance;
    }

    public String getLocalStorage(String key) {
        // A missing key and a stored empty string both come back as "" without any decryption
        // attempt.
        String content = webSharedPreferences.getString(key, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                return AesUtil.decrypt(key, content);
            } catch (Exception e) {
                e.printStackTrace();
                return content;
            }
        }
        return content;
    }

    public String removeLocalStorage(String key) {
        // commit writes synchronously; "succeed" is returned whatever commit reports.
        webSharedPreferences.edit().remove(key).commit();
        return "succeed";
    }

    @SuppressLint({"NewApi"})
    public String setLocalStorage(String key, String content) {
        try {
            webSharedPreferences.edit().putString(key, AesUtil.encrypt(key, content)).commit();
            return "succeed";
        } catch (Exception e) {
            e.printStackTrace();
            return "failed";
        }
    }
}
