/*
 * Exercises the browser's tab handling through helpers inherited from BrowserBehindLicence: each
 * test writes device files, logs in, opens a URL and then inspects the top tab's page,
 * Robolectric's shadow of the web view. The tests cover five things: a URL matched by an adapter
 * manifest is wrapped in the engine page, resource requests are answered through the tab's web
 * view client, pages are opened in PC mode on a tab stack, an unknown app shows the error panel,
 * and a web app is fetched as a zip. intercept and body are the only helpers defined here, and
 * they are used together: intercept produces the answer and body reads it back as text.
 */
package com.example.netvmeet.web;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravevo.core.manager.XCloud2Map;
import com.dravevo.core.model.UniversalWebAppInfo;
import com.example.netvmeet.R;
import com.fentara.netsocket.Tool;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The browser's tabs: which app a URL opens, the files served to it, the tab stack. */
public class TabTest extends BrowserBehindLicence {
    /** An adapter as the manager ships it: its pages match adapter_urls; images are not loaded. */
    private static final String MANIFEST = "{\"scope\":\"oa\",\"name\":\"OA\",\"start_url\":\"http://oa.example/portal\","
            + "\"runtime_version\":\"1.0\",\"adapter_urls\":[{\"title\":\"portal\",\"url\":\"adapter://oa/portal\","
            + "\"matcher\":[\"http://oa\\\\.example/portal.*\"]}],"
            + "\"options\":{\"resource_intercept\":{\"type\":[\"image\"],\"ignore\":[\".*/logo\\\\.svg\"]}}}";

    @Test
    public void adapterUrlsOpenTheirAppOtherUrlsThePage() throws Exception {
        file("web/xcloud2json/oa/manifest.json", MANIFEST);
        loggedIn();
        open("http://oa.example/portal?id=7");
        String engine = page(top()).getLastLoadedUrl();
        // The 1.0 in the engine path is the manifest's runtime_version.
        assertTrue(engine, engine.startsWith("http://oa.example/engine/1.0/app.html?"));
        // targetURL is Uri.encode of the whole opened URL, so ?id=7 reaches the engine escaped
        // instead of being read as part of the engine URL's own query.
        assertTrue(engine, engine.contains("&modelURL=xcloud2json/oa/portal&targetURL=" + Uri.encode("http://oa.example/portal?id=7")));
        // The engine page asks yspUser which adapter model to run.
        Object yspUser = page(top()).getJavascriptInterface("yspUser");
        // getModel is reached by reflection because the interface object is known here only as
        // Object; the JSON string it returns must name the same modelURL as the engine URL.
        JSONObject model = new JSONObject((String) yspUser.getClass().getMethod("getModel").invoke(yspUser));
        assertEquals("xcloud2json/oa/portal", model.getString("modelURL"));

        // No matcher covers this host, so the URL loads as it is, with no engine page around it.
        open("http://other.example/news");
        assertEquals("http://other.example/news", page(top()).getLastLoadedUrl());
    }

    @Test
    public void engineAndAdapterFilesAreServedFromTheDevice() throws Exception {
        file("web/xcloud2json/oa/manifest.json", MANIFEST);
        file("web/xcloud2json/oa/portal.js", "portal();");
        // The engine folder sits beside web/ on the device; the requests below map onto both
        // folders.
        file("engine/1.0/app.html", "<html>engine</html>");
        file("secret.txt", "secret");
        loggedIn();
        open("http://oa.example/portal");
        // The query ?ua=x is dropped before the lookup, so the file engine/1.0/app.html answers.
        assertEquals("<html>engine</html>", body(intercept("http://oa.example/engine/1.0/app.html?ua=x")));
        // A path under engine/1.0/ that names xcloud2json/... is served from web/xcloud2json/...,
        // where the adapter's script was written.
        assertEquals("portal();", body(intercept("http://oa.example/engine/1.0/xcloud2json/oa/portal.js")));
        // Nothing outside the engine folder, however the path is written.
        assertNull(intercept("http://oa.example/engine/1.0/../../secret.txt"));
        // Images are blocked (an empty answer) but for the ignore list; other requests go to the net.
        assertEquals("", body(intercept("http://oa.example/img/photo.svg")));
        assertNull(intercept("http://oa.example/img/logo.svg"));
        // JSON is not among the intercepted types, so null sends it to the network.
        assertNull(intercept("http://oa.example/api/list.json"));
    }

    @Test
    public void openInPcStacksATabThatRefreshAndBackWorkOn() throws Exception {
        loggedIn();
        open("http://other.example/news");
        View first = top();
        // openPCPage pushes a second tab over the first, hides the first as INVISIBLE and loads
        // the same URL with _ysp_forcepc=1 added.
        browser.mTabFragment.openPCPage();
        assertEquals(2, tabs().getChildCount());
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals("http://other.example/news?_ysp_forcepc=1", page(top()).getLastLoadedUrl());
        // The browser's refresh reloads the tab on top only.
        browser.findViewById(R.id.iv_refresh).performClick();
        assertEquals(1, page(top()).getReloadInvocations());
        assertEquals(0, page(first).getReloadInvocations());
        // Back goes back in the page while it has history, then closes the tab, then the browser.
        page(top()).pushEntryToHistory("http://other.example/news?_ysp_forcepc=1");
        page(top()).pushEntryToHistory("http://other.example/news2");
        browser.onBackPressed();
        assertEquals(1, page(top()).getGoBackInvocations());
        assertEquals(2, tabs().getChildCount());
        // Forward goes forward in the page on top, and back again.
        browser.mTabFragment.forward();
        assertEquals(1, page(top()).getGoForwardInvocations());
        browser.onBackPressed();
        assertEquals(2, page(top()).getGoBackInvocations());
        // The shadow history is back at its first entry, so this press closes the top tab and
        // shows the first one again.
        browser.onBackPressed();
        assertEquals(1, tabs().getChildCount());
        assertEquals(View.VISIBLE, first.getVisibility());
        // The first tab has no pushed history and is the last tab left, so back finishes the
        // activity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void anAppNotOnTheDeviceShowsTheErrorPanel() throws Exception {
        loggedIn();
        // No manifest exists on the device for this name.
        open("enterplorer://nosuch");
        assertEquals(View.VISIBLE, error(top()).getVisibility());
        assertEquals("适配包不存在", ((TextView) top().findViewById(R.id.tv_error_msg)).getText().toString());
        // The link that opens the page in PC mode is hidden for this error.
        assertEquals(View.GONE, top().findViewById(R.id.tv_open_pc_page).getVisibility());
        // Reload hides the panel at once; it comes back only when the load fails again, which
        // happens on the main looper, hence the await.
        top().findViewById(R.id.tv_reload_tab_item).performClick();
        assertEquals(View.INVISIBLE, error(top()).getVisibility());
        await(() -> error(top()).getVisibility() == View.VISIBLE);
        // Closing the only tab finishes the browser.
        top().findViewById(R.id.tv_close_tab_item).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aWebAppIsFetchedFromTheManagerUnpackedAndOpened() throws Exception {
        // The zip goes into the server's data folder under manager/uwa/; the test expects the
        // server to publish it as /uwa/demo-1.0.zip on port 10001.
        File zip = new File(serverDir, "manager/uwa/demo-1.0.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>demo</html>".getBytes(StandardCharsets.UTF_8));
        }
        loggedIn();
        // This list tells the browser where demo-1.0.zip can be fetched; the open below names the
        // app only by that file name.
        XCloud2Map.getInstance().getConfigInfo().setUniversalWebApps(Collections.singletonList(new UniversalWebAppInfo(
                "http://" + Tool.host("203.0.113.20") + ":10001/uwa/demo-1.0.zip", "demo", "1.0")));
        open("enterplorer://universal.web.app/demo-1.0.zip");
        // The archive unpacks into files/uwa/demo-1.0.zip/, a folder named after the zip, and the
        // tab loads its index.html through a file URL.
        File index = new File(context().getFilesDir(), "uwa/demo-1.0.zip/index.html");
        assertEquals("file://" + index.getPath(), page(top()).getLastLoadedUrl());
        assertEquals("<html>demo</html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
    }

    /** What the tab's resource client answers the web view for url (null: load it from the net). */
    private WebResourceResponse intercept(String url) {
        WebView web = webView(top());
        // Each call builds a fresh GET request for a sub-resource with no headers; only the URL
        // changes between calls.
        return page(top()).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private static String body(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            // Reads byte by byte until read returns -1; a null response, as intercept gives for
            // network requests, would throw NullPointerException here.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        // An empty stream decodes to "", which is how a blocked image is recognised above.
        return out.toString("UTF-8");
    }
}
