package com.example.netvmeet.oa;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.netvmeet.R;
import com.example.netvmeet.newemail.EmailListActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the mail rests on: the mail list JSON paged, an expired session, a wrong password. */
public class MailRulesTest extends MailTestBase {

    /** Loading more asks for the mails after the first 20 and adds them, read state and time from the JSON. */
    @Test
    public void loadingMoreAddsTheNextPage() throws Exception {
        EmailListActivity inbox = loggedInInbox();
        inbox.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> shown(inbox) == 25);
        assertEquals("收件箱16/25", inbox.t_back_text.getText().toString());
        Tbl mails = MyApplication.oaSet1.getTable("oalist");
        Row oldest = mails.rows.get(24);
        assertEquals("周例会安排（1）", oldest.getValue("zhuti"));
        assertEquals("2026-12-01 08:00:00", oldest.getValue("shijian"));
        assertEquals("李四", oldest.getValue("fajianren"));
        assertEquals("1", oldest.getValue("isread"));
        assertEquals("0", mails.rows.get(23).getValue("isread"));
    }

    /** Past the last page (21-25) loading more asks for nothing beyond it and says all is loaded. */
    @Test
    public void loadingPastTheLastPageSaysAllIsLoaded() throws Exception {
        EmailListActivity inbox = loggedInInbox();
        inbox.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> shown(inbox) == 25);
        inbox.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(ShadowToast.showedToast("已加载全部数据"));
    }

    /** 20 minutes after the last login the server has dropped the session: the mail logs in again. */
    @Test
    public void anExpiredSessionLogsInAgainForTheMail() throws Exception {
        EmailListActivity inbox = loggedInInbox();
        String old = MyApplication.mainPref.getString("seid7", "");
        expireSession();

        RecyclerView files = (RecyclerView) openNewest(inbox).findViewById(R.id.list_fujian);
        await(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 2);
        assertNotEquals(old, MyApplication.mainPref.getString("seid7", ""));
    }

    /** The server answers a wrong password with its login page: both screens say so; no session, no mails. */
    @Test
    public void aWrongPasswordKeepsNoSession() throws Exception {
        EmailListActivity inbox = openInbox();
        mailLogIn(inbox, "wrong");
        assertEquals("0", pwdRow().getValue("status"));
        assertTrue(ShadowToast.showedToast("账号密码错误"));
        assertTrue(ShadowToast.showedToast("登陆失败"));
        assertEquals(0, shown(inbox));
    }
}
