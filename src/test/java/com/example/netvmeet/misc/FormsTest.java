/*
 * Robolectric tests that drive three screens: the generic list forms, the network test screen and
 * the local HTTP proxy that a web page reaches through the gateway. The form test fakes a
 * user-picker result and types into a row's edit field, then reads the rows back from each
 * adapter. The network test taps buttons and polls the server's copy of a table and a text view
 * until the expected data turns up. The proxy test opens a page, which registers a local host in
 * MySocketServer.urlMap, then sends raw HTTP over a socket and checks the replies.
 */
package com.example.netvmeet.misc;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.ImageActivity3;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.commonView.CommonListActivity;
import com.example.netvmeet.commonView.ListViewEditActivity;
import com.example.netvmeet.sdp.MySocketServer;
import com.example.netvmeet.test.NetTestActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The generic forms, the network test screen and the local HTTP proxy. */
public class FormsTest extends MiscTestBase {

    @Test
    public void pickedUsersGoIntoTheTappedRowAndTypedTextIntoItsRow() {
        CommonListActivity form = Robolectric.buildActivity(CommonListActivity.class).setup().get();
        ListView list = form.findViewById(R.id.lv);
        // Clicking the view built for row 3 starts the user picker; the result must then land in
        // that row and no other.
        list.getAdapter().getView(3, null, list).performClick(); // 选人2
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(SelectUserActivity.class.getName(), pick.getComponent().getClassName());
        // Simulates the picker returning one MAC followed by a trailing comma in the "macs" extra.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("macs", "FF-00-00-00-00-02,"));
        assertEquals("FF-00-00-00-00-02,", ((Row) list.getAdapter().getItem(3)).getValue("value"));
        // Row 2 stays empty, which shows the picked value went only into the tapped row.
        assertEquals("", ((Row) list.getAdapter().getItem(2)).getValue("value"));

        ListViewEditActivity edit = Robolectric.buildActivity(ListViewEditActivity.class).setup().get();
        ListView rows = edit.findViewById(R.id.lv);
        ((EditText) rows.getAdapter().getView(4, null, rows).findViewById(R.id.common_singleEdit_edit)).setText("会议纪要");
        assertEquals("会议纪要", ((Row) rows.getAdapter().getItem(4)).getValue("value"));
        // The label column "cn" is left alone by the typing.
        assertEquals("主题4", ((Row) rows.getAdapter().getItem(4)).getValue("cn"));
    }

    @Test
    public void netTestScreenStoresARowAndShowsASearch() throws Exception {
        NetTestActivity test = Robolectric.buildActivity(NetTestActivity.class).setup().get();
        // The update runs in the background, so the test polls the server's table file rather than
        // checking at once.
        test.findViewById(R.id.task_updateById).performClick();
        // The trailing slash is kept because the directory path is joined to the set's file names.
        Tbl server = new Set("TEST", serverDir.getPath() + "/").getTable("datatest");
        await(() -> {
            server.load();
            return server.rowMap.containsKey("1489047313492");
        });
        assertEquals("00-3B-7E-41-C8-3F_1", server.rowMap.get("1489047313492").getValue("foodnoAndquantity"));
        test.findViewById(R.id.task_searchRows).performClick();
        TextView shown = test.findViewById(R.id.task_tv);
        // The search result shows up in the text view later, so it is polled rather than read
        // once.
        await(() -> shown.getText().toString().equals("CANTEEN∈canteenOrder∈"));
    }

    /** The page's requests to the local proxy go through the gateway to the web server and back. */
    @Test
    public void localProxyTunnelsHttpThroughTheGateway() throws Exception {
        Intent intent = new Intent(context(), ImageActivity3.class).putExtra("URL", "http://127.0.0.1:20060/");
        Robolectric.buildActivity(ImageActivity3.class, intent).setup();
        // The opened activity registers a single local host in urlMap; its key is sent as the Host
        // header.
        String local = MySocketServer.urlMap.keySet().iterator().next();
        String body = "Username=10001&Password=oa123";
        // Content-Length is body.length(), which matches the byte count only because the body is
        // plain ASCII.
        String reply = exchange("POST /names.nsf?Login HTTP/1.1\r\nHost: " + local + "\r\nUser-Agent: test\r\n"
                + "Content-Length: " + body.length() + "\r\n\r\n" + body);
        assertTrue(reply, reply.startsWith("HTTP/1.1 302 Found\r\n"));
        // the session cookie comes back readable by the page
        assertTrue(reply, reply.contains("Set-Cookie: DomAuthSessId="));
        assertFalse(reply, reply.contains("HttpOnly"));
        // A second request on a fresh socket returns the login page, matched by its Chinese text.
        assertTrue(exchange("GET / HTTP/1.1\r\nHost: " + local + "\r\nUser-Agent: test\r\n\r\n").contains("欢迎登录"));
    }

    /** One request to the proxy (as the page's WebView makes it); the whole reply. */
    private static String exchange(String request) throws Exception {
        Socket s = null;
        // Retries the connect every 50 ms for up to 10 s, because the proxy may not be listening
        // yet when the activity starts.
        for (long end = System.currentTimeMillis() + 10000; s == null; ) {
            try {
                s = new Socket("127.0.0.1", 20060);
            } catch (java.net.ConnectException e) {
                // Once the deadline has passed, the last ConnectException is rethrown.
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
            }
        }
        try {
            // With this timeout a proxy that never closes the connection makes the read throw
            // after 10 s instead of blocking forever.
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.flush();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[8192];
            // Reads until the proxy closes the stream, so the whole reply is returned, body
            // included.
            for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
            // Decoded as GB18030 so that Chinese page text can be compared as Java strings.
            return new String(got.toByteArray(), "GB18030");
        } finally {
            s.close();
        }
    }
}
