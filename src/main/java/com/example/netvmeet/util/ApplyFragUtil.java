package com.example.netvmeet.util;

import com.example.netvmeet.service.MyApplication;

/**
 * Unread counts shown on the app grid.
 */
public class ApplyFragUtil {

    public static int getMyWorkCount() {
        return DaiBanUtil.totalUnread();
    }

    public static int getQuickApplyCount() {
        return DaiBanUtil.countUnread(MyApplication.orderCarASet.getTable("ordera"));
    }

    public static int getCarApplyCount() {
        return DaiBanUtil.countUnread(MyApplication.orderCarSet.getTable("order"));
    }

    public static int getNoticeCount() {
        return DaiBanUtil.countUnread(MyApplication.noticeSet.getTable("noticelistnew"));
    }

    public static int getMeetingCount() {
        return DaiBanUtil.countUnread(MyApplication.meetingSet.getTable("meetinglistnew"));
    }

    public static int getDocumentCount() {
        return DaiBanUtil.countUnread(MyApplication.docSet.getTable("docshared"));
    }

    public static int getEvaluationCount() {
        return DaiBanUtil.countUnread(MyApplication.appraiseSet.getTable("appraiselist"));
    }

    public static int getScheduleCount() {
        return DaiBanUtil.countUnread(MyApplication.scheduleSet.getTable("schlist"));
    }
}
