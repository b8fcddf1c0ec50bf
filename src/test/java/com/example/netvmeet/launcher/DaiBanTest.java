/*
 * Tests the 我的工作 screen, DaiBanActivity, after the start-up services have filled the daiban table
 * with seven rows. It checks that the list shows those rows with their titles and contents, then
 * clicks each row by its rowid and waits for the expected screen to start. Once a session row for
 * this device's MAC is saved in oasession, the oalist1 row opens OAListActivity1 instead of
 * PwdDilogActivity1.
 */
package com.example.netvmeet.launcher;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.doubleOA.OAListActivity1;
import com.example.netvmeet.doubleOA.PwdDilogActivity1;
import com.example.netvmeet.newemail.EmailListActivity;
import com.example.netvmeet.newerp.ERPListActivity;
import com.example.netvmeet.newfawu.FWListActivity;
import com.example.netvmeet.newoa.activity.OAItem1Activity;
import com.example.netvmeet.newoa.serch.SerchListActivity;
import com.example.netvmeet.oldOA.activity.OAListActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.service.MyServiceZHY;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The to-do hub "我的工作": one row per source list, each opening its module. */
public class DaiBanTest extends LauncherTestBase {

    private static void click(DaiBanActivity myWork, String rowid) {
        ListView list = (ListView) myWork.findViewById(R.id.fragment_message_lv_head_lv);
        Tbl daiban = MyApplication.bizSet.getTable("daiban");
        // The position is the row's index in the table, which assumes the list shows the rows in
        // table order.
        int position = daiban.rows.indexOf(daiban.rowMap.get(rowid));
        // Clicks with a freshly built row view, and the idle then runs any start the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachToDoListOfTheAccountOpensItsOwnScreen() throws Exception {
        // as the app starts: the start sync fetches the account's lists; the server has the push
        // service fetch the account's old OA list, whose last document the app's own OA row shows
        runStartedServices(MyIntentService.class, MyServiceZHY.class);
        LauncherActivity launcher = startLauncher();
        Tbl daiban = MyApplication.bizSet.getTable("daiban");
        // Seven rows: oalist plus the six lists checked below.
        await(() -> daiban.rows.size() == 7);
        // The lists array and the screens array pair up by index, so oalist1 opens
        // PwdDilogActivity1 while no session is open.
        String[] lists = {"oalist1", "oalist2", "oalist3", "oalist4", "erplist", "fawulist"};
        Class<?>[] screens = {PwdDilogActivity1.class, OAItem1Activity.class, EmailListActivity.class,
                SerchListActivity.class, ERPListActivity.class, FWListActivity.class};
        DaiBanActivity myWork = openMyWork(launcher);
        ListView list = (ListView) myWork.findViewById(R.id.fragment_message_lv_head_lv);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("法务审批", ((TextView) list.getAdapter().getView(daiban.rows.indexOf(daiban.rowMap.get("fawulist")), null, list)
                .findViewById(R.id.fragmment_message_head_item_title)).getText().toString());
        // The oalist row's content shows the title of the last document on the old OA list.
        assertEquals("关于部门协办的通知", ((TextView) list.getAdapter().getView(daiban.rows.indexOf(daiban.rowMap.get("oalist")), null, list)
                .findViewById(R.id.fragmment_message_head_item_content)).getText().toString());
        click(myWork, "oalist");
        // the OA address comes from the user's own H14 row on the server
        Intent[] oa = {null};
        // Waited for because the OA screen starts only once the address is fetched.
        await(() -> (oa[0] = started(myWork, OAListActivity.class)) != null);
        assertEquals("FJ01", oa[0].getStringExtra("fjbs"));
        for (int i = 0; i < lists.length; i++) {
            click(myWork, lists[i]);
            assertNotNull(lists[i], started(myWork, screens[i]));
        }
        // the second OA opens its list directly once this device's session is open
        Tbl session = MyApplication.oaSet1.getTable("oasession");
        // The session row is keyed by this device's MAC, and status "1" marks it open.
        Row row = new Row();
        row.setValue("rowid1", MyApplication.macAddress);
        row.setValue("status", "1");
        session.addRow(row);
        session.save();
        click(myWork, "oalist1");
        assertNotNull(started(myWork, OAListActivity1.class));
    }
}
