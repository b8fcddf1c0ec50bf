package com.example.netvmeet.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.adpter.AppFragentAdapter2;
import com.example.netvmeet.dravevo.BrowserActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web runtime's start, a licence login at the manager server. */
public class BrowserTest extends AppTestBase {

    /** The stand-in manager knows the company but refuses the unlicensed login: a Toast, no tab. */
    @Test
    public void refusedLoginShowsItsToast() throws Exception {
        // The ERP tile of the app grid, as the server's app list (CONFIGSET/applist) gives it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Row> apps = new ArrayList<>(Collections.singletonList(new Row("rowid1≈ERP∫url≈http://erp.example:8080/erp/login∫type≈∫role1≈")));
        View tile = new AppFragentAdapter2(host, null, apps).getView(0, null, null);
        tile.findViewById(R.id.grid_item_image).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("licence check failed: sdk_sum is not signed by a licensed runtime",
                ShadowToast.getTextOfLatestToast());
        assertNull(browser.mTabFragment);
    }

    /** The expense tile asks the key server for the user's sign-on key and opens the browser with it. */
    @Test
    public void expenseTileOpensTheBrowserWithAKeyFromTheKeyServer() throws Exception {
        await(() -> MyApplication.myRow != null && !MyApplication.employeeNo.isEmpty());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Row> apps = new ArrayList<>(Collections.singletonList(new Row("rowid1≈网上报销∫url≈http://bx.example/sso?key=∫type≈∫role1≈")));
        new AppFragentAdapter2(host, null, apps).getView(0, null, null).findViewById(R.id.grid_item_image).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(host).getNextStartedActivity();
            if (next != null) started.set(next);
            return started.get() != null;
        });
        String url = started.get().getStringExtra("URL");
        assertTrue(url, url.matches("http://bx\\.example/sso\\?key=[0-9a-f]{32}"));
        Tbl keys = new Set("MANAGER", serverDir.getPath() + "/").getTable("keys");
        keys.load();
        assertEquals("10001", keys.rowMap.get(url.substring(url.indexOf("key=") + 4)).getValue("No"));
    }
}
