package com.example.netvmeet.oa;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.activity.EmailAction1Activity;
import com.example.netvmeet.newoa.activity.EmailAction2Activity;
import com.example.netvmeet.newoa.activity.EmailAction3Activity;
import com.example.netvmeet.newoa.activity.EmailActionbackActivity;
import com.example.netvmeet.newoa.activity.EmailInfoActivity;
import com.example.netvmeet.newoa.activity.OAListActivity3;
import com.example.netvmeet.newoa.bean.newOaBean;
import com.example.netvmeet.newoa.erji.MyActivity;
import com.example.netvmeet.newoa.erji.ZBMyActivity;
import com.example.netvmeet.newoa.zaiban.OAZBListActivity3;
import com.example.netvmeet.newoa.zaiban.ZBAction1Activity;
import com.example.netvmeet.newoa.zaiban.ZBInfoActivity;
import com.example.netvmeet.newoa.zbfragment.ZBContentConfigFragment;
import com.example.netvmeet.newoa.activity.TypicalWordsActivity3;
import com.example.netvmeet.newoa.bean.ActionBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import standin.server.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Handling a new-OA document; then the rules: a tree flow, a doc in progress, sending back, a single end flow, an expired session. */
public class OaHandleTest extends OaDocBase {

    /** 完成 with a comment: the flows, the departments, the users; the commit moves the doc to 李四. */
    @Test
    public void finishingSendsTheDocToTheChosenUser() throws Exception {
        EmailInfoActivity d = openDoc(0);
        await(() -> contentRow(d, "selFinish") != null);
        // the comment: a typical one, from the user's own and the common ones
        contentRow(d, "commentLocal").findViewById(R.id.content_comment_typic).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
        TypicalWordsActivity3 words = Robolectric.buildActivity(TypicalWordsActivity3.class, asked.intent).setup().get();
        ListView lv = (ListView) words.findViewById(R.id.listview1);
        await(() -> lv.getAdapter().getCount() == 3);
        View mine = lv.getAdapter().getView(2, null, lv);
        assertEquals("请按期办理", ((TextView) mine.findViewById(R.id.car_hotword_tv)).getText().toString());
        mine.performClick();
        shadowOf(d).receiveResult(asked.intent, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        drainRequests(); // the next flow (read on its own thread) is in before 完成
        contentRow(d, "selFinish").findViewById(R.id.btn_commit).performClick();
        confirm();

        EmailAction1Activity flows = next(EmailAction1Activity.class);
        RecyclerView list = (RecyclerView) flows.findViewById(R.id.groupMember_email_list);
        assertEquals("领导签发", text(item(list, 0)));
        assertEquals("部门会签", text(item(list, 1)));
        item(list, 0).findViewById(R.id.text_tv).performClick();
        EmailAction2Activity depts = next(EmailAction2Activity.class);
        list = (RecyclerView) depts.findViewById(R.id.groupMember_email_list);
        assertEquals("生产部", text(item(list, 0)));
        assertEquals("安全部", text(item(list, 1)));
        item(list, 0).findViewById(R.id.text_checkBox).performClick();
        depts.findViewById(R.id.btn_ok).performClick();
        EmailAction3Activity users = next(EmailAction3Activity.class);
        list = (RecyclerView) users.findViewById(R.id.groupMember_email_list);
        assertEquals("李四", text(item(list, 0)));
        item(list, 0).findViewById(R.id.text_checkBox).performClick();
        users.findViewById(R.id.btn_ok).performClick();

        EmailInfoActivity done = next(EmailInfoActivity.class);
        assertEquals("文件送至李四办理", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Row doc = serverTable("docs").rowMap.get(DOC25);
        assertEquals("10002", doc.getValue("todo"));
        assertEquals("N2", doc.getValue("node"));
        assertTrue(doc.getValue("handled").contains("10001"));
        assertEquals(" 请按期办理", last(serverTable("history")).getValue("comment"));
        // dismissing the message drops the entry from the to-do list
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(entries(MyApplication.oaSet2).rowMap.containsKey(DOC25));
        assertTrue(done.isFinishing());
    }

    /** A 树形并行 flow picks the users department by department in the tree (erji.MyActivity). */
    @Test
    public void aTreeFlowPicksUsersByDepartment() throws Exception {
        MyActivity tree = openTreeFlow();
        ExpandableListView depts = (ExpandableListView) tree.findViewById(R.id.alarm_clock_expandablelist);
        assertEquals(2, depts.getExpandableListAdapter().getGroupCount());
        depts.performItemClick(null, 1, 0); // 安全部: its users come from the server
        await(() -> "王五|王五".equals(((newOaBean) depts.getExpandableListAdapter().getChild(1, 0)).getName()));
        depts.performItemClick(null, 2, 0);
        tree.findViewById(R.id.btn_ok).performClick();
        next(EmailInfoActivity.class);
        assertEquals("文件送至王五办理", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Row doc = serverTable("docs").rowMap.get(DOC25);
        assertEquals("10003", doc.getValue("todo"));
        assertEquals("N3", doc.getValue("node"));
    }

    /** In the tree a user tapped twice is unselected again: 完成 sends nobody, and the doc stays with its handler. */
    @Test
    public void aUserTappedTwiceInTheTreeIsNotSent() throws Exception {
        MyActivity tree = openTreeFlow();
        ExpandableListView depts = (ExpandableListView) tree.findViewById(R.id.alarm_clock_expandablelist);
        depts.performItemClick(null, 1, 0);
        await(() -> "王五|王五".equals(((newOaBean) depts.getExpandableListAdapter().getChild(1, 0)).getName()));
        depts.performItemClick(null, 2, 0);
        depts.performItemClick(null, 2, 0);
        tree.findViewById(R.id.btn_ok).performClick();
        next(EmailInfoActivity.class);
        assertEquals("10001", serverTable("docs").rowMap.get(DOC25).getValue("todo"));
    }

    /** A doc in progress goes through the in-progress screens: 完成, the flows (ZBAction1Activity), the tree (ZBMyActivity). */
    @Test
    public void aDocInProgressIsHandledFromItsOwnScreens() throws Exception {
        todo = open(OAListActivity3.class);
        logIn(todo, PASSWORD);
        await(() -> shown(todo) == 20);
        OAZBListActivity3 doing = open(OAZBListActivity3.class);
        await(() -> shown(doing) == 20);
        String unid = ((Row) ((ListView) doing.findViewById(R.id.list_view)).getAdapter().getItem(0)).getValue("rowid1");
        row(doing, 0).performClick();
        ZBInfoActivity d = next(ZBInfoActivity.class);
        ZBContentConfigFragment content = tab(d, 0, ZBContentConfigFragment.class);
        await(() -> contentRow(content, "selFinish") != null);
        drainRequests(); // the next flow (read on its own thread) is in before 完成
        contentRow(content, "selFinish").findViewById(R.id.btn_commit).performClick();
        confirm();
        ZBAction1Activity flows = next(ZBAction1Activity.class);
        item((RecyclerView) flows.findViewById(R.id.groupMember_email_list), 1).findViewById(R.id.text_tv).performClick();
        ZBMyActivity tree = next(ZBMyActivity.class);
        ExpandableListView depts = (ExpandableListView) tree.findViewById(R.id.alarm_clock_expandablelist);
        depts.performItemClick(null, 1, 0);
        await(() -> "王五|王五".equals(((newOaBean) depts.getExpandableListAdapter().getChild(1, 0)).getName()));
        depts.performItemClick(null, 2, 0);
        tree.findViewById(R.id.btn_ok).performClick();
        next(ZBInfoActivity.class);
        Row doc = serverTable("docs").rowMap.get(unid);
        assertEquals("10002", doc.getValue("doing"));
        assertEquals("10003", doc.getValue("todo"));
        assertEquals("N3", doc.getValue("node"));
    }

    /** A server restart soon after login drops the session: a tapped flow is asked for once more, not on and on. */
    @Test
    public void aFlowRefusedSoonAfterLoginIsNotAskedForOnAndOn() throws Exception {
        todo = open(OAListActivity3.class);
        logIn(todo, PASSWORD);
        await(() -> shown(todo) == 20);
        ActionBean flows = new ActionBean();
        flows.setNnt(Arrays.asList("领导签发|N2"));
        ZBAction1Activity screen = Robolectric.buildActivity(ZBAction1Activity.class,
                new Intent().putExtra("actionBean", flows).putExtra("unid", DOC25)).setup().get();
        server.stop();
        server = StandInServer.start(serverDir);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SocketClient.EXECUTOR;
        long sent = pool.getTaskCount();
        item((RecyclerView) screen.findViewById(R.id.groupMember_email_list), 0).findViewById(R.id.text_tv).performClick();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(pool.getTaskCount() - sent), pool.getTaskCount() - sent <= 2);
    }

    /** 退回 lists the doc's earlier handlers (gopreflow); picking one sends the doc back to that node. */
    @Test
    public void sendingBackListsTheEarlierHandlers() throws Exception {
        EmailInfoActivity d = openDoc(0);
        await(() -> contentRow(d, "sel") != null);
        contentRow(d, "sel").findViewById(R.id.btn_unagree).performClick();
        confirm();
        EmailActionbackActivity back = next(EmailActionbackActivity.class);
        RecyclerView list = (RecyclerView) back.findViewById(R.id.groupMember_email_list);
        assertEquals(1, list.getAdapter().getItemCount());
        item(list, 0).findViewById(R.id.text_tv).performClick();
        await(back::isFinishing); // the commit's reply, before the detail it starts clears the form cache
        next(EmailInfoActivity.class);
        assertEquals("文件送至李四办理", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Row doc = serverTable("docs").rowMap.get(DOC25);
        assertEquals("10002", doc.getValue("todo"));
        assertEquals("N0", doc.getValue("node"));
    }

    /** Sending back with an expired session: picking a handler logs in again and still sends the doc back. */
    @Test
    public void sendingBackWithAnExpiredSessionLogsInAgain() throws Exception {
        EmailInfoActivity d = openDoc(0);
        await(() -> contentRow(d, "sel") != null);
        contentRow(d, "sel").findViewById(R.id.btn_unagree).performClick();
        confirm();
        Row pwd = pwdRow(); // the send-back list is asked for; the screen that shows it reads an expired session
        pwd.setValue("sessionid", "DomAuthSessId=EXPIRED");
        pwd.setValue("lastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 60000)));
        pwd.tbl.save();
        EmailActionbackActivity back = next(EmailActionbackActivity.class);
        item((RecyclerView) back.findViewById(R.id.groupMember_email_list), 0).findViewById(R.id.text_tv).performClick();
        await(back::isFinishing);
        assertEquals("N0", serverTable("docs").rowMap.get(DOC25).getValue("node"));
    }

    /** A server restart drops the session while the doc is being finished: the departments' and the users' step each log in again and go on. */
    @Test
    public void finishingLogsInAgainWhereTheSessionIsDropped() throws Exception {
        pickFlow(0);
        EmailAction2Activity depts = next(EmailAction2Activity.class);
        expireSession();
        item((RecyclerView) depts.findViewById(R.id.groupMember_email_list), 0).findViewById(R.id.text_checkBox).performClick();
        depts.findViewById(R.id.btn_ok).performClick();
        EmailAction3Activity users = next(EmailAction3Activity.class);
        expireSession();
        item((RecyclerView) users.findViewById(R.id.groupMember_email_list), 0).findViewById(R.id.text_checkBox).performClick();
        users.findViewById(R.id.btn_ok).performClick();
        await(users::isFinishing);
        assertEquals("N2", serverTable("docs").rowMap.get(DOC25).getValue("node"));
    }

    /** A next flow of one <结束> node needs no choosing: 完成 ends the doc, and the detail hears of it. */
    @Test
    public void aSingleEndFlowFinishesTheDocAtOnce() throws Exception {
        List<Intent> handled = receive("iHN.chng.com.cn.OA_Handle1");
        EmailInfoActivity d = openDoc(2);
        await(() -> contentRow(d, "selFinish") != null);
        drainRequests(); // the next flow (read on its own thread) is in before 完成
        contentRow(d, "selFinish").findViewById(R.id.btn_commit).performClick();
        confirm();
        await(() -> handled.size() == 1);
        assertEquals("结束", new Row(handled.get(0).getStringExtra("rowStr")).getValue("message"));
        Row doc = serverTable("docs").rowMap.get(DOC23);
        assertEquals("", doc.getValue("todo"));
        assertEquals("N4", doc.getValue("node"));
    }

    /** A 传阅 doc: 暂存 keeps the typed comment locally only; 阅毕 sends it, the doc leaves the box, the app records it. */
    @Test
    public void readingACirculatedDocLeavesTheBox() throws Exception {
        List<Intent> handled = receive("iHN.chng.com.cn.OA_Handle1");
        EmailInfoActivity d = openDoc(1);
        await(() -> contentRow(d, "YueBi") != null);
        ((EditText) contentRow(d, "commentLocal").findViewById(R.id.content_comment_edit)).setText("已阅");
        contentRow(d, "sel").findViewById(R.id.btn_commit).performClick();
        assertEquals("已阅", entries(MyApplication.oaSet2).rowMap.get(DOC24).getValue("commentLocal"));
        assertEquals("", serverTable("docs").rowMap.get(DOC24).getValue("handled"));
        contentRow(d, "YueBi").findViewById(R.id.btn_commit).performClick();
        confirm();
        await(() -> handled.size() == 1 && d.isFinishing());
        Row doc = serverTable("docs").rowMap.get(DOC24);
        assertEquals("", doc.getValue("todo"));
        assertEquals("10001", doc.getValue("handled"));
        assertEquals("已阅", last(serverTable("history")).getValue("comment"));
        Tbl actions = MyApplication.oaSet2.getTable("oaaction");
        actions.load();
        assertEquals(DOC24, last(actions).getValue("adocid"));
        assertEquals("YueBi", last(actions).getValue("action"));
        assertFalse(entries(MyApplication.oaSet2).rowMap.containsKey(DOC24));
    }

    /** After 20 minutes the server has dropped the session: the detail logs in again and shows the doc. */
    @Test
    public void anExpiredSessionLogsInAgainForTheDetail() throws Exception {
        todo = open(OAListActivity3.class);
        logIn(todo, PASSWORD);
        await(() -> shown(todo) == 20);
        Row pwd = pwdRow();
        pwd.setValue("sessionid", "DomAuthSessId=EXPIRED");
        pwd.setValue("lastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 60000)));
        pwd.tbl.save();
        EmailInfoActivity d = detail(0);
        assertEquals("部门核稿", MyApplication.paramsMap.get("fldNodeShow"));
        assertTrue(pwdRow().getValue("sessionid").startsWith("DomAuthSessId="));
        assertFalse(pwdRow().getValue("sessionid").endsWith("EXPIRED"));
    }

    /** Opens the first to-do doc, presses 完成 and picks the 树形并行 flow: the department tree it opens. */
    private MyActivity openTreeFlow() throws Exception {
        pickFlow(1);
        MyActivity tree = next(MyActivity.class);
        return tree;
    }

    /** Opens the first to-do doc, presses 完成 and picks the next flow's entry at the given index. */
    private void pickFlow(int index) throws Exception {
        EmailInfoActivity d = openDoc(0);
        await(() -> contentRow(d, "selFinish") != null);
        drainRequests(); // the next flow (read on its own thread) is in before 完成
        contentRow(d, "selFinish").findViewById(R.id.btn_commit).performClick();
        confirm();
        EmailAction1Activity flows = next(EmailAction1Activity.class);
        item((RecyclerView) flows.findViewById(R.id.groupMember_email_list), index).findViewById(R.id.text_tv).performClick();
    }

    private static Row last(Tbl t) {
        return t.rows.get(t.rows.size() - 1);
    }

    private static String text(View item) {
        return ((TextView) item.findViewById(R.id.text_tv)).getText().toString();
    }
}
