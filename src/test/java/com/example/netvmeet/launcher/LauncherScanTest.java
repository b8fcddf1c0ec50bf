/*
 * Robolectric tests of how the launcher routes a scanned code. scan opens the scanner through the
 * "+" menu and hands a result string back as the activity result. Listeners opened with device
 * stand for other client ids on the push channel and record each message that reaches them as
 * "sender|body" on a background thread; all their sockets are closed after each test. serverRow
 * queries the server for one row and waits for the answer, so server-side effects such as the
 * canteen stamp can be checked directly.
 */
package com.example.netvmeet.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.service.MyAppHepler;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.zxing.MipcaActivityCapture;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "+" menu of the main screen: the scanner's result, routed by its prefix. */
public class LauncherScanTest extends LauncherTestBase {
    /**
     * Sockets opened by device during one test. Closing them in close ends each reader thread
     * through its IOException.
     */
    private final List<Closeable> open = new ArrayList<>();

    @After
    public void close() throws IOException {
        for (Closeable c : open) c.close();
    }

    /** Scans: opens the scanner from the menu and hands its result back to the launcher. */
    static void scan(LauncherActivity launcher, String result) {
        // The scanner is only checked as started, never created. receiveResult delivers the result
        // extra as if it had finished with RESULT_OK.
        menu(launcher, "扫一扫");
        Intent scanner = started(launcher, MipcaActivityCapture.class);
        shadowOf(launcher).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // idle runs the launcher's result handling before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another device on the push channel under mac: collects "sender|body" of what reaches it. */
    private List<String> device(String mac) throws IOException {
        // The server host comes from the ihn.server system property, which must be set for these
        // tests to connect.
        Socket socket = new Socket(System.getProperty("ihn.server"), 30003);
        open.add(socket);
        // The header registers the socket with mac as its client id, with getUserStat as the info
        // type and mode 3.
        PkgHead h = new PkgHead();
        h.setMode((byte) 3);
        h.setInfoType(InfoType.getUserStat);
        h.setClientId(mac);
        h.setMac("00-00-00-00-00-00");
        socket.getOutputStream().write(h.toBytes());
        return collect(socket);
    }

    /**
     * Frames are a 32-byte header parsed by PkgHead, then exactly getBodyLength bytes of body, and
     * readFully blocks until each part has fully arrived. The list is synchronized because the
     * test thread reads it in await while this thread adds to it.
     */
    private static List<String> collect(Socket socket) {
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] b = new byte[32];
                    in.readFully(b);
                    PkgHead r = new PkgHead();
                    r.parse(b);
                    byte[] body = new byte[(int) r.getBodyLength()];
                    in.readFully(body);
                    // getUserStat frames are skipped so that only forwarded messages are recorded.
                    if (r.getInfoType() != InfoType.getUserStat)
                        got.add(r.getClientId() + "|" + new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        return got;
    }

    /**
     * The one-element arrays let the anonymous RowCallback hand its result to the test thread. The
     * row is returned exactly as the callback gave it, so null means the server has no such row,
     * which the refusal test relies on.
     */
    private Row serverRow(String query) throws Exception {
        final Row[] found = {null};
        final boolean[] done = {false};
        SocketUtil.requestData(new GetDataInfo(query, InfoType.SearchRows, PathType.unit,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj,
                new RowCallback() {
                    @Override
                    public void onResult(Row row) {
                        found[0] = row;
                        done[0] = true;
                    }
                }));
        // The wait ends on done, not on found, so a null answer still returns.
        await(() -> done[0]);
        return found[0];
    }

    /**
     * All five listeners are connected before any scan so that none can miss its message. Each
     * scan below exercises one prefix.
     */
    @Test
    public void eachScanResultRoutesByItsPrefix() throws Exception {
        LauncherActivity launcher = startLauncher();
        List<String> machine = device("1A-00-00-00-00-07");
        List<String> b = device("1B-00-00-00-00-05");
        List<String> c = device("1C-00-00-00-00-06");
        List<String> colleague = device("FF-00-00-00-00-02");
        List<String> other = device("FF-00-00-00-00-03");

        // SCMSET: the fourth field names the target machine, and the message reaching it carries
        // the current user's mac in that field instead.
        scan(launcher, "SCMSET∈DOG1∈1234∈1A-00-00-00-00-07");
        await(() -> machine.contains(ME + "|SCMSET∈DOG1∈1234∈" + ME));

        scan(launcher, "1B-00-00-00-00-05");
        // Worked example: with ME being FF-…, a 1B scan sends "mac@" + ME + "," + ME with FF-
        // replaced by 1B-; 1C does the same with 1C-.
        await(() -> b.contains(ME + "|mac@" + ME + "," + ME.replaceFirst("FF-", "1B-")));
        scan(launcher, "1C-00-00-00-00-06");
        await(() -> c.contains(ME + "|mac@" + ME + "," + ME.replaceFirst("FF-", "1C-")));
        scan(launcher, "FF-00-00-00-00-03");
        // A plain FF- mac receives only "mac@" and the current user's mac.
        await(() -> other.contains(ME + "|mac@" + ME));

        // IN_: sent to the pin 4711 (the message task always uses the data port; a pin is no
        // push address, so only the sender's answer shows it went)
        ShadowToast.reset();
        // reset comes first so that only this send's toast can satisfy the wait.
        scan(launcher, "IN_4711");
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // CANTEEN: the order is stamped on the server and sent to the employee who ordered
        scan(launcher, "CANTEEN∫canteenorder∫SCAN-O1");
        // The pushed order must carry a confirmtime field and name the ordering employee in recs.
        await(() -> colleague.stream().anyMatch(s -> s.startsWith(ME + "|CANTEEN∈canteenorder∈")
                && s.contains("confirmtime≈") && s.contains("recs≈FF-00-00-00-00-02")));
        // Reading the stored row back shows the stamp was saved on the server, not just pushed.
        assertFalse(serverRow("CANTEEN∈canteenorder∈rowid1≈SCAN-O1").getValue("confirmtime").isEmpty());

        // USER: a contact not cached here is fetched from the server and opened to be added
        scan(launcher, "USER∈FF-00-00-00-00-02");
        // Each poll of started consumes the queue, so the intent is kept in the array the moment
        // it is found.
        Intent[] detail = {null};
        await(() -> (detail[0] = started(launcher, XiangXiActivity.class)) != null);
        // The name comes from the server's row, because this contact was not cached locally.
        assertEquals("李四", new Row(detail[0].getStringExtra("rowStr")).getValue("name"));
        assertTrue(detail[0].getBooleanExtra("add", false));
    }

    @Test
    public void scanRefusesOrIgnoresWhatItMust() throws Exception {
        LauncherActivity launcher = startLauncher();
        // canteen: only canteenorder or goodsorder with a row id are stamped
        scan(launcher, "CANTEEN∫foodlist∫F001");
        scan(launcher, "CANTEEN∫canteenorder");
        // without a canteener row for this user: refused
        SocketUtil.sendMessage(new MessageObj(InfoType.delById, PathType.unit.value(), System.currentTimeMillis(), ME, null,
                "CANTEEN∈canteener∈" + ME, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
                MyApplication.socketObj), null);
        // Waiting until the lookup returns null makes sure the permission is gone before the stamp
        // is tried.
        await(() -> serverRow("CANTEEN∈canteener∈rowid1≈" + ME) == null);
        ShadowToast.reset();
        scan(launcher, "CANTEEN∫canteenorder∫SCAN-O1");
        await(() -> "无权限消单".equals(ShadowToast.getTextOfLatestToast()));
        // Empty confirmtime on both rows shows the refused and the ignored scans wrote nothing.
        assertEquals("", serverRow("CANTEEN∈canteenorder∈rowid1≈SCAN-O1").getValue("confirmtime"));
        assertEquals("", serverRow("CANTEEN∈foodlist∈rowid1≈F001").getValue("confirmtime"));

        // a user code without its key opens nothing
        scan(launcher, "USER∈");
        // scan has already idled the looper, so a null here means no detail screen was queued.
        assertNull(started(launcher, XiangXiActivity.class));
        // a contact cached here opens at once, not to be added
        Tbl users = MyApplication.baseSet.getTable("epuserlist");
        Row wang = new Row("rowid1≈FF-00-00-00-00-03∫name≈王五");
        users.addRow(wang);
        // Caching the row lets the scan's user lookup find it here without asking the server.
        MyAppHepler.cacheRows(users);
        scan(launcher, "USER∈FF-00-00-00-00-03");
        Intent detail = started(launcher, XiangXiActivity.class);
        // The intent carries the cached rowStr unchanged.
        assertEquals(wang.rowStr, detail.getStringExtra("rowStr"));
        // The default of true makes a missing add extra fail the check.
        assertFalse(detail.getBooleanExtra("add", true));
    }
}
