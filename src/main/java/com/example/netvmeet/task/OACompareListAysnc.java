/*
 * Merges a freshly received OA to-do list into the cached oalist table, reusing the stored row for
 * every known id and stamping new rows with read state, device MAC and arrival time. The
 * background step returns 0 when there is no data, 1 when nothing new arrived and 2 when at least
 * one unknown row id appeared. The UI step then reloads the table if needed, updates the app badge
 * and broadcasts a refresh, and for 2 it also plays an alert and shows a notification. compareRows
 * is synchronized on the task instance while it clears and refills the shared table.
 */
package com.example.netvmeet.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DaiBanUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.HashMap;

public class OACompareListAysnc extends AsyncTask<String, Void, Integer> {
    private String logTag = "MySOACompareListAysnc";
    private SocketObj socket;
    private String currentMac;

    public OACompareListAysnc(SocketObj socket) {
        this(socket, "");
    }

    public OACompareListAysnc(SocketObj socket, String m) {
        this.socket = socket;
        currentMac = m;
    }

    @Override
    @RequiresApi(api = 26)
    protected void onPostExecute(Integer rlt) {
        // rlt = 1 无新数据, rlt = 2 有新数据
        if (rlt > 0) {
            Tbl oalist = MyApplication.oaSet.getTable("oalist");
            if (oalist.rows.size() == 0) oalist.load();//读数据

            // A table that is still empty after loading gets a placeholder to-do entry.
            if (oalist.rows.size() == 0) {
                DaiBanUtil.addTodo(R.drawable.app_oa, "oalist", "OA", "[暂无内容]", "");
            }
            BadgeUtil.updateBadge(socket.getContext());
            // 刷新
            Intent intent = new Intent();
            intent.setAction("iHN.chng.com.cn.OA");
            socket.getContext().sendBroadcast(intent);
            // 有新消息提示
            if (rlt == 2) {
                Util.playNotificationAlert(socket.getContext());
                Intent i = new Intent("com.netvmeet.OANotice");
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Util.showNotificationWithId(socket.getContext(), "OA", i, "OA", "您有新的待办通知", 10);
            }
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Only the first parameter is used; an empty value makes loadRawData read the cached list
        // file instead.
        return compareRows(params[0]);
    }

    /**
     * For an empty input, reads the persisted oalist file and keeps only the text after the last
     * section separator, which holds the rows. It returns null when the file is missing, so
     * compareRows reports 0, and an empty string when the separator is the final character.
     */
    private String loadRawData(String raw) {
        if (TextUtils.isEmpty(raw)) {
            String path = MyApplication.userDataDir + "Data/rows/OASET/oalist.txt";
            File file = new File(path);
            if (!file.exists()) return null;
            raw = FileTool.readPlain(file);
            if (raw.contains(Separator.section)) {
                int bt = raw.lastIndexOf(Separator.section);
                if (raw.length() > bt + 1) {
                    raw = raw.substring(bt + 1);
                } else {
                    raw = "";
                }
            }
        }
        return raw;
    }

    // 返回 0: 无数据, 1: 无新数据, 2: 有新数据
    public synchronized Integer compareRows(String raw) {
        // Starts at 1 and only moves to 2 when a row id that was not in the previous map shows up;
        // it never moves back.
        int state = 1;
        raw = loadRawData(raw);
        if (raw == null) return 0;
        Tbl oalist = MyApplication.oaSet.getTable("oalist");
        if (oalist.rows.size() == 0) oalist.load();//读数据
        Tbl getattach = MyApplication.oaSet.getTable("getattach");
        if (getattach.rows.size() == 0) getattach.load();//读数据
        HashMap<String, Row> oldMap = new HashMap<String, Row>();
        // The previous rows are copied out before the table is cleared, so the lookups below see
        // the old state while the table is rebuilt in the order of the new text.
        oldMap.putAll(oalist.rowMap);
        oalist.rowMap.clear();
        oalist.rows.clear();
        String[] rows_s = raw.split(Separator.row);
        int array_size = rows_s.length;
        int size = array_size;
        for (int i = 0; i < array_size; i++) {
            String tmp = rows_s[i];
            // Empty and whitespace-only segments, such as one after a trailing row separator, are
            // skipped.
            if (TextUtils.isEmpty(tmp)) continue;
            else if (TextUtils.isEmpty(tmp.trim())) continue;
            Row row = new Row(tmp);
            String rowid = row.getValue("rowid1");
            if (TextUtils.isEmpty(rowid)) {
                // A row without rowid1 gets a placeholder id built from the current time in
                // milliseconds.
                row.setValue("rowid1", "empty" + System.currentTimeMillis());
            }
            // A row whose message is non-empty and not OK is stored as received and counts as new
            // when its id is unknown. Every other row reuses the stored row when its id was seen
            // before, so local fields such as isread and arrivalTime survive a refresh.
            if (TextUtils.isEmpty(row.getValue("message")) == false && row.getValue("message").equals("OK") == false) {
                Row temp = oldMap.get(rowid);
                if (temp == null) {
                    state = 2;
                }
                oalist.addRow(row);
            } else {
                Row temp = oldMap.get(rowid);
                if (temp == null) {
                    state = 2;
                    row.setValue("isread", "0");
                    row.setValue("currentMac", MyApplication.macAddress);
                    row.setValue("state", "");
                    // 把当前时间作为到达时间.
                    row.setValue("arrivalTime", DateTool.formatTime(System.currentTimeMillis()));
                    oalist.addRow(row);
                } else {
                    row = temp;
                    oalist.addRow(row);
                }
                // The to-do entry is added only at the last array position, using that row's
                // subject and arrival time; if the last segment is blank or carries a non-OK
                // message, no entry is added here.
                if (i == size - 1) {
                    DaiBanUtil.addTodo(R.drawable.app_oa, "oalist", "OA", row.getValue("zhuti"), row.getValue("arrivalTime"));
                }
            }
        }
        // The rebuilt table is saved even when nothing new arrived.
        oalist.save();
        return state;
    }
}
