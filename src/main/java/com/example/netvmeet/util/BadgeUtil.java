package com.example.netvmeet.util;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.example.netvmeet.msg.util.MsgData;

/**
 * Launcher icon badge: unread messages plus open to-do items.
 */
public class BadgeUtil {
    private static int badgeCount;

    /** Recounts and shows the badge. */
    public static void updateBadge(Context context) {
        if (context == null) return;
        setBadge(context, MsgData.getUnreadCount() + ApplyFragUtil.getMyWorkCount());
    }

    public static void clearBadge(Context context) {
        if (context == null) return;
        setBadge(context, 0);
    }

    /** Carries the current count on a notification (launchers that badge from notifications). */
    public static void applyBadge(Notification notification, Context context) {
        notification.number = badgeCount;
    }

    private static void setBadge(Context context, int count) {
        badgeCount = count;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) return;
        // Broadcast understood by Samsung, LG, HTC and other launchers.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
