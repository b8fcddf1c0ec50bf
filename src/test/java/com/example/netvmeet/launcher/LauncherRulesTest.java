/*
 * Robolectric tests that drive the launcher through the LauncherTestBase helpers. Each test starts
 * the launcher by the unlock path and may run the started MyIntentService so the server's app list
 * fills the third grid. It then taps tiles or menu items, or sends broadcasts, and checks the
 * started intents, grid titles and badge texts. Started activities come from a shadow queue, and
 * each started call consumes intents up to the first one of the expected class.
 */
package com.example.netvmeet.launcher;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.netvmeet.FentaraSDK.FentaraWebActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.SelectUserGroupActivity;
import com.example.netvmeet.dravevo.BrowserActivity;
import com.example.netvmeet.huiwu.HuiWuListActivity;
import com.example.netvmeet.meetingcalendar.MeetCalendarActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.task.OACompareListAysnc;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the main screen and its app grid rest on. */
public class LauncherRulesTest extends LauncherTestBase {

    /**
     * The cast holds only because every id passed here names a GridView in the launcher layout;
     * any other view would throw ClassCastException.
     */
    private static GridView grid(LauncherActivity launcher, int id) {
        return (GridView) launcher.findViewById(id);
    }

    /**
     * Both local tiles must be present in exactly this order. tap waits out the double-tap timeout
     * so each tap starts its screen once, and the second started call searches only the intents
     * queued after the first match.
     */
    @Test
    public void secondCategoryTilesShowAndStartTheirScreens() throws Exception {
        LauncherActivity launcher = startLauncher();
        GridView grid = grid(launcher, R.id.find_app_gridview2);
        assertEquals(Arrays.asList("会务", "日程"), titles(grid));
        tap(grid, "会务");
        assertNotNull(started(launcher, HuiWuListActivity.class));
        tap(grid, "日程");
        assertNotNull(started(launcher, MeetCalendarActivity.class));
    }

    /**
     * The server grid fills asynchronously, so the test waits for three titles; without that wait,
     * tile would throw "no tile" on ERP.
     */
    @Test
    public void serverAppsOpenByNameOrWithTheEmployeeNumber() throws Exception {
        LauncherActivity launcher = startLauncher();
        // MyIntentService brings the company's app list, which is what fills find_app_gridview3.
        runStartedServices(MyIntentService.class);
        await(() -> titles(grid(launcher, R.id.find_app_gridview3)).size() == 3);
        // The grid is looked up again after the wait so that tile reads the adapter as it now
        // stands.
        GridView grid = grid(launcher, R.id.find_app_gridview3);
        // a name with "ERP" opens the browser on its url, with the url's port part as URL1
        tile(grid, "ERP").findViewById(R.id.grid_item_image).performClick();
        Intent erp = started(launcher, BrowserActivity.class);
        assertEquals("http://erp.example:8080/erp/login", erp.getStringExtra("URL"));
        assertEquals("8080", erp.getStringExtra("URL1"));
        assertEquals("ERP", erp.getStringExtra("back_text"));
        // type Reg: the employee number is added to the url; a tap on the tile's body opens it as the icon does
        tap(grid, "考勤");
        Intent kq = started(launcher, FentaraWebActivity.class);
        // The extra key here is "Url", not "URL" as for the browser, and the value ends in the
        // test account's employee number 10001.
        assertEquals("http://kq.example/app?no=10001", kq.getStringExtra("Url"));
    }

    /** The cell that pads the company's two apps to a row shows no icon, and a tap on it does nothing. */
    @Test
    public void emptyCellShowsNothingAndATapOnItDoesNothing() throws Exception {
        // Hiding ERP leaves two server apps. The adapter pads the row with a null item, which
        // titles skips and which is checked here as child 2.
        LauncherActivity launcher = startLauncher();
        runStartedServices(MyIntentService.class);
        await(() -> titles(grid(launcher, R.id.find_app_gridview3)).size() == 3);
        LauncherTest.toggleInMyApps(launcher, "ERP");
        // The update broadcast makes the launcher rebuild its grids, and idleFor lets the main
        // looper run the receiver and the layout that follows.
        launcher.sendBroadcast(new Intent("iHN.chng.com.cn.Action_Update_Launcher"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = grid(launcher, R.id.find_app_gridview3);
        // With ERP gone, the two remaining apps take positions 0 and 1, so child 2 is the padding
        // cell.
        View empty = grid.getChildAt(2);
        // A zero-height icon is how the padding cell shows nothing.
        assertEquals(0, empty.findViewById(R.id.grid_item_image).getHeight());
        // The queue is cleared so that the null check below sees only what the touch on the empty
        // cell starts.
        shadowOf(launcher).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        // The touch goes to the grid, not the child, at the cell's horizontal center and 2 pixels
        // below its top. This makes the grid's own hit testing pick position 2.
        float x = empty.getLeft() + empty.getWidth() / 2f, y = empty.getTop() + 2;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms is the same wait tap uses, so a delayed single-tap start would have been queued
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    /**
     * One local tile and one server tile are hidden in a single my-apps pass, then both grids are
     * checked after the rebuild broadcast.
     */
    @Test
    public void hiddenAppsStayHiddenWhenTheGridIsRebuilt() throws Exception {
        LauncherActivity launcher = startLauncher();
        runStartedServices(MyIntentService.class);
        await(() -> titles(grid(launcher, R.id.find_app_gridview3)).size() == 3);
        LauncherTest.toggleInMyApps(launcher, "经营分析", "ERP");
        launcher.sendBroadcast(new Intent("iHN.chng.com.cn.Action_Update_Launcher"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the hidden tile leaves the first grid; 通知公告 stays.
        assertFalse(titles(grid(launcher, R.id.find_app_gridview1)).contains("经营分析"));
        assertTrue(titles(grid(launcher, R.id.find_app_gridview1)).contains("通知公告"));
        // The two server apps that were not hidden keep their fetched order.
        assertEquals(Arrays.asList("考勤", "数据展示"), titles(grid(launcher, R.id.find_app_gridview3)));
    }

    /**
     * A new applist row is stored on the server first, so only a real refetch triggered by 刷新应用
     * can bring 报表 into the grid.
     */
    @Test
    public void refreshAppsFetchesTheServersAppListAgain() throws Exception {
        LauncherActivity launcher = startLauncher();
        runStartedServices(MyIntentService.class);
        await(() -> titles(grid(launcher, R.id.find_app_gridview3)).size() == 3);
        // updateById on the pub path with a CONFIGSET applist record: rowid1 is the title 报表 and
        // url is its address, in the same ∈/∫/≈ row format the other tests use.
        SocketUtil.sendMessage(new MessageObj(InfoType.updateById, PathType.pub.value(), System.currentTimeMillis(), ME, null,
                "CONFIGSET∈applist∈rowid1≈报表∫url≈http://report.example/", MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(), MyApplication.socketObj), null);
        // The send has no callback (null), so a fixed sleep gives the server time to store the row
        // before the list is asked for again.
        Thread.sleep(500);
        menu(launcher, "刷新应用");
        // The refresh goes through MyIntentService again, and the fetch happens only once that
        // service is run.
        runStartedServices(MyIntentService.class);
        await(() -> titles(grid(launcher, R.id.find_app_gridview3)).contains("报表"));
    }

    /**
     * Opens the "+" popup and reads every item's text by building each row view with the adapter.
     * It then closes the popup so the next call works on a freshly shown one.
     */
    private static List<String> menuTitles(LauncherActivity launcher) {
        launcher.findViewById(R.id.img_add).performClick();
        PopupWindow popup = shadowOf(launcher.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a new row, so the read does not depend on
            // the ListView having been laid out.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString());
        }
        launcher.findViewById(R.id.img_add).performClick(); // a second tap closes it
        assertFalse(popup.isShowing());
        return titles;
    }

    /**
     * Each footer switches the page and, with it, the "+" menu's items. Pages are tapped in
     * sequence, so each menu reflects the page the previous click left showing.
     */
    @Test
    public void eachPageHasItsOwnMenuAndNewGroupPicksMembersWithMe() throws Exception {
        LauncherActivity launcher = startLauncher();
        assertEquals(Arrays.asList("扫一扫", "我的应用", "刷新应用", "帮助"), menuTitles(launcher));
        launcher.findViewById(R.id.footer2).performClick();
        assertEquals(Arrays.asList("发起群聊", "更新通讯录"), menuTitles(launcher));
        launcher.findViewById(R.id.footerContact).performClick();
        assertEquals(Arrays.asList("更新通讯录", "清空通讯录", "发起群聊"), menuTitles(launcher));
        launcher.findViewById(R.id.footer3).performClick();
        // The footer3 page hides the "+" button altogether rather than showing an empty menu.
        assertEquals(View.GONE, launcher.findViewById(R.id.img_add).getVisibility());

        // Back on the messages page, 发起群聊 starts the member picker.
        launcher.findViewById(R.id.footer2).performClick();
        menu(launcher, "发起群聊");
        Intent pick = started(launcher, SelectUserGroupActivity.class);
        assertEquals("addgroup", pick.getStringExtra("source"));
        // The current user's mac, followed by Separator.item, is preset as a member that must be
        // selected.
        assertEquals(ME + Separator.item, pick.getStringExtra("macsMustSelcted"));
    }

    /**
     * The OA compare task is fed two rows directly, without the socket, and the badge expects 2.
     * The first row is then marked read and the task is rerun with the same two rows, so the badge
     * expects 1.
     */
    @Test
    public void myWorkBadgeCountsUnreadToDoItems() throws Exception {
        LauncherActivity launcher = startLauncher();
        SocketUtil.runTask(new OACompareListAysnc(MyApplication.socketObj),
                "rowid1≈oa1∫zhuti≈检修通知" + Separator.row + "rowid1≈oa2∫zhuti≈安全检查");
        await(() -> "2".equals(badge(launcher, "我的工作")));
        // The cached row's isread is set before the delRow broadcast and the rerun, so the second
        // count sees oa1 as read.
        MyApplication.oaSet.getTable("oalist").rowMap.get("oa1").setValue("isread", "1");
        launcher.sendBroadcast(new Intent("iHN.chng.com.cn.daiban.delRow"));
        SocketUtil.runTask(new OACompareListAysnc(MyApplication.socketObj),
                "rowid1≈oa1∫zhuti≈检修通知" + Separator.row + "rowid1≈oa2∫zhuti≈安全检查");
        await(() -> "1".equals(badge(launcher, "我的工作")));
    }

    /**
     * An invisible badge returns "" rather than its stale text, so a hidden badge never matches a
     * number inside await.
     */
    private static String badge(LauncherActivity launcher, String title) {
        TextView badge = (TextView) tile(grid(launcher, R.id.find_app_gridview1), title).findViewById(R.id.grid_item_redCount);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * Worked cases for the message badge: counts 2, 99 and 100 show "2", "99" and "...", and 0
     * hides the badge.
     */
    @Test
    public void messageBadgeShowsUnreadChatsAndDotsFromAHundred() throws Exception {
        LauncherActivity launcher = startLauncher();
        TextView badge = (TextView) launcher.findViewById(R.id.footer2_msgCount);
        assertEquals(View.GONE, badge.getVisibility());
        Tbl recent = MyApplication.msgSet.getTable("recentlist");
        Row lisi = new Row("rowid1≈FF-00-00-00-00-02∫isRead≈2");
        recent.addRow(lisi);
        // The second recent row has an empty isRead, and the expected texts equal the first row's
        // count alone, so the empty value must add nothing.
        recent.addRow(new Row("rowid1≈FF-00-00-00-00-03∫isRead≈"));
        int[] counts = {2, 99, 100};
        String[] shown = {"2", "99", "..."};
        for (int i = 0; i < counts.length; i++) {
            lisi.setValue("isRead", "" + counts[i]);
            launcher.sendBroadcast(new Intent("iHN.chng.com.cn.Action_Msg_Data"));
            // idle runs the broadcast receiver on the main looper before the badge is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(shown[i], badge.getText().toString());
        }
        lisi.setValue("isRead", "0");
        launcher.sendBroadcast(new Intent("iHN.chng.com.cn.Action_Msg_Data"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
