/*
 * Robolectric tests of the launcher's four-page pager, its tile grids, the my-apps editor, message
 * search and the mail tile adapter. Each test starts the launcher through LauncherTestBase, acts
 * on real views and reads started intents from the shadow queue. toggleInMyApps is shared with
 * LauncherRulesTest: it flips the named my-apps entries and confirms, which changes the tiles the
 * launcher shows. Tests that need the server run MyIntentService for the app list and MyServiceZHY
 * for pushed data, then wait for the result to appear.
 */
package com.example.netvmeet.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.AppFragentAdapter2;
import com.example.netvmeet.activity.ApplyAddActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.SearchActivity;
import com.example.netvmeet.fragment.ApplyFragment;
import com.example.netvmeet.fragment.ContactsFragment;
import com.example.netvmeet.fragment.MessageFragment;
import com.example.netvmeet.fragment.PersonalFragment;
import com.example.netvmeet.notice.NoticeListActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;
import com.example.netvmeet.dravevo.BrowserActivity;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its four pages, the app grid, my apps and search. */
public class LauncherTest extends LauncherTestBase {

    /** The page fragment the pager shows now. */
    private static Class<?> shown(LauncherActivity launcher) {
        // A fragment counts as shown when its view is a direct child of the pager and its left
        // edge equals the pager's scroll offset. Worked example: with pages 480 pixels wide and
        // the third page current, scrollX is 960, and only the view at left 960 matches.
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.launcher_viewpager);
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() == pager && f.getView().getLeft() == pager.getScrollX()) {
                return f.getClass();
            }
        }
        // null when no page view sits exactly at the scroll offset.
        return null;
    }

    @Test
    public void launcherShowsItsFourPagesAndSwitches() throws Exception {
        LauncherActivity launcher = startLauncher();
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.launcher_viewpager);
        // The pager has four pages and opens on ApplyFragment, the grid page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(ApplyFragment.class, shown(launcher));
        // Footers are paired with pages by index, and the last tap returns to ApplyFragment. idle
        // lets the pager settle before each check.
        int[] footers = {R.id.footer2, R.id.footerContact, R.id.footer3, R.id.footer1_layout};
        Class<?>[] pages = {MessageFragment.class, ContactsFragment.class, PersonalFragment.class, ApplyFragment.class};
        for (int i = 0; i < footers.length; i++) {
            launcher.findViewById(footers[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[i], shown(launcher));
        }
    }

    @Test
    public void gridTileStartsItsActivity() throws Exception {
        LauncherActivity launcher = startLauncher();
        tap((GridView) launcher.findViewById(R.id.find_app_gridview1), "通知公告");
        // The tile's touch starts NoticeListActivity.
        assertNotNull(started(launcher, NoticeListActivity.class));
    }

    @Test
    public void serverAppListRowsAppearInTheGrid() throws Exception {
        LauncherActivity launcher = startLauncher();
        GridView grid = (GridView) launcher.findViewById(R.id.find_app_gridview3);
        runStartedServices(MyIntentService.class);
        // equals, not contains: the wait ends only when the three server apps are present and in
        // this order.
        await(() -> titles(grid).equals(Arrays.asList("ERP", "考勤", "数据展示")));
    }

    /** An appraisal pushed while the launcher is open is counted on the 评价 tile that the app list brought. */
    @Test
    public void pushedAppraisalIsCountedOnItsTile() throws Exception {
        LauncherActivity launcher = startLauncher();
        // Both services are needed: the app list brings the 评价 tile, and the push service receives
        // the appraisal.
        runStartedServices(MyIntentService.class, MyServiceZHY.class);
        GridView grid = (GridView) launcher.findViewById(R.id.find_app_gridview1);
        await(() -> titles(grid).contains("评价"));
        // members holds ME and endTime lies far ahead; the tile is expected to count this one
        // appraisal as 1.
        String row = "APPRAISESET∈appraiselist∈rowid1≈A3∫topic≈Bus survey∫name≈Bus survey∫dateTime≈2025-12-28 10:00:00∫members≈" + ME + "∫endTime≈2099-01-01 00:00:00";
        // Sent as DataObj from another client's mac to ME, so it arrives as a pushed record.
        SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), "FF-00-00-00-00-02", ME, row,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj), null);
        await(() -> ((TextView) tile(grid, "评价").findViewById(R.id.grid_item_redCount)).getText().toString().equals("1"));
    }

    /** Opens my apps from the "+" menu, taps the apps named and confirms. */
    static void toggleInMyApps(LauncherActivity launcher, String... names) {
        // started consumes the launcher's queue up to the my-apps intent, and Robolectric then
        // creates the screen from that intent because the shadow only records starts.
        menu(launcher, "我的应用");
        Activity apps = Robolectric.buildActivity(ApplyAddActivity.class, started(launcher, ApplyAddActivity.class)).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.activity_apply_add_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (Arrays.asList(names).contains(((TextView) item.findViewById(R.id.apply_add_item_name)).getText().toString())) {
                // Clicking an item's "all" view flips it, so passing a name twice restores its
                // first state.
                item.findViewById(R.id.all).performClick();
            }
        }
        // The head text confirms the choice, and idle lets the launcher apply the change before
        // the caller checks the grids.
        apps.findViewById(R.id.t_head_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myAppsAddsATile() throws Exception {
        LauncherActivity launcher = startLauncher();
        // After one toggle 经营分析 is absent and after a second it is present, which shows that each
        // pass flips the tile.
        toggleInMyApps(launcher, "经营分析");
        assertFalse(titles((GridView) launcher.findViewById(R.id.find_app_gridview1)).contains("经营分析"));
        toggleInMyApps(launcher, "经营分析");
        assertTrue(titles((GridView) launcher.findViewById(R.id.find_app_gridview1)).contains("经营分析"));
    }

    @Test
    public void searchFindsAContactsMessage() throws Exception {
        LauncherActivity launcher = startLauncher();
        // MyServiceZHY is the service that receives and stores the pushed message row.
        runStartedServices(MyServiceZHY.class);
        // a text message from 李四, as his client writes it (MsgData.newSendTextRow)
        String row = "MSGSET∈msglist∈rowid1≈search1∫infoType≈txt∫msgTxt≈明天上午九点开会∫DoT≈send"
                + "∫sender≈FF-00-00-00-00-02∫senderName≈李四∫recs≈" + ME + "∫searchKey≈" + ME;
        SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), "FF-00-00-00-00-02", ME, row,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj), null);
        // Searching before the row is stored in msglist under search1 would find nothing.
        await(() -> MyApplication.msgSet.getTable("msglist").rowMap.containsKey("search1"));

        // Search is opened from the messages page.
        launcher.findViewById(R.id.footer2).performClick();
        launcher.findViewById(R.id.img_search).performClick();
        Intent intent = started(launcher, SearchActivity.class);
        Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.tv_sousuo)).setText("开会");
        ListView results = (ListView) search.findViewById(R.id.search_listview);
        // Exactly one hit for 开会, which occurs in the message text, and it is read right after
        // setText without idling.
        assertEquals(1, results.getAdapter().getCount());
        View hit = results.getAdapter().getView(0, null, results);
        // The hit is labelled with the sender's name taken from senderName.
        assertEquals("李四", ((TextView) hit.findViewById(R.id.collect_username)).getText().toString());
    }

    /** A mail tile whose url names no port opens the browser on that url. */
    @Test
    public void mailTileWithoutPortOpensTheBrowser() throws Exception {
        // A bare Activity hosts the adapter, so this test needs neither the launcher nor the
        // server.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // rowid1 is the title, the url names no port, and type and role1 are empty.
        ArrayList<Row> apps = new ArrayList<>(Collections.singletonList(new Row("rowid1≈邮件∫url≈http://mail.example/mail/login∫type≈∫role1≈")));
        // With null convert view and parent, the adapter builds the tile on its own, and the
        // icon's click starts the activity from the host.
        new AppFragentAdapter2(host, null, apps).getView(0, null, null).findViewById(R.id.grid_item_image).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://mail.example/mail/login", intent.getStringExtra("URL"));
    }
}
