package com.example.netvmeet.service;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * App folder, language, and the device checks made at start (rooted, debugged, emulator, hooked).
 */
public class ConstantUtil {
    /** Android system directories where root kits install an su binary. */
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/system/sbin/",
            "/vendor/bin/", "/su/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/",
            "/data/local/bin/", "/data/local/"};

    /** Name of the app's folder under data/data. */
    public static String getRootFolderName() {
        return "com.example.netvmeet";
    }

    /** Switches the resources to Chinese or English. */
    public static void setLanguage(Resources resources, boolean languageCn) {
        Configuration config = resources.getConfiguration();
        config.locale = languageCn ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** An su binary in the Android system paths, a Superuser app, or a test-keys build. */
    public static boolean isRooted() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) return true;
        }
        if (new File("/system/app/Superuser.apk").exists()) return true;
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    /** A debugger is attached or awaited. */
    public static boolean isDebugged(Context context) {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    /** Build values of the SDK emulator, Genymotion or other virtual devices. */
    public static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("vbox")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")
                || product.equals("sdk") || product.startsWith("sdk_") || product.contains("google_sdk")
                || product.contains("vbox86p") || product.contains("emulator") || product.contains("simulator")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"));
    }

    /** Xposed or Substrate loadable, or their libraries mapped into this process. */
    public static boolean isHooked() {
        String[] classes = {"de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
                "com.saurik.substrate.MS"};
        for (String name : classes) {
            try {
                Class.forName(name);
                return true;
            } catch (ClassNotFoundException | LinkageError e) {
                // not present
            }
        }
        File maps = new File("/proc/self/maps");
        if (!maps.canRead()) return false;
        try (BufferedReader reader = new BufferedReader(new FileReader(maps))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("XposedBridge") || line.contains("libsubstrate") || line.contains("frida")) {
                    return true;
                }
            }
        } catch (IOException e) {
            // unreadable: no evidence
        }
        return false;
    }
}
