package com.example.netvmeet.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Anti-hijacking check: screens warn when the app leaves the foreground.
 */
public class AntiHijackingUtil {

    /** True while a process of this app is in the foreground. */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName != null && p.processName.startsWith(pkg)
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
