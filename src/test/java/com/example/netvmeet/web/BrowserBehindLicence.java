package com.example.netvmeet.web;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravevo.core.manager.XCloud2Map;
import com.dravevo.core.model.ConfigInfo;
import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.dravevo.BrowserActivity;
import com.fentara.netsocket.Tool;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The browser past its licence login (which the stand-in manager refuses): the company config and
 * the adapters a passed login leaves (XCloud2Map, files/web/xcloud2json/<scope>/manifest.json),
 * then BrowserActivity's own success(), which builds the TabFragment.
 */
public abstract class BrowserBehindLicence extends AppTestBase {
    protected BrowserActivity browser;

    /** Writes a file under the app's files dir. */
    protected static File file(String path, String text) throws IOException {
        File f = new File(context().getFilesDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** What a passed login leaves: the company config, and the adapters unpacked on the device. */
    protected static void loggedIn() {
        String manager = "http://" + Tool.host("203.0.113.20") + ":10001/";
        XCloud2Map.getInstance().init(new ConfigInfo("5c1a0e7d2f", "token", "device", manager, null, manager),
                10, context().getFilesDir().getPath());
    }

    /** Adapters of one test are not on the next test's device. */
    @After
    public void forgetAdapters() {
        XCloud2Map.getInstance().getXCloudAppModels().clear();
    }

    /** Opens the browser as the app grid does and goes on as after a passed login. */
    protected BrowserActivity open(String url) throws Exception {
        return open(BrowserActivity.class, url);
    }

    /** As open(url), with the browser or a host built on it (given the browser's theme). */
    protected BrowserActivity open(Class<? extends BrowserActivity> screen, String url) throws Exception {
        Intent intent = new Intent(context(), screen).putExtra("URL", url).putExtra("back_text", "OA");
        ActivityController<? extends BrowserActivity> controller = Robolectric.buildActivity(screen, intent);
        controller.get().setTheme(R.style.AppTheme_Compat);
        browser = controller.setup().get();
        browser.success();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> error(top()).getVisibility() == View.VISIBLE || webView(top()) != null);
        return browser;
    }

    /** The tab views of the fragment's stack, oldest first; the last is on top. */
    protected ViewGroup tabs() {
        return (ViewGroup) browser.mTabFragment.getView().findViewById(R.id.fl_web_view_container);
    }

    protected View top() {
        return tabs().getChildAt(tabs().getChildCount() - 1);
    }

    protected static View error(View tab) {
        return tab.findViewById(R.id.rv_page_load_error_container);
    }

    /** The shadow of the tab's page (the WebView inside its XWalkBridgeView). */
    protected static ShadowWebView page(View tab) {
        return shadowOf(webView(tab));
    }

    protected static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }
}
