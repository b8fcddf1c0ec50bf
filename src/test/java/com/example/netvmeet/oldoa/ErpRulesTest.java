/*
 * Tests the ERP approval rules against a server started on serverDir: how the list parses and
 * pages the portal's rows, a refused login, which portal button a commit presses, and how a
 * refused commit is kept. The helpers come from ErpTestBase; stored reads the app's own tables and
 * portal reads the server's.
 */
package com.example.netvmeet.oldoa;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.netvmeet.R;
import com.example.netvmeet.newemail.MyListViewUtils;
import com.example.netvmeet.newerp.ERPInfoActivity;
import com.example.netvmeet.newerp.ERPListActivity;
import com.example.netvmeet.newerp.ERPPwdDilogActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** ERP approval's rules: the portal's pages parsed row by row and page by page, a refused login, the button a commit presses, a failed commit. */
public class ErpRulesTest extends ErpTestBase {

    @Test
    public void eachRowKeepsItsOwnDateAndScrollingFetchesTheNextPage() throws Exception {
        ERPListActivity list = openList();
        // Rows on the first page keep different times, each taken from its own entry.
        assertEquals("2026-12-03 11:17:00", stored("erplist", "GMLJ.UWLMainView.Subject.000111").getValue("shijian"));
        assertEquals("2026-12-01 10:14:00", stored("erplist", "GMLJ.UWLMainView.Subject.000102").getValue("shijian"));
        // The first page holds 10 rows; scrolling to the end fetches a second page of 2 for 12 in
        // all, and 000100 is on that second page.
        MyListViewUtils lv = scrollToEnd(list);
        await(() -> items(list).getCount() == 12);
        assertEquals("2026-12-01 08:00:00", stored("erplist", "GMLJ.UWLMainView.Subject.000100").getValue("shijian"));
        // Position 12, one past the last item, is the loading row; GONE means loading has stopped.
        assertEquals(View.GONE, lv.getAdapter().getView(12, null, lv).getVisibility()); // the loading row has ended
    }

    /** A refresh starts the paging over: the next scroll asks for the second page again. */
    @Test
    public void aRefreshStartsThePagingOver() throws Exception {
        ERPListActivity list = openList();
        scrollToEnd(list);
        await(() -> items(list).getCount() == 12);
        // PullLoad goes back to the first page of 10, and the next scroll reaching 12 again shows
        // the page counter was reset.
        list.PullLoad();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> items(list).getCount() == 10);
        scrollToEnd(list);
        await(() -> items(list).getCount() == 12);
    }

    @Test
    public void aWrongPasswordGetsNoTicketAndTheListAsksAgain() throws Exception {
        // A wrong password leaves the user's oapwdlist row at status 0, with no MYSAPSSO2 ticket
        // in its session id.
        logIn("wrong");
        Row me = stored("oapwdlist", MyApplication.macAddress);
        assertEquals("0", me.getValue("status"));
        assertFalse(me.getValue("sessionid").contains("MYSAPSSO2"));
        // With no ticket, opening the list starts the password dialog for result.
        ERPListActivity list = Robolectric.buildActivity(ERPListActivity.class).setup().get();
        assertEquals(ERPPwdDilogActivity.class.getName(),
                shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Submit with the password left empty says so and keeps the dialog for it. */
    @Test
    public void anEmptyPasswordKeepsTheLoginDialog() throws Exception {
        ERPPwdDilogActivity dialog = Robolectric.buildActivity(ERPPwdDilogActivity.class).setup().get();
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText("10001");
        // Only the account field has text, so the password is still empty when the form is
        // submitted.
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void rejectingPressesThePortalsRejectButton() throws Exception {
        ERPInfoActivity detail = openItem(openList(), "000110");
        // The reject button is pressed with the comment 数量不对, and the portal item's status records
        // which button was pressed.
        press(detail, "驳回", "数量不对");
        // The commit has finished once the detail starts its next activity.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals("驳回", portal("items").rowMap.get("000110").getValue("status"));
    }

    @Test
    public void aCommitThePortalRefusesIsKeptAsAnErrorAndTheItemStaysOpen() throws Exception {
        ERPInfoActivity detail = openItem(openList(), "000111");
        // the portal restarts: its sessions and task windows are gone
        server.stop();
        server = StandInServer.start(serverDir);
        press(detail, "确定", "同意");
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent done = shadowOf(detail).getNextStartedActivity();
        // The started intent carries the action as a row string under rowOAAction: message 办理错误
        // and state req mark it failed and still requested, and the portal item stays open.
        Row action = new Row(done.getStringExtra("rowOAAction"));
        assertEquals("办理错误", action.getValue("message"));
        assertEquals("req", action.getValue("state"));
        assertEquals("open", portal("items").rowMap.get("000111").getValue("status"));
    }
}
