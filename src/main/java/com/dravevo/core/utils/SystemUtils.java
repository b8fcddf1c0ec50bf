/*
 * Reads device and app facts: the device id, maker and model, the app version, whether the device
 * is a phone or tablet, the OS release and the current UTC time.
 */
package com.dravevo.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * The device's ANDROID_ID, or "" when there is none.
     */
    public static String getDevicesID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDevicesName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives "" instead of throwing.
            return "";
        }
    }

    /**
     * "pad" on large screens, else "phone".
     */
    public static String getPlatform(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge screens give "pad"; small and normal screens give "phone".
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The current time in ISO 8601, UTC, e.g. "2024-01-02T03:04:05.678Z".
     */
    public static String getISOTimeFormat() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and must not
        // be shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The literal 'Z' suffix is accurate only because the zone is forced to UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
