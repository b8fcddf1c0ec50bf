package com.example.netvmeet.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.netvmeet.R;
import com.example.netvmeet.FentaraSDK.AndroidConJs;
import com.example.netvmeet.FentaraSDK.FentaraWebActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.OAWebActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 app screen: the page asks the app for things through fentara://<action>?...&callbackId=. */
@RunWith(RobolectricTestRunner.class)
public class FentaraTest extends HuanengBrowser {
    /**
     * Set by open and replaced on each call; every helper below reads them, so a test must call
     * open first.
     */
    private FentaraWebActivity screen;
    private WebView web;

    private void open() {
        Intent intent = new Intent(context(), FentaraWebActivity.class).putExtra("Url", "http://h5.example/app/index.html");
        // setup drives the activity through create, start and resume, so the page load has already
        // been issued when the assertion below runs.
        screen = Robolectric.buildActivity(FentaraWebActivity.class, intent).setup().get();
        web = screen.findViewById(R.id.attach_web);
        assertEquals("http://h5.example/app/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The page navigates to url; true when the app took it over. */
    private boolean ask(String url) {
        // The client's return value decides the outcome: true means the screen handled the URL
        // itself, false lets the WebView load it as an ordinary page.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * Each call removes the intent it returns, so successive calls see successive launches, and
     * null means nothing more was started for a result.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void scanResultGoesBackToThePage() throws Exception {
        open();
        assertTrue(ask("fentara://appscan?type=qr&callbackId=cb7"));
        ShadowActivity.IntentForResult scan = started();
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

        // receiveResult matches scan.intent to the request code the screen used, so the reply
        // reaches the screen as the scanner's would; the text holds an apostrophe and double
        // quotes to test escaping.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "it's \"A-1\""));

        // Traced: the text it's "A-1" comes back as receiveScanMes("it's \"A-1\"","cb7"), both
        // arguments in double quotes, the inner double quotes backslash-escaped and the apostrophe
        // left as is.
        assertEquals("receiveScanMes(\"it's \\\"A-1\\\"\",\"cb7\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** A page asks for the user before any OA session is kept: it gets the employee number and no session. */
    @Test
    public void userInfoBeforeAnySession() throws Exception {
        open();
        AndroidConJs js = (AndroidConJs) shadowOf(web).getJavascriptInterface("AndroidTJs");
        // The expected value is the employee number followed by a comma with nothing after it, the
        // empty second part standing for the missing session.
        assertEquals(MyApplication.employeeNo + ",", js.getUserInfo());
    }

    /** A picture from the album or the camera goes back through showImgTwo with the callback id. */
    @Test
    public void photosGoBackThroughShowImgTwo() throws Exception {
        open();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 bitmap of four colours compressed to PNG gives real image bytes for both the album
        // and the camera path; PNG is lossless, so the quality argument has no effect.
        Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);

        assertTrue(ask("fentara://appphotoalbum?n=1&callbackId=album1"));
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/5");
        // The shadow content resolver hands these bytes to whoever opens the Uri, which is how the
        // screen reads the picked photo.
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Only the shape of the call is checked: a single-quoted first argument and the callback
        // id in double quotes; the image payload in between is not compared.
        assertTrue(js, js.startsWith("showImgTwo('") && js.endsWith("',\"album1\")"));

        assertTrue(ask("fentara://appcamera?n=1&callbackId=cam2"));
        ShadowActivity.IntentForResult take = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        // The camera result below carries no Intent, so the picture the screen reports has to come
        // from this file in external storage, written before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "text.jpg"))) {
            out.write(png.toByteArray());
        }
        shadowOf(screen).receiveResult(take.intent, Activity.RESULT_OK, null);
        js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("showImgTwo('") && js.endsWith("',\"cam2\")"));
    }

    /** download opens the document viewer, which fetches the file with the page's cookie and shows it. */
    @Test
    public void downloadOpensTheFetchedDocument() throws Exception {
        open();
        byte[] pdf = "%PDF-1.4 notice".getBytes(StandardCharsets.UTF_8);
        // The server answers 404 unless the request carries exactly Cookie: SID=9, so the download
        // only succeeds if the screen forwards the cookie parameter.
        String url = serve("/h5/files/notice.pdf", pdf, "SID=9");

        // The filename parameter also names the file the viewer saves below.
        assertTrue(ask("fentara://download?url=" + url + "&cookie=SID=9&filename=notice.pdf"));
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(OAWebActivity.class.getName(), viewer.getComponent().getClassName());

        OAWebActivity oa = Robolectric.buildActivity(OAWebActivity.class, viewer).setup().get();
        WebView oaWeb = oa.findViewById(R.id.webView);
        File saved = new File(oa.getCacheDir(), "notice.pdf");
        // The viewer loads the bundled pdf.js page with file= the saved path, for example
        // viewer.html?file=<cacheDir>/notice.pdf; waiting for that URL also waits for the
        // background fetch.
        await(() -> ("file:///android_asset/pdfjs/web/viewer.html?file=" + saved).equals(shadowOf(oaWeb).getLastLoadedUrl()));
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
    }

    /** A document from the docs server is converted, kept and shown under the viewer's key (document id + name). */
    @Test
    public void convertedDocumentIsShownUnderTheViewersKey() throws Exception {
        // The cache is static, so it is cleared to keep entries from earlier tests out of the
        // lookup below.
        MyApplication.previewCache.clear();
        open();
        // The server context matches on the path only, so the appended ?a=1&db=D1 reaches the same
        // handler while giving the screen its db value.
        String url = serve("/docs.example/get", "Minutes 2027".getBytes(StandardCharsets.UTF_8), null) + "?a=1&db=D1";

        // The download arrives through the WebView's DownloadListener with a Content-Disposition
        // naming minutes.doc and a Word mime type, which sends it through conversion.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "Mozilla/5.0", "attachment; filename=minutes.doc", "application/msword", 0);

        Intent[] shown = new Intent[1];
        await(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) shown[0] = next; // not the start's permission request
            return shown[0] != null;
        });
        assertEquals(AttachImageActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals("D1", shown[0].getStringExtra("dbName"));
        // The viewer reads the cache under dbName followed by fileName, here D1 plus the name the
        // screen chose; ISO-8859-1 maps each byte to one char so the binary PDF survives as a
        // string.
        String pdf = new String(MyApplication.previewCache.get(shown[0].getStringExtra("dbName") + shown[0].getStringExtra("fileName")), StandardCharsets.ISO_8859_1);
        // "(Minutes 2027) Tj" is the PDF text-show operator drawing the served text, which shows
        // the document was converted rather than copied.
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(Minutes 2027) Tj"));
    }

    /** A docs-server file whose header names no file, and a download link without a cookie: the page stays. */
    @Test
    public void downloadsThatNameNoFileLeaveThePage() throws Exception {
        open();
        // The disposition is bare "attachment" with no filename, and the next request has no
        // cookie parameter; neither may open a viewer.
        shadowOf(web).getDownloadListener().onDownloadStart("http://docs.example/get?a=1&db=D1", "Mozilla/5.0", "attachment", "application/msword", 0);
        assertTrue(ask("fentara://download?url=http://h5.example/files/a.pdf&filename=a.pdf"));
        // Draining the whole queue checks every launch, so any intent with a component fails the
        // test.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; )
            assertEquals(null, next.getComponent()); // only the start's permission request
    }

    /** A page's video goes full screen in place of the page, and back. */
    @Test
    public void videoGoesFullScreenAndBack() throws Exception {
        open();
        View video = new View(screen);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onShowCustomView(video, () -> { });
        assertTrue(video.getParent() != null);
        assertEquals(View.GONE, web.getVisibility());
        chrome.onHideCustomView();
        assertEquals(null, video.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void userListOpensTheUserChooserAndOtherLinksStayInThePage() throws Exception {
        open();
        assertTrue(ask("fentara://getuserlist?n=1&callbackId=u1"));
        assertEquals(SelectUserActivity.class.getName(), started().intent.getComponent().getClassName());
        // An ordinary http link returns false, so the WebView keeps loading it in the page.
        assertTrue(!ask("http://h5.example/app/next.html"));
    }

    /** Back on a page the app marked home (homeadd) closes the screen; on another page without history it goes to the launcher. */
    @Test
    public void backOnTheHomePageClosesTheScreen() throws Exception {
        open();
        assertTrue(ask("fentara://homeadd?url=http://h5.example/app/home.html"));
        // onPageFinished tells the screen which page is current; other.html is not the page marked
        // home.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://h5.example/app/other.html");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(launcherStarted());

        // open builds a fresh activity, so the second half starts from a screen with no home page
        // set.
        open();
        assertTrue(ask("fentara://homeadd?url=http://h5.example/app/home.html"));
        // The finished page carries a query string, yet back still closes the screen, so ?tab=1
        // does not defeat the home match.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://h5.example/app/home.html?tab=1");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertTrue(!launcherStarted());
    }

    private boolean launcherStarted() {
        // Drains started activities until the launcher turns up, skipping intents without a
        // component; what it reads is consumed, so a later call sees only later launches.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(LauncherActivity.class.getName())) return true;
        return false;
    }
}
