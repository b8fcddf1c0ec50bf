package com.example.netvmeet.util;

import com.example.netvmeet.entity.BitmapEntity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.task.ThreadPoolAsync;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.HashMap;
import java.util.List;

/**
 * Sending a notice (NOTICESET/noticelist) with its pictures and attachments.
 */
public class NoticeSendUtil {
    /** Notices waiting for their picture folder upload, by folder key (see MyServiceZHY). */
    public static HashMap<String, Row> rowCache = new HashMap<>();

    /** Sends the notice row: updateById stores it on the server, DataObj pushes it to recs (null = the row's recs). */
    public static void sendNotice(Row row, String recs, InfoType infoType) {
        if (recs == null) recs = row.getValue("recs");
        DataTool.sendRowWithMacto(infoType, PathType.pub, "NOTICESET", "noticelist", row, recs);
    }

    /**
     * Compresses and uploads the pictures to remoteDir; the notice is pushed once the whole
     * folder is stored (socket_sendfiledirSucess with the folder's last segment).
     */
    public static void sendNoticeImages(String remoteDir, String localDir, int picCount, List<String> paths,
                                        String recs, Row row) {
        String key = remoteDir.substring(remoteDir.lastIndexOf('/') + 1);
        synchronized (rowCache) {
            rowCache.put(key, row);
        }
        SocketUtil.fileCountMap.put(key, picCount);
        for (int i = 0; i < paths.size(); i++) {
            ThreadPoolAsync.enqueue(new BitmapEntity(remoteDir, paths.get(i),
                    MyApplication.userDataDir + localDir + "/" + i + ".jpg", recs, 0f,
                    MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort()));
        }
    }

    /** Asks the server to copy files: `src∫dest∮…`, paths in the user's server space. */
    public static void sendFileMessage(String fileList) {
        DataTool.sendRowServer(InfoType.FileUpdate, PathType.prv, fileList);
    }

    public static void saveRow(Tbl tbl, Row row) {
        tbl.addRow(row);
        tbl.save();
    }
}
