/*
 * Checks how getServiceRunnable turns the server's folder listings into a tree of Node, and how
 * CloudsTreeAdapter shows and updates the download states kept in the mydocdownload table. The
 * tests create files under the server's folder, run the runnable directly on the test thread, and
 * pass it a main-looper handler for its messages. text flattens a tree into a string, "name@level"
 * for a file and "name:level[children]" for a folder, so a whole tree is compared in one
 * assertion. file builds a top-level file Node for the adapter.
 */
package com.example.netvmeet.docs;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.clouds.adapter.CloudsTreeAdapter;
import com.example.netvmeet.clouds.thread.getServiceRunnable;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The documents tree's rules: its building from the server's listings, and the download states. */
public class DocsRulesTest extends DocsTestBase {

    @Test
    public void treeIsBuiltFromTheListings() throws Exception {
        // b.pdf is created before a.pdf, yet a.pdf is listed first, so the order does not follow
        // creation.
        serverPdf("DOCS/myDoc/b.pdf", 1);
        File a = serverPdf("DOCS/myDoc/a.pdf", 1);
        // Gives a.pdf a known time, which must come back as the node's fileTime.
        a.setLastModified(DateTool.toMillis("2026-12-01 08:30:00"));
        // A .vPdf folder next to a PDF holds its converted pages and is left out of the tree: the
        // expected string has no a.pdf.vPdf.
        new File(serverDir, "DOCS/myDoc/a.pdf.vPdf/imgs").mkdirs(); // its pages, converted earlier
        // An empty folder is still listed, with no children, as "empty:1[]".
        new File(serverDir, "DOCS/myDoc/empty").mkdirs();
        serverPdf("DOCS/myDoc/x/d.pdf", 1);
        serverPdf("DOCS/myDoc/x/y/c.pdf", 1);
        List<Node> nodes = new ArrayList<>();
        // run() is called directly, so the nodes are filled when it returns.
        new getServiceRunnable(new Handler(Looper.getMainLooper()), "DOCS/myDoc", nodes, PathType.prv.value()).run();
        // files first, then folders, each folder's sub-folders before its files; converted folders left out
        assertEquals("a.pdf@1 b.pdf@1 empty:1[] x:1[y:2[c.pdf@3] d.pdf@2]", text(nodes));
        assertEquals("2026-12-01 08:30:00", nodes.get(0).getFileTime());
        // Index 3 is x (after a.pdf, b.pdf and empty); its first child is y, and y holds c.pdf.
        // The uri is the full path from the listing's root.
        assertEquals("DOCS/myDoc/x/y/c.pdf", nodes.get(3).getChildren().get(0).getChildren().get(0).getUri());
    }

    @Test
    public void aTreeLoadThatCannotReachTheServerSaysSo() throws Exception {
        serverPdf("DOCS/myDoc/a.pdf", 1);
        // With the server stopped, the listing's connection fails.
        server.stop();
        new getServiceRunnable(new Handler(Looper.getMainLooper()), "DOCS/myDoc", new ArrayList<>(), PathType.prv.value()).run();
        // The toast is posted through the handler, so the looper must run before it shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常,请检查当前的网络连接", ShadowToast.getTextOfLatestToast());
    }

    private static String text(List<Node> nodes) {
        StringBuilder sb = new StringBuilder();
        for (Node n : nodes) {
            // A space separates siblings, but none goes before the first one.
            sb.append(sb.length() > 0 ? " " : "").append(n.getName()).append(n.isFile() ? "@" : ":").append(n.getLevel());
            if (!n.isFile()) {
                sb.append('[').append(text(n.getChildren())).append(']');
            }
        }
        return sb.toString();
    }

    private static Node file(String uri, String time) {
        Node n = new Node();
        n.setFile(true);
        n.setUri(uri);
        // The name is the part after the last '/', or the whole uri when there is none.
        n.setName(uri.substring(uri.lastIndexOf('/') + 1));
        n.setFileTime(time);
        n.setLevel(1);
        return n;
    }

    @Test
    public void downloadStatesFollowTheServerCopy() throws Exception {
        startPushService();
        Tbl states = MyApplication.docSet.getTable("mydocdownload");
        Row fetched = new Row();
        fetched.setValue("rowid1", "DOCS/myDoc/b.pdf");
        fetched.setValue("downloadstate", "3");
        // Older than the node's time of 2026-12-02, so the server copy counts as changed.
        fetched.setValue("fileTime", "2026-11-30 08:00:00");
        states.addRow(fetched);
        // A converted page of b.pdf; a new fetch must remove the whole .vPdf folder, as checked
        // below.
        File pages = new File(MyApplication.userDataDir + "DOCS/myDoc/b.pdf.vPdf/imgs/1.png");
        pages.getParentFile().mkdirs();
        pages.createNewFile();
        ListView list = new ListView(context());
        CloudsTreeAdapter adapter = new CloudsTreeAdapter(list, context(), Arrays.asList(
                file("DOCS/myDoc/a.pdf", "2026-12-01 08:00:00"), file("DOCS/myDoc/b.pdf", "2026-12-02 08:00:00")));
        // a new document is to be fetched; a fetched one whose server copy changed is fetched anew
        assertEquals(R.drawable.doc_download_load, loadIcon(adapter, list, 0));
        assertEquals("1", state(states, "DOCS/myDoc/a.pdf"));
        assertEquals(R.drawable.doc_download_load, loadIcon(adapter, list, 1));
        assertEquals("1", state(states, "DOCS/myDoc/b.pdf"));
        // The stored time is moved to the server's, so the next comparison starts from the new
        // copy.
        assertEquals("2026-12-02 08:00:00", states.rowMap.get("DOCS/myDoc/b.pdf").getValue("fileTime"));
        assertFalse(new File(MyApplication.userDataDir + "DOCS/myDoc/b.pdf.vPdf").exists());
        // a fetched one is shown plain; the service marks one updated on the server
        states.rowMap.get("DOCS/myDoc/b.pdf").setValue("downloadstate", "3");
        assertEquals(0, loadIcon(adapter, list, 1));
        // The broadcast names b.pdf's .vPdf folder, which moves b.pdf to state 4 and shows the
        // update icon.
        context().sendBroadcast(new Intent("iHN.chng.com.cn.socket_updateFileDir").putExtra("dirName", "DOCS/myDoc/b.pdf.vPdf"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", state(states, "DOCS/myDoc/b.pdf"));
        assertEquals(R.drawable.doc_download_update, loadIcon(adapter, list, 1));
    }

    /** The state icon of the row (0 when hidden). */
    private static int loadIcon(CloudsTreeAdapter adapter, ListView list, int position) {
        ImageView icon = adapter.getView(position, null, list).findViewById(R.id.iv_load);
        // Returns the drawable's resource id through its shadow, or 0 when the icon is not
        // visible.
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }
}
