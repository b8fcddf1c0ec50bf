/*
 * Re-sends a stored attachment-download request. It finds the request row by key in the getattach
 * table, loading the table first if it holds no rows. It then clears the row's state and sends the
 * row to the recipients listed in its recs field.
 */
package com.example.netvmeet.oldOA;

import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

//作用：重新提交下载OA附件请求
public class OAGetAttachUtil {
    public static void resubmitAttach(String keyString) {
        Tbl fjTbl = MyApplication.oaSet.getTable("getattach");
        // An empty rows list is taken to mean the table was never loaded, so a missing key after a
        // load simply returns.
        if (fjTbl.rows.size() == 0) {
            fjTbl.load();
        }
        Row row = fjTbl.rowMap.get(keyString);
        if (row == null) return;
        row.setValue("state", "");
        DataTool.sendRowWithMacto(InfoType.DataObj, PathType.pub, "OASET", "getattach", row,
                row.getValue("recs"));
    }
}
