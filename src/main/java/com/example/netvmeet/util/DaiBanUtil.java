package com.example.netvmeet.util;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * The to-do list (BIZSET/daiban): one row per source list, rowid1 = the source table name,
 * with title (tblName), icon (drawableID), latest topic, its time (rowCreatTime) and the
 * number of unread items (isRead).
 */
public class DaiBanUtil {

    /** Adds or updates the to-do row of a source list with its latest item, then recounts. */
    public static void addTodo(int resId, String rowid, String title, String topic, String time) {
        Tbl tbl = MyApplication.bizSet.getTable("daiban");
        if (tbl.rows.size() == 0) tbl.load();
        Row row = tbl.rowMap.get(rowid);
        if (row == null) {
            row = new Row();
            row.setValue("rowid1", rowid);
        }
        row.setValue("tblName", title);
        row.setValue("drawableID", String.valueOf(resId));
        row.setValue("topic", topic);
        row.setValue("rowCreatTime", time);
        row.setValue("isRead", String.valueOf(countUnread(sourceTable(rowid))));
        tbl.addRow(row);
        tbl.save();
    }

    /**
     * The account's to-do lists, fetched at start from the server's BIZSET/daiban as syncAppList
     * fetches the app list: each row is added to tbl (rows the app adds itself stay) with the app's
     * icon, then all are recounted.
     */
    public static void updateDaiBan(final Tbl tbl) {
        String rowKey = "BIZSET" + Separator.section + "daiban" + Separator.section;
        SocketUtil.requestData(new GetDataInfo(rowKey, InfoType.SearchRows, PathType.pub,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj, new ResultCallback() {
            @Override
            public void onResult(ArrayList<Row> rows) {
                for (Row row : rows) {
                    row.setValue("drawableID", String.valueOf("oalist3".equals(row.getValue("rowid1")) ? R.drawable.email : R.drawable.app_oa));
                    tbl.addRow(row);
                }
                refresh();
            }
        }));
    }

    /** Recounts the unread items of every to-do row and saves the list. */
    public static void refresh() {
        Tbl tbl = MyApplication.bizSet.getTable("daiban");
        synchronized (tbl) { // the start sync reloads the table on its own thread
            if (tbl.rows.size() == 0) tbl.load();
            for (Row row : tbl.rows) {
                row.setValue("isRead", String.valueOf(countUnread(sourceTable(row.getValue("rowid1")))));
            }
            tbl.save();
        }
    }

    /** Sum of the unread counts of all to-do rows. */
    static int totalUnread() {
        Tbl tbl = MyApplication.bizSet.getTable("daiban");
        int total = 0;
        synchronized (tbl) {
            if (tbl.rows.size() == 0) tbl.load();
            for (Row row : tbl.rows) {
                try {
                    total += Integer.parseInt(row.getValue("isRead"));
                } catch (NumberFormatException e) {
                    // no count
                }
            }
        }
        return total;
    }

    /** Rows not yet opened: isread empty or "0". Loads the table when empty. */
    static int countUnread(Tbl tbl) {
        if (tbl.rows.size() == 0) tbl.load();
        int count = 0;
        for (Row row : tbl.rows) {
            String read = row.getValue("isread");
            if (read.equals("") || read.equals("0")) count++;
        }
        return count;
    }

    private static Tbl sourceTable(String rowid) {
        switch (rowid) {
            case "oalist":
                return MyApplication.oaSet.getTable("oalist");
            case "oalist1":
                return MyApplication.oaSet1.getTable("oalist");
            case "oalist2":
                return MyApplication.oaSet2.getTable("oalist");
            case "oalist3":
                return MyApplication.oaSet1.getTable("oalist"); // the inbox (EmailListActivity) keeps its mails here
            case "oalist4":
                return MyApplication.oaSet5.getTable("oalist"); // SerchListActivity
            case "erplist":
                return MyApplication.erpSet.getTable("erplist");
            case "fawulist":
                return MyApplication.fawuSet.getTable("fawulist");
            case "order":
                return MyApplication.orderCarSet.getTable("order");
            default:
                return MyApplication.orderCarASet.getTable(rowid);
        }
    }
}
