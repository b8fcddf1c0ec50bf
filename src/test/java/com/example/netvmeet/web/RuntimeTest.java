/*
 * Tests of the runtime services around a browsed page, driven through the XCloud2Map singleton. A
 * test writes fixture files, as zips in serverDir or a manifest in the app's files, then
 * initialises the runtime with a ConfigInfo or logs in, and opens a page. It then checks what the
 * page loaded, what was unpacked, what the yspUser JavaScript interface returns, or what reached
 * the manager. forgetSettings resets the singleton after each test because it outlives the test.
 */
package com.example.netvmeet.web;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dravevo.core.common.Callback;
import com.dravevo.core.manager.XCloud2Map;
import com.dravevo.core.model.AdapterInfo;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.ConfigInfo;
import com.dravevo.core.utils.YspLogUtils;
import com.example.netvmeet.R;
import com.example.netvmeet.dravevo.BrowserActivity;
import com.fentara.netsocket.Tool;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The runtime's services around a page: engine and adapter downloads, form auto-fill, log upload. */
public class RuntimeTest extends BrowserBehindLicence {
    private static final String MANIFEST = "{\"scope\":\"oa\",\"name\":\"OA\",\"runtime_version\":\"1.0\",\"adapter_urls\":"
            + "[{\"url\":\"adapter://oa/portal\",\"matcher\":[\"http://oa\\\\.example/portal.*\"]}]}";
    private static final String MANAGER = "http://" + Tool.host("203.0.113.20") + ":10001/";

    /** A host that fills the OA portal's login form with its user's account. */
    public static class AutoFillBrowser extends BrowserActivity {
        @Override
        public AutoLoginModel getAutoLoginModel(String url) {
            // Only portal URLs get an account; any other URL gets null, which the news-page checks
            // rely on. Arguments are user name, password, then the XPaths of the user field,
            // password field and submit button.
            return url.startsWith("http://oa.example/portal") ? new AutoLoginModel("zhang", "secret", "//input[@id='u']", "//input[@id='p']", "//button") : null;
        }
    }

    /** A login with server manifests leaves the runtime fetching adapters; the next test's process starts without. */
    @After
    public void forgetSettings() throws Exception {
        // The field is private, so it is reset by reflection on the singleton instance.
        Field fromNet = XCloud2Map.class.getDeclaredField("shouldLoadAdapterFromNet");
        fromNet.setAccessible(true);
        fromNet.set(XCloud2Map.getInstance(), false);
    }

    private static void zip(File file, String... namesAndTexts) throws IOException {
        // Creates missing parent folders; arguments alternate entry name and text, so an odd count
        // fails at namesAndTexts[i + 1].
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private Object yspUser(String method, String arg) throws Exception {
        // Calls a one-String method on the top page's yspUser interface by reflection, as page
        // script would.
        Object yspUser = page(top()).getJavascriptInterface("yspUser");
        return yspUser.getClass().getMethod(method, String.class).invoke(yspUser, arg);
    }

    @Test
    public void engineAndAdapterAreFetchedFromTheManagerBeforeTheAppOpens() throws Exception {
        // The paths line up with the config: runtime/1.0.zip with runtime_version 1.0, and
        // adapters/oa with the adapter URL MANAGER + "adapters/oa".
        zip(new File(serverDir, "manager/runtime/1.0.zip"), "app.html", "<html>engine</html>");
        zip(new File(serverDir, "manager/adapters/oa"), "manifest.json", MANIFEST, "portal.js", "portal();");
        // As a login with the manager's manifests leaves it (private deployment: engines from the manager).
        ConfigInfo config = new ConfigInfo("5c1a0e7d2f", "token", "device", MANAGER, null, MANAGER);
        config.setUseManager(true);
        config.getAdapterInfos().add(new AdapterInfo(MANAGER + "adapters/oa", "oa-app", "3"));
        // The manifest array handed to init is what marks oa.example/portal as an adapter page.
        XCloud2Map.getInstance().init(config, 10, context().getFilesDir().getPath(), new JSONArray("[" + MANIFEST + "]"));

        open("http://oa.example/portal?id=7");

        // The error text is the assertion's message, so a failure shows why the error view
        // appeared.
        assertNotEquals(((TextView) top().findViewById(R.id.tv_error_msg)).getText().toString(), View.VISIBLE, error(top()).getVisibility());
        // Instead of the portal itself, the page loads the engine's app.html under the page's host
        // and the runtime version.
        assertTrue(page(top()).getLastLoadedUrl().startsWith("http://oa.example/engine/1.0/app.html?"));
        assertEquals("<html>engine</html>", read(new File(context().getFilesDir(), "engine/1.0/app.html")));
        assertEquals("portal();", read(new File(context().getFilesDir(), "web/xcloud2json/oa/portal.js")));
    }

    @Test
    public void loginFormOfTheAdapterPageIsFilledWithTheHostsAccount() throws Exception {
        // The manifest is written locally, so this test needs no manager download.
        file("web/xcloud2json/oa/manifest.json", MANIFEST);
        loggedIn();
        open(AutoFillBrowser.class, "http://oa.example/portal?id=7");
        assertTrue(page(top()).getLastLoadedUrl().endsWith("&hasAutoLogin=true"));
        assertEquals("zhang", yspUser("getUsername", "http://oa.example/portal?id=7"));
        assertEquals("secret", yspUser("getPassword", "http://oa.example/portal?id=7"));
        assertEquals("//input[@id='p']", yspUser("getPassElementXPath", "http://oa.example/portal?id=7"));
        assertEquals("//button", yspUser("getSubmitElementXPath", "http://oa.example/portal?id=7"));
        // Other pages get nothing to fill.
        assertEquals("", yspUser("getPassword", "http://oa.example/news"));
        // Unmatched pages get different defaults per getter: an empty string for the password but
        // the text "null" for an XPath.
        assertEquals("null", yspUser("getUserElementXPath", "http://oa.example/news"));
    }

    /** Page logs of the levels the company asks for are kept, uploaded to the manager and then dropped. */
    @Test
    public void pageLogsAreUploadedToTheManager() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The level list holds only "error", so the debug entry below has to be dropped while the
        // error entry is kept.
        XCloud2Map.getInstance().init(new ConfigInfo("5c1a0e7d2f", "token", "device", MANAGER,
                Collections.singletonList("error"), MANAGER), 10, context().getFilesDir().getPath());
        open("http://other.example/news");
        yspUser("saveLog", "{\"level\":\"debug\",\"message\":\"clicked\"}");
        yspUser("saveLog", "{\"level\":\"error\",\"message\":\"form failed\"}");
        // logDir is a private static field, read reflectively to locate dynamic.log.
        Field dir = com.dravevo.core.manager.LogManager.class.getDeclaredField("logDir");
        dir.setAccessible(true);
        File local = new File((String) dir.get(null), "dynamic.log");
        // The upload starts only once the error entry is in the local file.
        await(() -> local.exists() && read(local).contains("form failed"));

        AtomicReference<String> result = new AtomicReference<>();
        YspLogUtils.uploadLog("zhang", new Callback() {
            public void success() { result.set("uploaded"); }
            public void error(String message) { result.set(message); }
        });
        await(() -> result.get() != null);

        assertEquals("uploaded", result.get());
        // Exactly one file reaches the manager, named after the user given to uploadLog, holding
        // the error entry but not the debug one; the local log is then gone.
        File[] uploaded = new File(serverDir, "manager/logs").listFiles();
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].getName().startsWith("zhang"));
        assertTrue(read(uploaded[0]).contains("form failed") && !read(uploaded[0]).contains("clicked"));
        assertFalse(local.exists());
    }
}
