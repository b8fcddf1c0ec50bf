/*
 * Static helpers act on incoming push messages. They mark a referenced local row as updated,
 * refresh cached tables by category and form, record received vpdf documents, cache unknown
 * senders, download attachments and store flow-prompt rows. Most share one pattern: get a Tbl from
 * a MyApplication set, load it from disk only when its in-memory rows are empty, change rows, then
 * save. Remote work is delegated to SocketUtil, DataTool or OAGetAttachUtil, and the sender lookup
 * delivers its result through a callback.
 */
package com.example.netvmeet.service;

import android.content.Context;
import android.text.TextUtils;

import com.example.myImageutil.ImageShowUtil;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.oldOA.OAGetAttachUtil;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.Helper4Code;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;

/**
 * 收消息助手类
 */
public class ServiceHelper {

    /**
     * 标记推送消息指定的本地行并保存
     *
     * @param pushMsg
     * @return
     */
    public static boolean checkRow(String pushMsg) {
        // pushMsg is read as category, form and rowkey joined by Separator.section. Fewer than three
        // parts returns false.
        String[] info = pushMsg.split(Separator.section);
        if (info.length < 3) {
            return false;
        }
        String category = info[0];//规范：分类、组表、行
        String form = info[1];
        String rowkey = info[2];
        // Either an OASET category or an oalist form returns true without touching any table,
        // whereas isOaList needs both.
        if ("OASET".equals(category) || "oalist".equals(form)) {
            return true;
        }
        // An empty rowkey, or a missing set, table or row, ends in false.
        if (!TextUtils.isEmpty(rowkey)) {
            Set set = DataTool.getSetByName(category);
            if (set != null) {
                Tbl tbl = set.getTable(form);
                if (tbl != null) {
                    if (tbl.rows.size() == 0) {
                        tbl.load();//加载到内存
                    }
                    Row row = tbl.rowMap.get(rowkey);
                    if (row != null) {
                        // The row is marked and the whole table is saved before reporting success.
                        row.markUpdated();
                        tbl.save();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isOaList(String category, String form) {
        if ("OASET".equals(category) && "oalist".equals(form)) {
            return true;
        }
        return false;
    }

    /**
     * 刷新缓存
     *
     * @param context
     * @param category
     * @param form
     */
    public static void refreshLocalData(Context context, String category, String form) {
        // epuserlist is checked before the category, so in any category it only clears the cached
        // rows.
        if ("epuserlist".equals(form)) {
            MyAppHepler.clearCache();
        } else if ("CANTEEN".equals(category)) {
            if ("goodslist".equals(form)) {
                // goodslist: the local directory is deleted, a forced download from the unit path
                // follows, and the icons are refreshed.
                String dir = DataTool.getRowFilePath(category, form);
                File f = new File(dir);
                FileTool.deleteRecursive(f);//强制删除本地
                DataTool.downloadRowFile(form, category, PathType.unit, true);
                ImageShowUtil.getInstance().updateIcon(category, form, PathType.unit);
            } else if ("foodlist".equals(form) || "canteenmenu".equals(form) || "foodlist".equals(form)) {
                String dir = DataTool.getRowFilePath(category, form);
                File f = new File(dir);
                FileTool.deleteRecursive(f);//强制删除本地
                DataTool.downloadRowFile(form, category, PathType.unit, true);
            }
        } else if ("applist".equals(form)) {
            MyIntentService.syncAppList();
        } else {
            // Every other form is force-downloaded from the pub path without deleting local files
            // first.
            DataTool.downloadRowFile(form, category, PathType.pub, true);
        }

    }

    /**
     * 缓存接收的行
     *
     * @param messageRow
     */
    public static void saveVpdfRecord(Row messageRow) {
        String infoType = messageRow.getValue("infoType");
        // Only messages whose infoType is "vpdf" are recorded.
        if (!infoType.equals("vpdf")) return;
        Tbl tbl = MyApplication.docMeSet.getTable("wendang");
        if (tbl.rows.size() == 0) {
            tbl.load();
        }
        Row row = new Row();
        //设置主键
        String sender = messageRow.getValue("sender");
        // The key joins file name, size and sender: msgTxt "report", fileSize "2048", sender "abc"
        // give "report_2048_abc".
        String PID = messageRow.getValue("msgTxt") + "_" + messageRow.getValue("fileSize") + "_" + sender;
        row.setValue("rowid1", PID);
        row.setValue("mac", sender);
        row.setValue("datetime", messageRow.getValue("datetime"));
        row.setValue("pathType", messageRow.getValue("pathType"));
        row.setValue("fileName", messageRow.getValue("msgTxt"));
        // Backslashes become forward slashes: srvPath "a\b" becomes "a/b".
        row.setValue("srvPath", messageRow.getValue("srvPath").replaceAll("\\\\", "/"));
        row.setValue("fileSize", messageRow.getValue("fileSize"));
        // With the example above, fileAllPath becomes "a/b/report.vPdf".
        row.setValue("fileAllPath", messageRow.getValue("srvPath").replaceAll("\\\\", "/") + "/" + messageRow.getValue("msgTxt") + ".vPdf");
        row.setValue("PY", Helper4Code.normalize(messageRow.getValue("msgTxt")).toUpperCase());
        // alpha is the first character of the upper-cased normalized file name.
        row.setValue("alpha", Helper4Code.normalize(messageRow.getValue("msgTxt")).toUpperCase().substring(0, 1));
        tbl.addRow(row);//本地内存同步
        tbl.save();//本地磁盘同步
    }

    //缓存发送人行
    public static void ensureSenderInfo(final Row row, final String sender) {
        final Tbl userTable = MyApplication.baseSet.getTable("epuserlist");
        if (userTable.rows.size() == 0) {
            userTable.load();
        }
        // A lookup starts only when the sender is not already in the table. The callback stores
        // either the fetched row, also put into MyApplication.rowMap, or a placeholder.
        Row epRow = userTable.rowMap.get(sender);
        if (epRow == null) {
            DataTool.fetchUserRow(sender, false, new RowCallback() {
                @Override
                public void onRowResult(Row resultRow) {
                    if (resultRow != null) {
                        userTable.addRow(resultRow);
                        userTable.save();
                        MyApplication.rowMap.put(sender, resultRow);
                    } else {
                        String strDsp = row.getValue("senderName");
                        // When the fetch returns null, the placeholder uses senderName, or the
                        // fallback name when that is empty.
                        if (strDsp.equals("")) {//未取到名称时使用默认名称
                            strDsp = "未知姓名";
                        }
                        //构造行
                        Row newRow = buildUserRow(row.getValue("sender"), strDsp);
                        userTable.addRow(newRow);
                        userTable.save();
                    }
                }
            });
        }
    }

    public static Row buildUserRow(String uid1, String strDsp) {
        Row newRow = new Row();
        newRow.setValue("name", strDsp);
        newRow.setValue("rowid1", uid1);
        // A phone value, derived from uid1 by hexToValue, is set only when a real name was
        // supplied rather than the fallback.
        if (!strDsp.equals("未知姓名")) {//取了标签
            String phoneStr = Helper4Code.hexToValue(uid1);
            newRow.setValue("phone", phoneStr);
        }
        String py = Helper4Code.normalize(strDsp);
        newRow.setValue("py", py);
        // alpha is set only when the normalized name is non-empty.
        if (!TextUtils.isEmpty(py)) {
            String alpha = py.substring(0, 1).toUpperCase();
            newRow.setValue("alpha", alpha);
        }
        newRow.setValue("selected", "0");
        return newRow;
    }

    public static void downloadFiles(String folder, String attachments, int path_type) {
        // An empty folder or attachment list does nothing.
        if (TextUtils.isEmpty(folder) || TextUtils.isEmpty(attachments)) {
            return;
        }
        // Entries are split on Separator.item and empty entries are skipped. Each one is fetched
        // as folder + "/" + entry.
        String[] attaches = attachments.split(Separator.item);
        for (String attach : attaches) {
            if (!TextUtils.isEmpty(attach)) {
                String dloadPath = folder + "/" + attach;
                downloadFile(dloadPath, path_type);
            }
        }
    }

    /**
     * 下载文件
     */

    public static void downloadFile(String filepath, int path_type) {
        // ".vPdf" (the converted document) is appended to the path, and the folder is fetched through downloadDirectory.
        GetFileInfo m_downObj = new GetFileInfo(null, filepath + ".vPdf", MyApplication.userDataDir,
                null, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, path_type, MyApplication.socketObj);
        SocketUtil.downloadDirectory(m_downObj);
    }


    /**
     * 处理流程提示消息
     *
     * @param messageRow
     */
    public static void handleFlowPrompt(Row messageRow) {
        String rowid1 = messageRow.getValue("rowid1");
        // Messages without rowid1 are ignored.
        if (TextUtils.isEmpty(rowid1)) return;
        String flowtype = messageRow.getValue("flowtype");
        // This branch runs only when flowtype is the empty string; any other flowtype stores
        // nothing.
        if (flowtype.trim().length() == 0 && flowtype.equals("")) {
            String Prompt = messageRow.getValue("Prompt");
            // The first prompt text stores the message row in actiontreedep. The new row is given
            // the same values reference, not a copy.
            if (Prompt.contains("请选择办理部门")) {
                Tbl tbl = MyApplication.orderCarSet.getTable("actiontreedep");
                if (tbl.rows.size() == 0) {
                    tbl.load();
                }
                Row row = new Row();
                row.values = messageRow.values;
                tbl.addRow(row);
                tbl.save();
                return;
            } else if (Prompt.contains("请选择办理人")) {
                // The second prompt text stores a row keyed by groupid in the orderCarSet table
                // named by the message's rowid1.
                Tbl tbl = getTableForRow(messageRow);
                addGroupItem(tbl, messageRow);
                return;
            }
        } else if (!"tree".equals(flowtype)) {
            return;
        }
    }

    /**
     * @param coll
     * @param instance 提供groupid的消息行
     */
    private static void addGroupItem(Tbl coll, Row instance) {
        String taskKey = instance.getValue("groupid");
        Row taskRow = new Row();
        // The values reference is shared with the message row rather than copied.
        taskRow.values = instance.values;
        // rowid1 and item both take the groupid, so the added row is keyed by it.
        taskRow.setValue("rowid1", taskKey);
        taskRow.setValue("item", taskKey);
        coll.addRow(taskRow);
        coll.save();
    }

    /**
     * 取以消息行rowid1为表名的表
     *
     * @param row
     * @return
     */
    public static Tbl getTableForRow(Row row) {
        String tableName = row.getValue("rowid1");
        return getOrCreateTable(tableName);
    }

    public static Tbl getOrCreateTable(String tblName) {
        Tbl tbl = MyApplication.orderCarSet.getTable(tblName);
        // A missing table is added to orderCarSet and fetched again without loading; an existing
        // table is loaded only when empty.
        if (tbl == null) {
            MyApplication.addTable(MyApplication.orderCarSet, tblName);
            tbl = MyApplication.orderCarSet.getTable(tblName);
        } else {
            if (tbl.rows.size() == 0) {
                tbl.load();
            }
        }
        return tbl;
    }

    /**
     * 通知中oa附件：无服务器路径时重新获取附件
     *
     * @param local
     * @param srvPath
     * @param attachPath
     * @param attachments
     */
    public static void fetchOaAttach(String local, String srvPath, String attachPath, String attachments) {
        if (TextUtils.isEmpty(local)) return;
        // Attachments are resubmitted only when both server paths are empty, the local path lies
        // under the OASET attach1 row directory, and an attachment list exists.
        if (TextUtils.isEmpty(srvPath) && TextUtils.isEmpty(attachPath)
                && local.contains("Data/rows/OASET/attach1/") && !TextUtils.isEmpty(attachments)) {
            OAGetAttachUtil.resubmitAttach(attachments);
        }
    }
}
