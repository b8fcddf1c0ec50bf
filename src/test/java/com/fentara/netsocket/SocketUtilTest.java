/*
 * Tests SocketUtil on its own against the server from NetTestBase, with ME and OTHER as the two
 * MAC addresses. Requests name a set and a table joined by ∈, then a condition or row text in
 * which ≈ joins a field to its value and ∫ joins fields. Answers come back either through
 * ResultCallback or RowCallback, or as broadcasts collected with receive, and every test waits for
 * them with await, since SocketUtil answers asynchronously.
 */
package com.fentara.netsocket;

import android.app.Application;
import android.content.Intent;

import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.SendFileInfo;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The layer on its own, under a plain Application. */
@Config(application = Application.class)
public class SocketUtilTest extends NetTestBase {
    private static final String ME = "FF-00-00-00-00-01";
    private static final String OTHER = "FF-00-00-00-00-02";

    /**
     * Sends a pub data request from ME and waits for the ResultCallback list; a request that is
     * never answered fails after the 10 s limit of await.
     */
    private List<Row> rows(String content, InfoType infoType) throws Exception {
        // An AtomicReference carries the reply out of the callback to the polling loop.
        final AtomicReference<ArrayList<Row>> reply = new AtomicReference<>();
        SocketObj so = socketObj(ME);
        SocketUtil.requestData(new GetDataInfo(content, infoType, PathType.pub, so.getHost(), so.getPort(), so,
                new ResultCallback() {
                    @Override
                    public void onResult(ArrayList<Row> rows) {
                        reply.set(rows);
                    }
                }));
        await(() -> reply.get() != null);
        return reply.get();
    }

    private void send(InfoType infoType, String from, String to, String content) {
        SocketObj so = socketObj(from);
        SocketUtil.sendMessage(new MessageObj(infoType, System.currentTimeMillis(), from, to, content,
                so.getHost(), so.getPort(), so), null);
    }

    @Test
    public void searchRowsAnswersTheMatchingRows() throws Exception {
        // An exact match on unitCode gives 2 of the seed table's rows; the same path with an empty
        // condition gives all 3.
        List<Row> rows = rows("H14∈h14∈unitCode≈4502", InfoType.SearchRows);
        assertEquals(2, rows.size());
        assertEquals("张三", rows.get(0).getValue("name"));
        assertEquals(3, rows("H14∈h14∈", InfoType.SearchRows).size());
    }

    @Test
    public void zippedLikeSearchMatchesPartOfAField() throws Exception {
        // The like search matches part of the dep field, leaving one row.
        List<Row> rows = rows("H14∈h14∈dep≈运行", InfoType.ZSearchRowsLike);
        assertEquals(1, rows.size());
        assertEquals("王五", rows.get(0).getValue("name"));
    }

    @Test
    public void getRowByMacGivesTheSendersOwnRow() throws Exception {
        final AtomicReference<Row> reply = new AtomicReference<>();
        SocketObj so = socketObj(OTHER);
        // The content names only the set and table; the row returned is the one stored for the
        // sender's MAC, OTHER.
        SocketUtil.requestData(new GetDataInfo("H14∈h14", InfoType.GetRowByMac, PathType.pub, so.getHost(),
                so.getPort(), so, new RowCallback() {
                    @Override
                    public void onResult(Row row) {
                        reply.set(row);
                    }
                }));
        await(() -> reply.get() != null);
        assertEquals("李四", reply.get().getValue("name"));
        assertEquals("10002", reply.get().getValue("No"));
    }

    @Test
    public void updateByIdUpsertsAndDelByIdRemoves() throws Exception {
        send(InfoType.updateById, ME, "00-00-00-00-00-00", "PSET∈plist∈rowid1≈N1∫title≈新闻");
        // sendMessage returns before the server applies the change, so the search is repeated
        // inside await until the row appears.
        await(() -> rows("PSET∈plist∈rowid1≈N1", InfoType.SearchRows).size() == 1);
        // delById takes the bare id N1 after the set and table, not a rowid1≈N1 pair.
        send(InfoType.delById, ME, "00-00-00-00-00-00", "PSET∈plist∈N1");
        await(() -> rows("PSET∈plist∈rowid1≈N1", InfoType.SearchRows).isEmpty());
    }

    @Test
    public void pushedDataReachesTheConnectedRecipient() throws Exception {
        // The receiver is registered before connecting so no push is missed.
        List<Intent> pushes = receive("iHN.chng.com.cn.server");
        // reconnectEnabled is static, so the finally block resets it and later tests do not
        // inherit it.
        SocketUtil.reconnectEnabled = true;
        SocketUtil.connect(socketObj(ME));
        try {
            String row = "MSGSET∈msglist∈rowid1≈m1∫content≈你好";
            send(InfoType.DataObj, OTHER, ME, row);
            // The same action may carry other message types, so the wait is for a DataObj message
            // in particular.
            await(() -> pushes.stream().anyMatch(i -> ((MessageObj) i.getSerializableExtra("MessageObj")).msgType == InfoType.DataObj));
            MessageObj message = null;
            // When several DataObj messages arrive, the last one is checked.
            for (Intent intent : pushes) {
                MessageObj m = (MessageObj) intent.getSerializableExtra("MessageObj");
                if (m.msgType == InfoType.DataObj) message = m;
            }
            assertEquals(row, message.content);
            assertEquals(OTHER, message.macfrom);
        } finally {
            SocketUtil.reconnectEnabled = false;
        }
    }

    @Test
    public void downloadBroadcastsSuccessOrFailure() throws Exception {
        File local = Files.createTempDirectory("local").toFile();
        List<Intent> ok = receive("iHN.chng.com.cn.socket_getfileSuccess");
        List<Intent> failed = receive("iHN.chng.com.cn.DOWNLOADFAIL");
        SocketObj so = socketObj(ME);
        SocketUtil.downloadFile(new GetFileInfo("说明.txt", "files/公司文档", "files/公司文档", local.getPath(),
                so.getHost(), so.getPort(), 1, so), null);
        await(() -> ok.size() == 1);
        assertEquals("说明.txt", ok.get(0).getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS"));
        // The remote folder path is kept under the local root, giving local/files/公司文档/说明.txt.
        assertTrue(new File(local, "files/公司文档/说明.txt").length() > 0);

        // A file the server lacks ends in the failure broadcast instead of the success one.
        SocketUtil.downloadFile(new GetFileInfo("无此文件.txt", "files", "files", local.getPath(),
                so.getHost(), so.getPort(), 1, so), null);
        await(() -> failed.size() == 1);
    }

    @Test
    public void directoryDownloadBringsTheWholeTree() throws Exception {
        File local = Files.createTempDirectory("local").toFile();
        List<Intent> done = receive("iHN.chng.com.cn.socket_getfiledirSucess");
        SocketObj so = socketObj(ME);
        SocketUtil.downloadDirectory(new GetFileInfo(null, "files", local.getPath(), null,
                so.getHost(), so.getPort(), 1, so));
        // The wait is for the broadcast naming the top folder, files.
        await(() -> done.stream().anyMatch(i -> "files".equals(i.getStringExtra("dirName"))));
        // Nested subfolders are created as well, two levels below files/公司文档.
        assertTrue(new File(local, "files/公司文档/制度/考勤.txt").exists());
    }

    @Test
    public void uploadStoresTheFileOnTheServer() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "内容".getBytes("UTF-8"));
        List<Intent> sent = receive("iHN.chng.com.cn.socket_sendfileSuccess");
        SocketObj so = socketObj(ME);
        SocketUtil.sendFile(new SendFileInfo(file.getPath(), "img/chat", null, InfoType.img, so.getHost(),
                so.getPort(), 1, so), null);
        await(() -> sent.size() == 1);
        // The upload keeps the temporary file's own name under img/chat on the server.
        assertEquals("内容", new String(Files.readAllBytes(new File(serverDir, "img/chat/" + file.getName()).toPath()), "UTF-8"));
    }
}
