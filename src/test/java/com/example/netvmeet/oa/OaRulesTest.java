package com.example.netvmeet.oa;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.activity.OAListActivity3;
import com.example.netvmeet.newoa.activity.PwdDilogActivity3;
import com.example.netvmeet.newoa.lishi.SerchLSListActivity;
import com.example.netvmeet.newoa.serch.SerchListActivity;
import com.example.netvmeet.newoa.zaiban.OAZBListActivity3;
import com.example.netvmeet.service.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the OA lists rest on: paging, a wrong password, an expired session. */
public class OaRulesTest extends OaTestBase {

    /** Loading more asks for the entries after the first page; the list then holds both pages. */
    @Test
    public void loadingMoreFetchesTheNextPage() throws Exception {
        OAListActivity3 todo = open(OAListActivity3.class);
        logIn(todo, PASSWORD);
        await(() -> shown(todo) == 20);
        OAZBListActivity3 doing = open(OAZBListActivity3.class);
        await(() -> shown(doing) == 20);

        todo.onLoad();
        doing.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 25 to-do entries: the 5 oldest added; 22 in progress: the 2 oldest added
        await(() -> entries(MyApplication.oaSet2).rows.size() == 25 && entries(MyApplication.oaZbSet).rows.size() == 22);
        await(() -> shown(todo) == 25 && shown(doing) == 22);
        assertEquals("关于年度检修计划的通知（1）", entries(MyApplication.oaSet2).rowMap
                .get("D0A2A64AE1D0C163FE1FCA3710A080A6").getValue("zhuti"));
    }

    /** Loading more after the last page of the 25 to-do entries says all are loaded and keeps the entries loaded. */
    @Test
    public void loadingMoreAfterTheLastToDoPageSaysAllAreLoaded() throws Exception {
        OAListActivity3 todo = open(OAListActivity3.class);
        logIn(todo, PASSWORD);
        await(() -> shown(todo) == 20);
        todo.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> shown(todo) == 25);

        todo.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
        assertEquals(25, shown(todo));
    }

    /** Loading more past the last page of the 22 entries in progress goes back to the first page and ends the loading row. */
    @Test
    public void loadingMorePastTheLastPageShowsTheFirstPage() throws Exception {
        logIn(open(OAListActivity3.class), PASSWORD);
        OAZBListActivity3 doing = open(OAZBListActivity3.class);
        await(() -> shown(doing) == 20);
        doing.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> shown(doing) == 22);

        scrollToEnd(doing);
        await(() -> shown(doing) == 20);
        assertEquals(20, entries(MyApplication.oaZbSet).rows.size());
        assertEquals(View.GONE, row(doing, 20).getVisibility()); // the loading row has ended
    }

    /** The server answers a wrong password with its login page: the list says so and keeps no session. */
    @Test
    public void aWrongPasswordKeepsNoSession() throws Exception {
        OAListActivity3 todo = open(OAListActivity3.class);
        logIn(todo, "wrong");
        assertEquals("0", pwdRow().getValue("status"));
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", MyApplication.mainPref.getString("seid7", ""));
        assertEquals(0, shown(todo));
    }

    /** Offline, the login dialog says so and stays open for another try. */
    @Test
    public void anOfflineLoginSaysThereIsNoNetwork() throws Exception {
        OAListActivity3 todo = open(OAListActivity3.class);
        PwdDilogActivity3 dialog = Robolectric.buildActivity(PwdDilogActivity3.class,
                shadowOf(todo).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(dialog.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText(PASSWORD);
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        assertEquals(dialog.getString(R.string.net_No_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
    }

    /** 20 minutes after the last login the server has dropped the session: the list logs in again. */
    @Test
    public void anExpiredSessionLogsInAgain() throws Exception {
        OAListActivity3 todo = open(OAListActivity3.class);
        logIn(todo, PASSWORD);
        await(() -> shown(todo) == 20);
        String old = MyApplication.mainPref.getString("seid7", "");
        expireSession();

        OAListActivity3 again = open(OAListActivity3.class);
        await(() -> shown(again) == 20);
        String renewed = MyApplication.mainPref.getString("seid7", "");
        assertNotEquals(old, renewed);
        assertTrue(renewed.startsWith("DomAuthSessId="));
    }

    /** The handled and finished boxes get the login page twice (a session the server dropped): a later refresh is sent again. */
    @Test
    public void aRefreshAfterTwoLoginPagesIsSentAgain() throws Exception {
        logIn(open(OAListActivity3.class), PASSWORD);
        for (Class<? extends Activity> box : Arrays.asList(SerchListActivity.class, SerchLSListActivity.class)) {
            // within 20 minutes of the last login, the login hands back this session, which the server does not know
            MyApplication.mainPref.edit().putString("seid7", "DomAuthSessId=DROPPED").apply();
            ShadowLog.clear();
            Activity list = open(box);
            await(() -> ShadowLog.getLogsForTag("resStrsd").size() == 2); // the reply and the retry's
            expireSession(); // now a login is due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            list.findViewById(R.id.t_head).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            await(() -> shown(list) > 0);
        }
    }
}
