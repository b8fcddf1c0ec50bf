/*
 * Maintains two tables of MyApplication.configSet. "saveApprove" gets one row per macs and type
 * combination, with the members' display names. "saveApply" is rebuilt from five fixed app
 * entries, and entries marked hidden in "saveLocalApp" are switched to invisible. Each method
 * loads its table before reading it and saves after changing it.
 */
package com.example.netvmeet.util;

import android.app.Activity;
import android.text.TextUtils;

import com.example.netvmeet.R;
import com.example.netvmeet.data.GroupData;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

public class DataUtil {

    private static String TAG = "DataUtil";

    /**
     * The key is macs, "_" and typeId, so "A,B" with type "3" gives "A,B_3". An existing key
     * returns before the group avatar is saved or a row added, so each combination is stored once.
     */
    public static void saveApprove(Activity activity, String macs, String typeId) {
        if (TextUtils.isEmpty(macs)) return;

        Tool.log(TAG, "macs " + macs);
        final Tbl tbl = MyApplication.configSet.getTable("saveApprove");
        tbl.load();

        if (tbl.rowMap.get(macs+"_"+typeId) != null) return;
        GroupData.saveGroupAvatar(activity, macs, macs);
        saveApproveRow(activity, tbl, macs, typeId);
    }

    /**
     * Splits macs on commas only and looks up each name, using the unknown-name string when none
     * is found. The names are joined with "、", so "A,B" with only A known gives something like
     * "Li、" followed by the unknown-name text.
     */
    private static void saveApproveRow(Activity activity, Tbl tbl, String macs, String typeId) {
        Row row = new Row();
        row.setValue("rowid1", macs+"_"+typeId);

        StringBuilder sbName = new StringBuilder();
        String []strings = macs.split(",");
        for (int i=0; i<strings.length; i++) {
            String name = DataTool.getUserName(strings[i], activity.getString(R.string.myApp_unknown_name));
            sbName.append(name).append("、");
        }
        if (sbName.length() > 0) sbName.deleteCharAt(sbName.length()-1);
        row.setValue("name", sbName.toString());
        row.setValue("alpha", "%");
        row.setValue("type", typeId);
        row.setValue("macs", macs);
        tbl.addRow(row);
        tbl.save();
    }


    /**
     * The table is loaded and then cleared, so the size check below always passes. The list is
     * rebuilt and saved on every call.
     */
    public static void initApplyList() {
        Tbl applyList = MyApplication.configSet.getTable("saveApply");
        applyList.load();
        applyList.rows.clear();
        applyList.rowMap.clear();

        Tbl applyLocalData = MyApplication.configSet.getTable("saveLocalApp");
        if (applyLocalData.rows.size() == 0) applyLocalData.load();

        if (applyList.rows.size() == 0) {
            int[] appSrc1 = {R.drawable.daiban, R.drawable.app_real_time_data, R.drawable.notice};
            int[] appSrc2 = {R.drawable.app_huiwu, R.drawable.meeting_e};
            String[] appType = {"第一类", "第二类"};
            String []zhNames = {"我的工作", "经营分析", "通知公告"};
            String []ActZhNames = {"会务", "日程"};

            String []enNames = {"Upcoming", "Management Analysis", "Notice"};
            String []ActEnNames = {"Business", "Schedule"};

            // The first group gets order 0 to 2, and the second is offset by appSrc1.length,
            // giving 3 and 4. All five start with visible "1".
            for (int i=0; i<appSrc1.length; i++) {
                applyList.addRow(createAppItem(appType[0], appSrc1[i], i, zhNames[i], enNames[i], 1));
            }
            for (int i=0; i<appSrc2.length; i++) {
                applyList.addRow(createAppItem(appType[1], appSrc2[i], i+appSrc1.length, ActZhNames[i], ActEnNames[i], 1));
            }

            // A local row with visible "-1" hides the entry whose rowid1 matches, by setting its
            // visible to "0". Entries are keyed by their Chinese name, for example "通知公告".
            if (applyLocalData.rows.size() > 0) {
                for (Row localRow : applyLocalData.rows) {
                    String visible = localRow.getValue("visible");
                    if (!"-1".equals(visible)) continue;
                    String rowId = localRow.getValue("rowid1");
                    Row row = applyList.rowMap.get(rowId);
                    if (row != null) {
                        row.setValue("visible", "0");
                    }
                }
            }
            applyList.save();
        }
    }

    /**
     * rowid1 is the Chinese name, so renaming an entry changes its key and breaks matching with
     * saved "saveLocalApp" rows. The numbers are stored as strings.
     */
    private static Row createAppItem(String type, int src, int order, String cn, String en, int visible) {
        Row row = new Row();
        row.setValue("rowid1", cn);
        row.setValue("type1", type);
        row.setValue("order", ""+order);
        row.setValue("src", ""+src);
        row.setValue("cn", cn);
        row.setValue("en", en);
        row.setValue("visible", ""+visible);
        return row;
    }
}
