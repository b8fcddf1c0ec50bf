/*
 * Tests the new OA screens end to end. Each test opens a screen with the base class's open, passes
 * the password dialog through logIn, polls shown until the list has drawn its entries, then
 * reloads the sets' tables from file to check what was stored. The login test checks the password
 * row, the session preference and the login URL. Another test checks the four lists against their
 * sets and unread dots, and one the finished box's stored total. The last checks the hub's three
 * rows and the screen each one starts.
 */
package com.example.netvmeet.oa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.newoa.activity.OAItem1Activity;
import com.example.netvmeet.newoa.activity.OAListActivity3;
import com.example.netvmeet.newoa.lishi.SerchLSListActivity;
import com.example.netvmeet.newoa.serch.SerchListActivity;
import com.example.netvmeet.newoa.zaiban.OAZBListActivity3;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of "New OA": login, the four lists, the hub. */
public class OaTest extends OaTestBase {

    @Test
    public void loginStoresPasswordRowAndSession() throws Exception {
        // logIn takes the password-dialog request that the freshly opened list started, so the
        // list must be opened first.
        logIn(open(OAListActivity3.class), PASSWORD);
        // pwdRow reloads the oapwdlist table from file and returns the row keyed by this device's
        // MAC address.
        Row pwd = pwdRow();
        // A status of "1" marks a successful login; after a wrong password the same field reads
        // "0".
        assertEquals("1", pwd.getValue("status"));
        assertEquals("10001", pwd.getValue("No"));
        assertEquals("WebOffice", pwd.getValue("webservice"));
        assertEquals("mail%2Fzhangsan.nsf", pwd.getValue("db"));
        assertTrue(pwd.getValue("sessionid").startsWith("DomAuthSessId="));
        // The session in the row must match the one kept in preferences under "seid7".
        assertEquals(pwd.getValue("sessionid"), MyApplication.mainPref.getString("seid7", ""));
        // load rereads the url table from file, so the check sees what the login wrote.
        Tbl url = MyApplication.oaSet2.getTable("url");
        url.load();
        // The login URL is the server host system property with port 30080 appended.
        assertEquals(System.getProperty("ihn.server") + ":30080", url.rows.get(0).getValue("loginUrl"));
    }

    @Test
    public void eachListFillsItsSetWithUnreadDots() throws Exception {
        // The handled box is started with this intent below, as its to-do row would start it,
        // instead of through open.
        Intent handled = LauncherTestBase.todoRow("oalist4"); // the handled box, as its to-do row opens it
        OAListActivity3 todo = open(OAListActivity3.class);
        logIn(todo, PASSWORD);
        // The other lists are opened only once the logged-in to-do list shows its first page of
        // 20.
        await(() -> shown(todo) == 20);
        // Each entry holds the screen, the set it stores into and its expected count: 20 is a full
        // first page, and the handled and finished boxes hold 3 and 2.
        Object[][] lists = {{todo, MyApplication.oaSet2, 20},
                {open(OAZBListActivity3.class), MyApplication.oaZbSet, 20},
                {Robolectric.buildActivity(SerchListActivity.class, handled).setup().get(), MyApplication.oaSet5, 3},
                {open(SerchLSListActivity.class), MyApplication.oaLsSet, 2}};
        for (Object[] l : lists) {
            Activity list = (Activity) l[0];
            // The lambda reads l's expected count, so each iteration waits for its own list.
            await(() -> shown(list) == (int) l[2]);
            // The activity's class name is the failure message, naming the list that failed.
            assertEquals(list.getLocalClassName(), (int) l[2], entries((Set) l[1]).rows.size());
            // newest first, each with its number, title and the unread dot
            View first = row(list, 0);
            assertTrue(((TextView) first.findViewById(R.id.tv_topic)).getText().toString().startsWith("关于"));
            assertTrue(((TextView) first.findViewById(R.id.tv_ordering)).getText().toString().startsWith("华发〔2026〕"));
            // A visible indicator is the unread dot.
            assertEquals(View.VISIBLE, first.findViewById(R.id.indicator).getVisibility());
        }
        // The adapter's first item carries rowid1, the key into the stored table's rowMap, so the
        // row read from file is the one drawn first.
        Row newest = entries(MyApplication.oaSet2).rowMap.get(((Row) ((ListView) todo.findViewById(R.id.list_view))
                .getAdapter().getItem(0)).getValue("rowid1"));
        // Newest first: the entry numbered 25 heads the list.
        assertEquals("关于设备缺陷管理的通知（25）", newest.getValue("zhuti"));
        assertEquals("2026-12-03 12:48:00", newest.getValue("shijian"));
        // An isread of "0" goes with the visible dot checked above.
        assertEquals("0", newest.getValue("isread"));
        assertEquals("3", todoCount("oalist4")); // the handled box's to-do row counts its unread entries
    }

    /** The finished box stores the server's total of its entries, which paging counts on. */
    @Test
    public void finishedListStoresTheServerTotal() throws Exception {
        logIn(open(OAListActivity3.class), PASSWORD);
        Activity list = open(SerchLSListActivity.class);
        await(() -> shown(list) == 2);
        Tbl url = MyApplication.oaLsSet.getTable("url");
        url.load();
        // The row keyed by the MAC address holds count "2", the same as the 2 entries shown.
        assertEquals("2", url.rowMap.get(MyApplication.macAddress).getValue("count"));
    }

    @Test
    public void theHubListsTheOaListsAndOpensThem() throws Exception {
        Intent started = LauncherTestBase.todoRow("oalist2");
        assertEquals(OAItem1Activity.class.getName(), started.getComponent().getClassName());

        OAItem1Activity hub = Robolectric.buildActivity(OAItem1Activity.class, started).setup().get();
        ListView lv = (ListView) hub.findViewById(R.id.fragment_message_lv_head_lv);
        // titles and screens are paired by index, so the row at position i must start screens[i].
        String[] titles = {"待办待阅", "在办工作", "已办待收"};
        Class<?>[] screens = {OAListActivity3.class, OAZBListActivity3.class, SerchLSListActivity.class};
        assertEquals(3, lv.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View item = lv.getAdapter().getView(i, null, lv);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.tv_topic)).getText().toString());
            // All three rows show the same count text.
            assertEquals("0条", ((TextView) item.findViewById(R.id.tv_ordering)).getText().toString());
            item.performClick();
            // getNextStartedActivity takes each launch off the queue, so each iteration checks
            // only its own click.
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
