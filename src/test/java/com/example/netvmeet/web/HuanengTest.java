/*
 * Robolectric tests of the huaneng object the browser gives its pages, and of the settings button.
 * Each test opens the browser with openBrowser, serves the attachment through serve when one is
 * fetched, and calls fujian by reflection as a page would. It then reads the next activity the
 * browser started and the MyApplication cache that viewer reads. cookiesSeen gains one entry per
 * request a served path receives, so its size shows how many times a file was actually fetched.
 */
package com.example.netvmeet.web;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.dravevo.core.model.XCloudJsModel;
import com.example.netvmeet.R;
import com.example.netvmeet.dravevo.AttachFilActivity;
import com.example.netvmeet.dravevo.AttachImageviewActivity;
import com.example.netvmeet.dravevo.BrowserSettingActivity;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "huaneng" object the browser gives its pages: attachments and the settings button. */
@RunWith(RobolectricTestRunner.class)
public class HuanengTest extends HuanengBrowser {

    /** Calls huaneng.fujian as a page would. */
    private void fujian(String type, String dbName, String fileName, String filename, String cookie) throws Exception {
        // Every model named huaneng gets the call; if none is registered nothing is invoked and
        // nextActivity below waits without result.
        for (XCloudJsModel model : browser.mTabFragment.getXCloudJsModels()) {
            if ("huaneng".equals(model.getObjName())) {
                // setAccessible lets invoke succeed even when the object's class itself is not
                // public.
                Method m = model.getObject().getClass().getMethod("fujian", String.class, String.class, String.class, String.class, String.class);
                m.setAccessible(true);
                m.invoke(model.getObject(), type, dbName, fileName, filename, cookie);
            }
        }
    }

    private Intent nextActivity() throws Exception {
        ShadowActivity shadow = shadowOf(browser);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so each call yields the next launch; the
        // one-element array carries it out of the lambda.
        await(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void erpAttachmentIsFetchedWithThePageCookieAndShown() throws Exception {
        openBrowser("http://erp.example/");
        byte[] pdf = "%PDF-1.4 erp".getBytes(StandardCharsets.UTF_8);
        String url = serve("/erp/att1", pdf, "JSESSIONID=e1");

        // Arguments follow fujian's order type, dbName, fileName, filename, cookie: for ERP the
        // file's URL travels as dbName and att1 as filename.
        fujian("ERP", url, "invoice.pdf", "att1", "JSESSIONID=e1");

        Intent shown = nextActivity();
        assertEquals(AttachImageActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("ERP", shown.getStringExtra("type"));
        // A PDF is shown unconverted: the bytes under the viewer's fileName key equal those
        // served.
        assertArrayEquals(pdf, MyApplication.logoCache.get(shown.getStringExtra("fileName")));
    }

    /** Office documents go through the conversion port and are shown as PDF. */
    @Test
    public void erpOfficeDocumentIsShownConvertedToPdf() throws Exception {
        openBrowser("http://erp.example/");
        String url = serve("/erp/att2", "Budget 2026".getBytes(StandardCharsets.UTF_8), "JSESSIONID=e1");

        // A .doc name sends the file through conversion; the check below looks for the served text
        // drawn with the PDF Tj operator.
        fujian("ERP", url, "budget.doc", "att2", "JSESSIONID=e1");

        Intent shown = nextActivity();
        assertEquals(AttachImageActivity.class.getName(), shown.getComponent().getClassName());
        String pdf = new String(MyApplication.logoCache.get(shown.getStringExtra("fileName")), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(Budget 2026) Tj"));
    }

    /** A mail attachment is fetched once, kept under the key the viewer reads, and shown from there after. */
    @Test
    public void emailAttachmentIsCachedUnderTheViewersKey() throws Exception {
        // The static cache is cleared so the lookups below see only this test's entries.
        MyApplication.iconCache.clear();
        openBrowser("http://mail.example/");
        byte[] body = "%PDF-1.4 mail".getBytes(StandardCharsets.UTF_8);
        String db = serve("/mail/db.nsf/0/doc7/$file/memo.txt", body, null).replace("/0/doc7/$file/memo.txt", "");

        fujian("Email", db, "doc7", "memo.txt", "");
        Intent first = nextActivity();
        // The second identical call has to be answered from the cache: cookiesSeen counts a single
        // request for both.
        fujian("Email", db, "doc7", "memo.txt", "");
        Intent second = nextActivity();

        assertEquals(1, cookiesSeen.size());
        for (Intent shown : Arrays.asList(first, second)) {
            assertEquals(AttachImageActivity.class.getName(), shown.getComponent().getClassName());
            assertArrayEquals(body, MyApplication.iconCache.get(shown.getStringExtra("dbName") + shown.getStringExtra("fileName")));
        }
    }

    /** A converted mail document is kept and shown under the viewer's key (document id + name), and reused. */
    @Test
    public void convertedMailDocumentIsShownUnderTheViewersKey() throws Exception {
        MyApplication.iconCache.clear();
        openBrowser("http://mail.example/");
        String db = serve("/mail/db.nsf/0/doc8/$file/plan.doc", "Plan 2027".getBytes(StandardCharsets.UTF_8), null)
                .replace("/0/doc8/$file/plan.doc", "");

        fujian("Email", db, "doc8", "plan.doc", "");
        Intent first = nextActivity();
        fujian("Email", db, "doc8", "plan.doc", "");
        Intent second = nextActivity();

        assertEquals(1, cookiesSeen.size());
        for (Intent shown : Arrays.asList(first, second)) {
            // For mail the dbName extra is the document id, so the converted PDF sits under doc8
            // plus the file name.
            assertEquals("doc8", shown.getStringExtra("dbName"));
            String pdf = new String(MyApplication.iconCache.get(shown.getStringExtra("dbName") + shown.getStringExtra("fileName")), StandardCharsets.ISO_8859_1);
            assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(Plan 2027) Tj"));
        }
    }

    /** An OA page's picture is fetched into the cache the image viewer reads for SPOA, and shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oaPictureIsFetchedAndShown() throws Exception {
        MyApplication.thumbCache.clear();
        // Image bytes for the server to return; the NATIVE graphics mode lets the viewer decode
        // them into a real bitmap.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);
        String oa = serve("/spoa/", png, null);
        // The trailing slash is cut so the browser opens .../spoa, the OA address the picture is
        // then fetched from.
        openBrowser(oa.substring(0, oa.length() - 1));

        fujian("OA", "db.nsf", "doc9", "photo.png", "");
        Intent shown = nextActivity();
        assertEquals(AttachImageviewActivity.class.getName(), shown.getComponent().getClassName());
        AttachImageviewActivity viewer = Robolectric.buildActivity(AttachImageviewActivity.class, shown).setup().get();
        // A non-null bitmap shows the viewer found the picture in the cache it reads.
        assertNotNull(((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.attach_imgview)).getDrawable()).getBitmap());
    }

    /** Archives cannot be shown: the page gets the "cannot open" screen, nothing is fetched. */
    @Test
    public void archiveOpensTheCannotShowScreen() throws Exception {
        openBrowser("http://oa.example/");
        // The .zip name alone routes to AttachFilActivity, before any fetch.
        fujian("OA", "db.nsf", "doc1", "plans.zip", "");
        assertEquals(AttachFilActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(0, cookiesSeen.size());
    }

    @Test
    public void settingButtonOpensBrowserSettings() throws Exception {
        openBrowser("http://oa.example/");
        browser.findViewById(R.id.iv_setting).performClick();
        Intent shown = nextActivity();
        assertEquals(BrowserSettingActivity.class.getName(), shown.getComponent().getClassName());
        // The settings screen receives type OA and is then built from that intent to show it
        // starts with it.
        assertEquals("OA", shown.getStringExtra("type"));
        assertNotNull(org.robolectric.Robolectric.buildActivity(BrowserSettingActivity.class, shown).setup().get());
    }
}
