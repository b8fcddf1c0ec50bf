package com.example.netvmeet.web;

import android.os.Environment;
import android.view.View;

import com.dravevo.core.manager.LogManager;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.ui.TabFragment;
import com.example.netvmeet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkCookieManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's downloads: previews through the conversion server, plain downloads, the host's own listener. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends HuanengBrowser {
    private static final byte[] REPORT = "Quarterly report\n(draft) 2026".getBytes(StandardCharsets.UTF_8);

    private View firstTab;

    /** The page starts a download in its tab, as the tab's web view reports it. */
    private void download(String url, String disposition, String mimeType) {
        firstTab = top();
        page(firstTab).getDownloadListener().onDownloadStart(url, "Mozilla/5.0", disposition, mimeType, 0);
    }

    /** The document shown in the tab opened for the preview. */
    private String previewTab() throws Exception {
        String prefix = "http://" + System.getProperty("ihn.server") + ":8080/preview/";
        await(() -> top() != firstTab && webView(top()) != null && String.valueOf(page(top()).getLastLoadedUrl()).startsWith(prefix));
        try (InputStream in = new URL(page(top()).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void documentDownloadOpensItsConvertedPreviewInANewTab() throws Exception {
        openBrowser("http://oa.example/");
        String url = serve("/oa/report.txt", REPORT, "SID=42");
        new XWalkCookieManager().setCookie(url, "SID=42");

        download(url, "attachment; filename=report.txt", "text/plain");

        String pdf = previewTab();
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(Quarterly report) Tj") && pdf.contains("(\\(draft\\) 2026) Tj"));
    }

    /** The server's message reaches the user when it cannot convert (here: the page's server refuses it). */
    @Test
    public void failedConversionIsToldAndOpensNoTab() throws Exception {
        openBrowser("http://oa.example/");
        String url = serve("/oa/report.doc", REPORT, "SID=42");

        download(url, "attachment; filename=report.doc", "application/msword");

        await(() -> ShadowToast.showedToast("文件获取失败"));
        assertSame(firstTab, top());
    }

    /** Files that cannot be previewed are saved to the app's download folder, with the page's cookie. */
    @Test
    public void otherFilesAreSavedToTheDownloadFolder() throws Exception {
        openBrowser("http://oa.example/");
        String url = serve("/oa/data.zip", REPORT, "SID=42");
        new XWalkCookieManager().setCookie(url, "SID=42");

        download(url, "attachment; filename=data.zip", "application/zip");

        File saved = new File(browser.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "data.zip");
        await(() -> saved.exists() && saved.length() == REPORT.length);
        assertArrayEquals(REPORT, Files.readAllBytes(saved.toPath()));
        assertSame(firstTab, top());
    }

    /** A host's download listener takes every download over: no preview, no download of its own. */
    @Test
    public void hostDownloadListenerTakesOver() throws Exception {
        openBrowser("http://oa.example/");
        String url = serve("/oa/report.txt", REPORT, null);
        new XWalkCookieManager().setCookie(url, "SID=42");
        List<XDownloadModel> taken = new ArrayList<>();
        browser.mTabFragment.setEnterDownloadListener((u, model) -> taken.add(model));

        download(url, "attachment; filename=report.txt", "text/plain");

        assertEquals(1, taken.size());
        assertEquals("report.txt", taken.get(0).getFileName());
        assertEquals("SID=42", taken.get(0).getCookie());
        Thread.sleep(300);
        assertEquals(0, cookiesSeen.size());
        assertSame(firstTab, top());
    }

    /** JINGE (KingGrid) documents come in a container; the file inside is uploaded, its preview opened, the reply logged. */
    @Test
    public void kingGridDocumentIsUnpackedAndUploadedForPreview() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openBrowser("http://oa.example/");
        byte[] head = String.format("%-64s", " 0 4 " + REPORT.length + " ").getBytes(StandardCharsets.US_ASCII);
        byte[] container = new byte[head.length + 4 + REPORT.length];
        System.arraycopy(head, 0, container, 0, head.length);
        System.arraycopy("name".getBytes(StandardCharsets.US_ASCII), 0, container, head.length, 4);
        System.arraycopy(REPORT, 0, container, head.length + 4, REPORT.length);
        String url = serve("/oa/kinggrid", container, "SID=42");

        firstTab = top();
        browser.mTabFragment.onOpenDocumentFile("{\"extInfo\":\"JINGE\",\"downloadUrl\":\"" + url
                + "\",\"docName\":\"plan\",\"docType\":\".txt\",\"downloadHttpHeaders\":{\"cookie\":\"SID=42\"}}");

        assertTrue(previewTab().contains("(Quarterly report) Tj"));
        assertTrue(!new File(browser.getFilesDir(), "kingGridPath/plan.txt").exists());
        // the runtime's daily log keeps the conversion server's reply
        Field dir = LogManager.class.getDeclaredField("logDir");
        dir.setAccessible(true);
        File log = new File((String) dir.get(null), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".log");
        await(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("转换服务器返回"));
    }

    /** With a download-then-upload preview config, a page's POST download is fetched here (its form and cookie) and uploaded as multipart. */
    @Test
    public void postedDocumentIsFetchedHereAndUploadedForPreview() throws Exception {
        openBrowser("http://oa.example/");
        browser.mTabFragment = new TabFragment.Builder().setFilePreview(new FilePreviewConfig.Builder()
                .setDocConvertServer("http://" + System.getProperty("ihn.server") + ":8080/").setType(FilePreviewConfig.TYPE_MOBILE_DOWNLOAD_PREVIEW).build())
                .setUrl("http://oa.example/").setDefault2WebView(false).build();
        browser.getSupportFragmentManager().beginTransaction().replace(R.id.fl_browser_tab, browser.mTabFragment).commitNow();
        await(() -> webView(top()) != null);
        String url = serve("/oa/export", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = "POST".equals(exchange.getRequestMethod()) && form.contains("name=\"id\"") && form.contains("\r\n\r\n7\r\n")
                    && "SID=42".equals(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.sendResponseHeaders(ok ? 200 : 404, ok ? REPORT.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (ok) out.write(REPORT);
            }
        });

        firstTab = top();
        browser.mTabFragment.onOpenDocumentFile("{\"downloadUrl\":\"" + url + "\",\"docName\":\"report\",\"docType\":\".txt\","
                + "\"downloadType\":\"post\",\"downloadHttpParams\":[{\"key\":\"id\",\"value\":\"7\"}],\"downloadHttpHeaders\":{\"cookie\":\"SID=42\"}}");

        assertTrue(previewTab().contains("(Quarterly report) Tj"));
    }
}
