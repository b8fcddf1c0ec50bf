package com.example.netvmeet.msg.util;

import android.text.TextUtils;
import android.util.Log;

import com.example.netvmeet.data.GroupData;
import com.example.netvmeet.data.UserData;
import com.example.netvmeet.entity.BitmapEntity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.example.netvmeet.task.ThreadPoolAsync;
import com.example.netvmeet.task.WriteGroupIcon;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MsgData {
    public static String msgSetTable = "MSGSET";
    public static String msgListTable = "msglist";
    public static String recentListTable = "recentlist";
    /**
     * isTimeGap compares against this, so it must be set before that is called.
     */
    public static String lastTime;
    public static HashMap<String, Row> rowsByKey = new HashMap<>();
    public static HashMap<String, Row> rowsByAlias = new HashMap<>();

    public static Row newSendTextRow(String msgTxt, String infoType, String dirCount, String fromMac, Tbl msgTbl, Tbl recentTbl, Tbl userTbl) {
        Row row = new Row();
        row.setValue("rowid1", "" + System.currentTimeMillis());
        row.setValue("infoType", infoType);
        row.setValue("msgTxt", msgTxt);
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("DoT", "send");
        row.setValue("sender", MyApplication.macAddress);
        row.setValue("senderName", MyApplication.userName);
        row.setValue("recs", fromMac);
        // searchKey is what findRowsByKey matches on, so single-chat messages are grouped by the
        // peer's mac; the group builders use groupMac.
        row.setValue("searchKey", fromMac);
        row.setValue("dirCount", dirCount);
        row.tbl = msgTbl;
        // The recent entry uses the same key as searchKey.
        addOrUpdateRecent(row, fromMac, recentTbl, userTbl);
        return row;
    }
    public static Row newSendFileRow(String msgTxt, String srvPath, String fileSize, String infoType, String sendMac, Tbl msgTbl, Tbl recentTbl, Tbl userTbl){
        Row row = new Row();
        row.setValue("rowid1", "" + System.currentTimeMillis());
        row.setValue("infoType", infoType);
        row.setValue("msgTxt", msgTxt);
        row.setValue("srvPath",srvPath);
        row.setValue("fileSize",fileSize);
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("DoT", "send");
        row.setValue("sender", MyApplication.macAddress);
        row.setValue("senderName", MyApplication.userName);
        row.setValue("recs", sendMac);
        row.setValue("searchKey", sendMac);
        row.tbl = msgTbl;
        addOrUpdateRecent(row, sendMac, recentTbl, userTbl);
        return row;
    }

    public static Row newSendGroupRow(String msgTxt, String infoType, String dirCount, String fromMac, String rowCreatMac, String groupMac, String groupName, Tbl msgTbl, Tbl recentTbl, Tbl userTbl) {
        Row row = new Row();
        row.setValue("rowid1", "" + System.currentTimeMillis());
        row.setValue("infoType", infoType);
        row.setValue("msgTxt", msgTxt);
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("DoT", "send");
        row.setValue("sender", MyApplication.macAddress);
        row.setValue("senderName", MyApplication.userName);
        row.setValue("recs", fromMac);
        row.setValue("rowCreatMac", rowCreatMac);
        row.setValue("searchKey", groupMac);
        row.setValue("groupName", groupName);
        row.setValue("groupMac", groupMac);
        row.setValue("dirCount", dirCount);
        row.tbl = msgTbl;
        addOrUpdateRecent(row, groupMac, recentTbl, userTbl);
        return row;
    }
    /**
     * These notice rows carry only set and table names, not a Tbl, and add no recent entry.
     */
    public static Row newGroupNoticeRow(String msgTxt, String infoType, String searchKey, String groupMac, String sgGroupMac, String group, String groupName){
        Row row = new Row();
        row.setValue("rowid1", "" + System.currentTimeMillis());
        row.setValue("infoType", infoType);
        row.setValue("msgTxt", msgTxt);
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("searchKey", searchKey);
        row.setValue("groupMac", groupMac);
        row.setValue("delmacs", sgGroupMac);
        row.setValue("groupName", groupName);
        row.setValue("recs", group);
        row.setName = "MSGSET";
        row.tblName = "msglist";
        return row;
    }
    public static Row newGroupDeleteRow(String msgTxt, String infoType, String searchKey, String groupMac, String sgGroupMac, String group, String groupName){
        Row row = new Row();
        row.setValue("rowid1", "" + System.currentTimeMillis());
        row.setValue("infoType", infoType);
        row.setValue("msgTxt", msgTxt);
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("searchKey", searchKey);
        row.setValue("groupMac", groupMac);
        row.setValue("delmacs", sgGroupMac);
        row.setValue("groupName", groupName);
        row.setValue("recs", group);
        row.setName = "MSGSET";
        row.tblName = "msglist";
        return row;
    }
    public static Row newGroupMemberRow(String msgTxt, String infoType, String searchKey, String groupMac, String sgGroupMac, String groupName){
        Row row = new Row();
        row.setValue("rowid1", "" + System.currentTimeMillis());
        row.setValue("infoType", infoType);
        row.setValue("msgTxt", msgTxt);
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("searchKey", searchKey);
        row.setValue("groupMac", groupMac);
        row.setValue("groupName", groupName);
        row.setValue("recs", sgGroupMac);
        row.setName = "MSGSET";
        row.tblName = "msglist";
        return row;
    }
    public static Row newSendGroupFileRow(String msgTxt, String srvPath, String fileSize, String infoType, String fromMac, String rowCreatMac, String groupMac, String groupName, Tbl msgTbl, Tbl recentTbl, Tbl userTbl) {
        Row row = new Row();
        row.setValue("rowid1", "" + System.currentTimeMillis());
        row.setValue("infoType", infoType);
        row.setValue("msgTxt", msgTxt);
        row.setValue("srvPath",srvPath);
        row.setValue("fileSize",fileSize);
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("DoT", "send");
        row.setValue("sender", MyApplication.macAddress);
        row.setValue("senderName", MyApplication.userName);
        row.setValue("recs", fromMac);
        row.setValue("rowCreatMac", rowCreatMac);
        row.setValue("searchKey", groupMac);
        row.setValue("groupName", groupName);
        row.setValue("groupMac", groupMac);
        row.tbl = msgTbl;
        addOrUpdateRecent(row, groupMac, recentTbl, userTbl);
        return row;
    }

    public static void persistRow(Row row, Tbl tbl) {
        tbl.addRow(row);
        tbl.save();
    }

    public static Row buildPdfRow(Row row, String recs, String srvPath, String filename, String filesize) {
        Row mRow = new Row();
        // With no source row, a new vpdf row is built and marked read. Otherwise the source text
        // is copied, and the fields below overwrite sender, time and recipients.
        if (row == null) {
            mRow.setValue("infoType", "vpdf");
            mRow.setValue("msgTxt", filename);
            mRow.setValue("srvPath", srvPath);
            mRow.setValue("fileSize", filesize);
            mRow.setValue("isRead", "1");
        } else {
            mRow.rowStr = row.rowStr;
        }
        mRow.tbl = MyApplication.msgSet.getTable("msglist");
        // Clearing groupMac makes the copy a single-chat row wherever groupMac is checked.
        mRow.setValue("groupMac", "");
        mRow.setValue("rowid1", System.currentTimeMillis() + "");
        mRow.setValue("sender", MyApplication.macAddress);
        mRow.setValue("senderName", MyApplication.userName);
        mRow.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        mRow.setValue("recs", recs.toString());
        return mRow;
    }

    public static void forwardToRecipients(Row row, String recs, Tbl recentTbl, Tbl userTbl) {
        // One copy is made per non-empty id, e.g. "a,,b," gives copies for a and b. Each copy gets
        // its own recipient, searchKey and recent entry.
        for (String id : recs.split(",")) {
            if (!TextUtils.isEmpty(id)) {
                Row mRow = new Row();
                mRow.rowStr = row.rowStr;
                mRow.tbl = row.tbl;
                mRow.setValue("rowid1", System.currentTimeMillis() + "");
                mRow.setValue("recs", id);
                mRow.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
                mRow.setValue("DoT", "send");
                mRow.setValue("searchKey", id);
                persistRow(mRow, mRow.tbl);
                addOrUpdateRecent(mRow, id, recentTbl, userTbl);
            }
        }
    }

    public static void sendRow(Row row, String macto) {
        // The payload is set name, table name and row text joined by Separator.section.
        String sRow = msgSetTable + Separator.section + msgListTable + Separator.section + row.rowStr;
        Tool.log("im.app.example", "发送的macto：" + macto);
        Tool.log("im.app.example", "sendRow sRow " + sRow);
        MessageObj msgObj = new MessageObj(InfoType.DataObj, System.currentTimeMillis(),
                MyApplication.macAddress, macto, sRow,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj);
        SocketUtil.sendMessage(msgObj, null);
    }

    public static Row receiveRow(String str, Tbl msgTbl, Tbl groupTbl, Tbl groupCacheTbl, Tbl userTbl) {
        Row row = new Row();
        row.tbl = msgTbl;
        row.rowStr = str;
        row.setValue("DoT", "rec");
        row.setValue("sender", row.getValue("sender"));
        // A groupMac marks a group message: searchKey becomes the group mac, and the group data
        // and icon are refreshed. Otherwise searchKey is the sender, who is added to the user
        // table if missing.
        String groupMac = row.getValue("groupMac");
        // Keeps a datetime that came with the row and fills in the local time only when it is
        // missing.
        if (TextUtils.isEmpty(row.getValue("datetime"))) {
            row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        }
        if (!TextUtils.isEmpty(groupMac)) {
            row.setValue("searchKey", groupMac);
            GroupData.saveGroupRowWithCache(groupMac, row.getValue("rowCreatMac"), row.getValue("recs"), row.getValue("groupName"), row.getValue("groupdesc"), groupTbl, groupCacheTbl);
            new WriteGroupIcon(row.getValue("recs"), row.getValue("groupMac"));//写群头像
            GroupData.saveGroupAvatar(MyApplication.appContext, row.getValue("recs"), row.getValue("groupMac"));
        } else {
            row.setValue("searchKey", row.getValue("sender"));
            ServiceHelper.ensureSenderInfo(row, row.getValue("sender"));
            if (UserData.findUserRow(row.getValue("sender"), userTbl) == null) {//如果user表中没有这个人，就去新建一个row1，并添加到userTbl中
                UserData.fetchUserInfo(row, row.getValue("sender"), userTbl);
            }
        }
        return row;
    }

    public static Row saveIncomingRow(Row row, Tbl msgTbl, Tbl recentTbl, Tbl userTbl) {
        Log.i("MsgData", msgTbl.tableName + " addRowToMsgTblAnddRecentTbl " + row.rowStr);
        //判断群聊还是单聊
        if (!TextUtils.isEmpty(row.getValue("groupMac"))) {
            //群聊
            Row r = addOrUpdateRecent(row, row.getValue("groupMac"), recentTbl, userTbl);
            if (r == null) {
                return null;
            }
        } else {
            //单聊
            if (row.getValue("recs").startsWith("F")) {
                //发送方的mac做为recent的rowid
                addOrUpdateRecent(row, row.getValue("sender"), recentTbl, userTbl);
            } else {
                //接收方的mac做为recent的rowid1
                addOrUpdateRecent(row, row.getValue("recs"), recentTbl, userTbl);
            }
        }
        // A sendMac holding the literal text "null" keeps the message out of msgTbl, while the
        // recent entry above is still updated.
        if (!row.getValue("sendMac").equals("null")) {
            msgTbl.addRow(row);
            msgTbl.save();
        }
        return row;
    }

    public static Row addOrUpdateRecent(Row row, String id, Tbl recentTbl, Tbl userTbl) {
        Log.i("MsgData", " addOrUpdateRcentbl ");
        Row recentRow = null;
        // Only a recall reuses the stored recent row, so its other fields survive. Every other
        // message builds a fresh row with rowid1 = id for upsertRecent to swap in.
        if (row != null && "recall".equals(row.getValue("infoType"))) {
            recentRow = recentTbl.rowMap.get(id);
        }
        if (recentRow == null) {
            recentRow = new Row();
            recentRow.setValue("rowid1", id);
            Log.i("MsgData", " addOrUpdateRcentbl null " + recentRow.rowStr);
        }
        Log.i("MsgData", " addOrUpdateRcentbl " + recentRow.rowStr);
        if (row != null) {
            Log.i("MsgData", " addOrUpdateRcentbl row.rowStr " + row.rowStr);
            recentRow.setValue("DoT", row.getValue("DoT"));
        }
        if (row != null && row.getValue("infoType").equals("card")) {
            recentRow.setValue("isCard", "true");
            recentRow.setValue("cardName", row.getValue("name"));
        } else if (row != null && row.getValue("infoType").equals("inform")) {
            recentRow.setValue("isNotice", "true");
            recentRow.setValue("noticeTopic", row.getValue("msgTxt"));
        }
        if (row != null) {
            if (!TextUtils.isEmpty(row.getValue("groupMac"))) {
                recentRow.setValue("chatType", "group");
                recentRow.setValue("name", row.getValue("groupName"));
                recentRow.setValue("sendMac", row.getValue("recs"));
                recentRow.setValue("senderName", row.getValue("senderName"));
                recentRow.setValue("rowCreatMac", row.getValue("rowCreatMac"));
            } else {
                recentRow.setValue("chatType", "single");
                // Sent single-chat rows take the name from the user table by recipient; received
                // ones use the senderName carried in the row.
                if (row.getValue("DoT").equals("send")) {
                    recentRow.setValue("name", UserData.getUserName(row.getValue("recs"), userTbl));
                } else {
                    recentRow.setValue("name", row.getValue("senderName"));
                }
            }
            recentRow.setValue("infoType", row.getValue("infoType"));
            recentRow.setValue("datetime", row.getValue("datetime"));
            recentRow.setValue("msgTxt", formatMsgText(row.getValue("infoType"), row.getValue("msgTxt")));
        } else {
            // With no message, the entry gets the current time and an empty preview.
            recentRow.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
            recentRow.setValue("msgTxt", "");
        }
        return upsertRecent(recentRow, "", id, recentTbl);
    }

    public static Row newGroupRecent(String id, String groupMac, String rowCreatMac, Tbl recentTbl) {
        Row row = new Row();
        row.setValue("rowid1", id);
        row.setValue("sendMac", groupMac);
        row.setValue("rowCreatMac", rowCreatMac);
        row.setValue("chatType", "group");
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("msgTxt", "");
        upsertRecent(row, MyApplication.macAddress, id, recentTbl);
        return row;
    }

    public static Row newGroupRecentNamed(String name, String id, String groupMac, String rowCreatMac, Tbl recentTbl) {
        Row row = new Row();
        row.setValue("rowid1", id);
        if (TextUtils.isEmpty(name)) {
            // An empty name is built by concatenating, with no separator, the hrObjMap values of
            // every mac in groupMac; macs with no value are skipped.
            for (String s : groupMac.split(",")) {
                if (MyApplication.hrObjMap.get(s) != null)
                    name += String.valueOf(MyApplication.hrObjMap.get(s));
            }
        }
        row.setValue("name", name);
        row.setValue("sendMac", groupMac);
        row.setValue("rowCreatMac", rowCreatMac);
        row.setValue("chatType", "group");
        row.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
        row.setValue("msgTxt", "");
        upsertRecent(row, MyApplication.macAddress, id, recentTbl);
        return row;
    }

    // Replaces an existing recent row (keeping its pin state and counting unread) or appends a new one
    private static Row upsertRecent(Row row, String mac, String id, Tbl recentTbl) {
        row.tbl = recentTbl;
        findRowById(id, recentTbl);
        // Which branch runs depends on how Row matches rows in contains and indexOf; the incoming
        // row is a fresh object that shares only rowid1 with the stored one.
        if (recentTbl.rows.contains(row)) {
            Row mrow = findRowById(id, recentTbl);
            // Carries the pin state over so replacing a conversation's row never unpins it.
            row.setValue("isTop", mrow.getValue("isTop"));
            // The unread count rises only for received rows whose id differs from
            // MyApplication.strReceiveMac. A stored isRead of "3" becomes "4", or stays "3" for a
            // recall. An empty value counts as 0, and a non-numeric one makes parseInt throw.
            if (!id.equals(MyApplication.strReceiveMac) && row.getValue("DoT").equals("rec")) {
                String m = mrow.getValue("isRead");
                int isRead = m.equals("") ? 0 : Integer.parseInt(m);
                row.setValue("isRead", "" + ("recall".equals(row.getValue("infoType")) ? isRead : isRead + 1));
            }
            int seq = recentTbl.rows.indexOf(row);
            recentTbl.rows.set(seq, row);
            if (seq != recentTbl.rows.size()) {
                saveRow(row, recentTbl);
                if (hasTopRow(recentTbl)) {
                    sortByTop(recentTbl);
                }
            }
            recentTbl.save();
        } else {
            row.setValue("isTop", "false");
            // A new entry starts at 1 unread when it is received outside the stored id, otherwise
            // at 0, and it always starts unpinned.
            if (!id.equals(MyApplication.strReceiveMac) && row.getValue("DoT").equals("rec")) {
                row.setValue("isRead", "1");
            } else {
                row.setValue("isRead", "0");
            }
            recentTbl.addRow(row);
            // Re-sorting is skipped while nothing is pinned, so unpinned rows keep the order they
            // were added in.
            if (hasTopRow(recentTbl)) {
                sortByTop(recentTbl);
            }
            recentTbl.save();
        }
        return row;
    }

    private static String formatMsgText(String infoType, String msgTxt) {
        if (infoType.equals("spk")) {
            msgTxt = "[语音]";
        } else if (infoType.equals("img")) {
            msgTxt = "[图片]";
        } else if (infoType.equals("vpdf")) {
            // Strips the folder prefix for the preview, e.g. "doc/report.pdf" or "doc\report.pdf"
            // becomes "report.pdf". Types not listed keep their text, and a null infoType throws.
            msgTxt = "" + msgTxt.replace("doc\\", "").replace("doc/", "");
        } else if (infoType.equals("sight")) {
            msgTxt = "[视频]";
        }
        return msgTxt;
    }

    public static Row clearMsgText(String id, Tbl recentTbl) {
        // Only the first matching entry is cleared and saved; null when the id has no entry.
        for (Row rc : recentTbl.rows) {
            if (rc.getValue("rowid1").equals(id)) {
                rc.setValue("msgTxt", "");
                recentTbl.save();
                return rc;
            }
        }
        return null;
    }

    public static void saveRow(Row row, Tbl tbl) {
        // Removing first keeps the row from sitting in the table twice when it is added back.
        row.delete();
        tbl.addRow(row);
    }

    public static void setTopRecent(Row row, String id, String memberMac, String rowCreatMac, Tbl recentTbl, Tbl userTbl) {
        if (row == null) {
            // With no row given, the recent entry is rebuilt from the newest message for this id,
            // or left blank when there is none. Ids not starting with "F" get a group entry with
            // memberMac as sendMac.
            ArrayList<Row> msgRowList = findRowsByKey(id, MyApplication.msgSet.getTable(msgListTable));
            if (msgRowList.size() == 0) {
                if (!id.startsWith("F")) {
                    // isTop is set after upsertRecent has stored the row, so the save below is
                    // what persists it.
                    newGroupRecent(id, memberMac, rowCreatMac, recentTbl).setValue("isTop", "true");
                } else {
                    Row recentRow = addOrUpdateRecent(null, id, recentTbl, userTbl);
                    recentRow.setValue("isTop", "true");
                    // An empty isRead keeps this entry out of getUnreadCount.
                    recentRow.setValue("isRead", "");
                }
                recentTbl.save();
            } else {
                Row recentRow = addOrUpdateRecent(msgRowList.get(msgRowList.size() - 1), id, recentTbl, userTbl);
                recentRow.setValue("isTop", "true");
                recentRow.setValue("isRead", "");
                recentTbl.save();
            }
        } else {
            row.setValue("isTop", "true");
            saveRow(row, recentTbl);
            recentTbl.save();
        }
    }

    public static void unsetTopRecent(Row row, String id, String createMac, String nowMac, String name, Tbl recentTbl, Tbl userTbl) {
        if (row == null) {
            ArrayList<Row> msgRowList = findRowsByKey(id, MyApplication.msgSet.getTable(msgListTable));
            if (msgRowList.size() == 0) {
                // This is the same rebuild as in setTopRecent, but with no messages a group entry
                // is always created.
                newGroupRecent(id, createMac, nowMac, recentTbl).setValue("isTop", "false");
                recentTbl.save();
            } else {
                Row recentRow = addOrUpdateRecent(msgRowList.get(msgRowList.size() - 1), id, recentTbl, userTbl);
                recentRow.setValue("isTop", "false");
                recentTbl.save();
            }
        } else {
            row.setValue("isTop", "false");
            row.setValue("sendMac", createMac); //更新recent中的macs
            row.setValue("name", name);
            saveRow(row, recentTbl);
            recentTbl.save();
            Tool.log("topOneRecentblForUpdateGroup ", "recentRow__ " + row.rowStr);
        }
    }

    public static ArrayList<Row> findRowsByKey(String sKey, Tbl tbl) {
        ArrayList<String> keyFld = new ArrayList<>();
        keyFld.add("searchKey" + Separator.keyValue + sKey);
        return tbl.query(keyFld.toArray(new String[keyFld.size()]), false);
    }

    public static boolean isTimeGap(String cur) {
        if(TextUtils.isEmpty(cur)){
            return false;
        }
        Tool.log("isShowTime", cur+" time MsgData.lastTime "+lastTime);
        int t = 1;
        // Only the text from index 10 on is compared, so both strings need at least 10 characters,
        // and lastTime must be set or this throws. Returns true only when the difference exceeds
        // 1.
        long d = DateTool.diff(lastTime.substring(10, lastTime.length()), cur.substring(10, cur.length()));
        if (d > t) {
            return true;
        } else {
            return false;
        }
    }

    public static void deleteOneMsg(Row row, String id, Tbl recentTbl, Tbl userTbl) {
        // The list is taken before the row is removed, so it still includes the row. When the
        // deleted row is the newest of several, the preview falls back to the one before it. A
        // single row clears the preview, and an empty list leaves the recent entry alone.
        ArrayList<Row> rowlist = findRowsByKey(id, row.tbl);
        int listsize = rowlist.size();
        Log.i("deleOneMsg", "size " + listsize);
        for (Row ro:rowlist){
            Log.i("deleOneMsg", "ro " + ro.rowStr);
        }
        if (listsize == 0) {
        } else if (listsize != 1) {
            if (row == rowlist.get(listsize - 1)) {
                addOrUpdateRecent(rowlist.get(listsize - 2), id, recentTbl, userTbl);
            }
        } else {
            MsgData.clearMsgText(id, recentTbl);
        }
        row.delete();
        row.tbl.save();
        String userDir = MyApplication.userDataDir;
        String type = row.getValue("infoType");
        String msg = row.getValue("msgTxt");
        // Media files are looked up by msgTxt under the folder for their type; only img, spk and
        // sight have files to remove.
        if (type.equals("img")) {
            File imgFile = fileInDir(userDir + "img", msg);
            if (imgFile != null) {
                FileTool.deleteRecursive(imgFile);
            }
        } else if (type.equals("spk")) {
            File mVoiceFile = fileInDir(userDir + "voice", msg);
            if (mVoiceFile != null && mVoiceFile.exists()) {
                mVoiceFile.delete();
            }
        }
        else if (type.equals("sight")) {
            String path = userDir + "sight" + File.separator + msg;
            File mVoiceFile = fileInDir(userDir + "sight", msg);
            if (mVoiceFile != null && mVoiceFile.exists()) {
                mVoiceFile.delete();
            }
            Log.e("deleone msg::", path);
        }


    }

    public static void recallMsg(Row row, String id, Tbl recentTbl) {
        String recs = row.getValue("recs");
        // The row is marked recalled locally, then sent to its original recs with the new
        // infoType.
        row.setValue("infoType", "recall");
        row.tbl.save();
        // The recent preview is flagged only when an entry exists for this id.
        Row recentRow = recentTbl.rowMap.get(id);
        if (recentRow != null) {
            recentRow.setValue("infoType", "recall");
            recentTbl.save();
        }
        sendRow(row, recs);
    }

    public static void deleteConversation(Tbl msgTbl, String id, Tbl recentTbl) {
        // Rows are collected first and removed together before one save; the same list then drives
        // file deletion.
        ArrayList<Row> rows = MsgData.findRowsByKey(id, msgTbl);
        for (Row r : rows) {
            r.delete();
        }
        msgTbl.save();
        MsgData.clearMsgText(id, recentTbl);
        String userDir = MyApplication.userDataDir;
        for(Row r:rows){
            if (r.getValue("infoType").equals("txt")) {

            }else if (r.getValue("infoType").equals("img")) {
                File imgFile = fileInDir(userDir + "img", r.getValue("msgTxt"));
                if (imgFile != null) {
                    FileTool.deleteRecursive(imgFile);
                }
            } else if (r.getValue("infoType").equals("spk")) {
                File mVoiceFile = fileInDir(userDir + "voice", r.getValue("msgTxt"));
                if (mVoiceFile != null && mVoiceFile.exists()) {
                    mVoiceFile.delete();
                }
            } else if (r.getValue("infoType").equals("sight")) {
                File mVoiceFile = fileInDir(userDir + "sight", r.getValue("msgTxt"));
                if (mVoiceFile != null && mVoiceFile.exists()) {
                    mVoiceFile.delete();
                }
            }
        }

    }

    // Resolves name below dir; returns null if the result lies outside dir
    private static File fileInDir(String dir, String name) {
        File base = new File(dir);
        File file = new File(base, name);
        try {
            // The trailing separator stops a sibling such as "img2" from passing as inside "img".
            // A name like "../x" resolves outside, yields null, and so nothing outside the media
            // folder is deleted.
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            Log.e("MsgData", "fileInDir " + e.getMessage());
        }
        return null;
    }

    public static void clearAllMsgs(Tbl msgTbl,Tbl recentTbl) {
        // rows and rowMap are cleared together so lookups through either stay in step.
        msgTbl.rows.clear();
        msgTbl.rowMap.clear();
        msgTbl.save();

        recentTbl.rows.clear();
        recentTbl.rowMap.clear();
        recentTbl.save();

        String userDir = MyApplication.userDataDir;
        String fileDir = userDir + "img";
        // Whole media folders are removed, not just the files of single messages.
        FileTool.deleteRecursive(new File(fileDir));
        String voicePath = userDir + "voice";
        FileTool.deleteRecursive(new File(voicePath));
        String videoPath = userDir + "sight";
        FileTool.deleteRecursive(new File(videoPath));
    }

    public static int getUnreadCount() {
        Tbl recentTbl = MyApplication.msgSet.getTable(recentListTable);
        // An empty list is taken as not yet loaded.
        if (recentTbl.rows.size() == 0) {
            recentTbl.load();
        }
        int totalunread = 0;
        for (Row mRow : recentTbl.rows) {
            // Entries with an empty isRead, such as freshly pinned ones, are left out of the
            // total.
            if (mRow.getValue("isRead").equals("")) {
                continue;
            }
            totalunread += Integer.parseInt(mRow.getValue("isRead"));
        }
        return totalunread;
    }

    public static void markRead(String id,Tbl recentTbl) {
        Row row = findRowById(id,recentTbl);
        if (row != null) {//表中有这行好友，isRead 标记为0
            row.setValue("isRead", "0");
            recentTbl.save();
        }
    }

    public static Row findRowById(String rowid, Tbl tbl) {
        // The first row with a matching rowid1 wins; null when there is none.
        for (Row r : tbl.rows) {
            if (r.getValue("rowid1").equals(rowid)) {
                return r;
            }
        }
        return null;
    }

    public static Row findRecentRow(String rowid, Tbl tbl) {
        Tbl groupCache = null;
        for (Row r : tbl.rows) {
            if (r.getValue("rowid1").equals(rowid)) {
                Log.i("MsgData","recent "+r.rowStr);
                return r;
            } else if (groupCache == null) {
                groupCache = MyApplication.baseSet.getTable("groups");
            }
        }
        return null;
    }

    public static boolean hasTopRow(Tbl tbl) {
        for (Row r : tbl.rows) {
            if (r.getValue("isTop").equals("true")) {
                return true;
            }
        }
        return false;
    }

    public static void sortByTop(Tbl tbl) { // recent 根据是否置顶排序
        // The two argument swaps cancel, so rows are ordered by lhs isTop compared with rhs isTop
        // as plain strings: "" before "false" before "true", which puts pinned rows last.
        // Collections.sort is stable, so rows with equal isTop keep their order.
        Collections.sort(tbl.rows, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareIsTop((Row) rhs, (Row) lhs);
            }

            public int compareIsTop(Row r1, Row r2) {
                return r2.getValue("isTop").compareTo(r1.getValue("isTop"));
            }
        });
    }

    public static void sendImageFolder(String dir, int cnt) {
        File file = new File(MyApplication.userDataDir +"img/"+ dir);
        String[] imageList = file.list();

        // Nothing is sent unless the folder exists and can be listed.
        if (!file.exists() || imageList == null) {

        } else {
            SocketUtil.sendFolder(MyApplication.userDataDir + "img/" + dir, "img/" + dir, MyApplication.socketObj.getHost(),
                    MyApplication.socketObj.getPort(), MyApplication.socketObj);
            Log.i("sendImg", "sendImg");

        }

    }

    public static void sendImage(String path,String dir,String sRow,String macList){
        Log.i("MsgData", "senImg " + dir + " " + path + " " + macList);
        ThreadPoolAsync.enqueue(new BitmapEntity("img/" + dir, path, MyApplication.userDataDir + "img/" + dir + "/" + sRow, macList, 0f, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort()));
    }
    public static void sendPhoto(String path,String sRow,String imgPath){
        // The file name is the current time in milliseconds plus ".jpg".
        String filepath = System.currentTimeMillis()+".jpg";
        ThreadPoolAsync.enqueue(new BitmapEntity(path, sRow, MyApplication.userDataDir+path+"/"+filepath,imgPath, 0f, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort()));
    }
}
