/*
 * Checks what `MyServiceZHY` does with frames sent to this account, either over the server by
 * `push` or straight to the service by `deliver`. Before each test, the service the app started at
 * launch is taken from the shadow application, then created and given a start command. Each test
 * then watches for the results the service produces off the test thread: broadcasts collected with
 * `receive`, started activities, saved tables, notifications and preferences, waiting on each with
 * `await`. Frames carry a set∈table∈row content, or a plain control word such as SysLock sent from
 * `SERVER`.
 */
package com.example.netvmeet.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.activity.WelActivity;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.tool.DateTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyServiceZHY as the app starts it: what the server pushes reaches the account's tables and screens. */
public class PushServiceTest extends AppTestBase {
    /**
     * A second account that sends data to ME.
     */
    private static final String OTHER = "FF-00-00-00-00-02";
    /**
     * The sender id used for the server's control messages.
     */
    private static final String SERVER = "00-00-00-00-00-00";

    @Before
    public void startPushService() {
        // lets the app's alert sound play: Robolectric's media player needs to know the file
        Intent started = shadowOf((Application) context()).getNextStartedService();
        // The first service the app started at launch must be the push service.
        assertEquals(MyServiceZHY.class.getName(), started.getComponent().getClassName());
        // Creates the service and gives it one start command, with flags 0 and start id 1.
        Robolectric.buildService(MyServiceZHY.class, started).create().startCommand(0, 1);
    }

    /** Sends content to this account over the server, as the user from would. */
    private void push(InfoType type, String from, String content) {
        // A connection for the sending account, so the frame travels from `from` to ME through the
        // server.
        SocketObj so = socketObj(from);
        SocketUtil.sendMessage(new MessageObj(type, System.currentTimeMillis(), from, ME, content,
                so.getHost(), so.getPort(), so), null);
    }

    /** Hands a frame to the service as the push channel does. */
    private static void deliver(MessageObj m) {
        // Skips the server entirely, which is why frames built for this carry a null host, port 0
        // and a null socket.
        context().sendBroadcast(new Intent("iHN.chng.com.cn.server").putExtra("MessageObj", m));
    }

    private static Intent nextActivity() throws Exception {
        // A one-slot array lets the lambda keep the intent it takes from the queue; the queue
        // hands each one out only once.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf((Application) context()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void pushedRowIsStoredBroadcastAndNotified() throws Exception {
        List<Intent> screens = receive("iHN.chng.com.cn.notice");
        String id = "n" + System.nanoTime();
        // The finish time lies one day ahead (86400000 ms) of now.
        String finish = DateTool.formatTime(System.currentTimeMillis() + 86400000L);
        push(InfoType.DataObj, OTHER, "NOTICESET∈noticelist∈rowid1≈" + id + "∫Topic≈停电通知∫finishTime≈" + finish);
        await(() -> !screens.isEmpty());
        assertEquals(id, new Row(screens.get(0).getStringExtra("notice")).getValue("rowid1"));
        Set saved = new Set("NOTICESET", MyApplication.userDataDir);
        saved.getTable("noticelist").load();
        assertEquals("停电通知", saved.getTable("noticelist").rowMap.get(id).getValue("Topic"));
        // The pushed notice is also tracked as unread ("0") in noticelistnew.
        assertEquals("0", MyApplication.noticeSet.getTable("noticelistnew").rowMap.get(id).getValue("isread"));
        NotificationManager notices = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notices).getAllNotifications().isEmpty());
    }

    @Test
    public void pushedChatMessageLandsInTheMessageTables() throws Exception {
        List<Intent> screens = receive("iHN.chng.com.cn.Action_Msg_Data");
        String id = "" + System.nanoTime();
        push(InfoType.DataObj, OTHER, "MSGSET∈msglist∈rowid1≈" + id + "∫infoType≈txt∫msgTxt≈你好∫sender≈" + OTHER
                + "∫senderName≈李四∫recs≈" + ME);
        await(() -> !screens.isEmpty());
        Row msg = MyApplication.msgSet.getTable(MsgData.msgListTable).rowMap.get(id);
        // Marked as received, and searchable under the sender.
        assertEquals("rec", msg.getValue("DoT"));
        assertEquals(OTHER, msg.getValue("searchKey"));
        // The recent-chats row is keyed by the sender and holds the latest text and the sender's
        // name.
        Row recent = MyApplication.msgSet.getTable(MsgData.recentListTable).rowMap.get(OTHER);
        assertEquals("你好", recent.getValue("msgTxt"));
        assertEquals("李四", recent.getValue("name"));
    }

    @Test
    public void sysLockLocksTheAppAndSysUnlockFreesIt() throws Exception {
        File lock = new File(MyApplication.userDataDir + "SysLock");
        push(InfoType.Msg, SERVER, "SysLock");
        // SysLock sends the app to WelActivity and leaves a lock file in the account's data
        // folder.
        assertEquals(WelActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(lock.exists());
        List<Intent> unlocked = receive("SysUnlock");
        push(InfoType.Msg, SERVER, "SysUnlock");
        await(() -> !unlocked.isEmpty());
        assertFalse(lock.exists());
    }

    @Test
    public void forcedLogoutDropsTheAccount() throws Exception {
        Shared.loadingDone = true; // the app was in use
        push(InfoType.Msg, SERVER, "下线通讯");
        Intent reg = nextActivity();
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        // The account's MAC is replaced in memory and in the global preferences.
        assertEquals("FF-FF-FF-FF-FF-FF", MyApplication.macAddress);
        assertEquals("FF-FF-FF-FF-FF-FF", MyApplication.globalPref.getString("myMac", ""));
        // The default of true makes a missing key fail, so the flag must really be stored as
        // false.
        assertFalse(MyApplication.mainPref.getBoolean("isCheckReg", true));
        RegActivity form = Robolectric.buildActivity(RegActivity.class, reg).setup().get();
        assertFalse(form.isFinishing()); // it stays at the registration form, not routed on to the launcher
    }

    @Test
    public void pwdUpdateResetsTheGesture() throws Exception {
        MyApplication.gesture = "1,4,7";
        // Set in both places, so the checks show PwdUpdate resets the stored value and the live
        // field alike.
        MyApplication.mainPrefEditor.putString("gesture", "1,4,7").commit();
        push(InfoType.Msg, SERVER, "PwdUpdate");
        await(() -> "1,2,3,5,7,8,9".equals(MyApplication.mainPref.getString("gesture", "")));
        assertEquals("1,2,3,5,7,8,9", MyApplication.gesture);
    }

    @Test
    public void userStatesFromTheServerAreKept() throws Exception {
        // Cleared first, so the await below passes only on states that arrive after the send.
        MyApplication.statusMap.clear();
        SocketUtil.send("", MyApplication.socketObj);
        // Keys in statusMap are normalized MACs, so lookups go through the same normalizeMac.
        await(() -> "1".equals(MyApplication.statusMap.get(DataTool.normalizeMac(ME))));
        assertEquals("0", MyApplication.statusMap.get(DataTool.normalizeMac(OTHER)));
    }

    @Test
    public void pushesAreStoredByTheirSetAndTablePrefix() throws Exception {
        List<Intent> car = receive("iHN.chng.com.cn.car");
        List<Intent> quick = receive("iHN.chng.com.cn.quick");
        List<Intent> mine = receive("iHN.chng.com.cn.car_me");
        long t = System.nanoTime();
        deliver(new MessageObj(InfoType.DataObj, t, OTHER, ME, "ORDERCAR∈order∈rowid1≈c" + t + "∫rowCreatMac≈" + OTHER, null, 0, null));
        deliver(new MessageObj(InfoType.DataObj, t, OTHER, ME, "ORDERCARA∈ordera∈rowid1≈q" + t + "∫rowCreatMac≈" + OTHER, null, 0, null));
        // The same set and table as the first frame, but rowCreatMac is ME, so it goes to car_me
        // instead of car.
        deliver(new MessageObj(InfoType.DataObj, t, OTHER, ME, "ORDERCAR∈order∈rowid1≈m" + t + "∫rowCreatMac≈" + ME, null, 0, null));
        await(() -> car.size() + quick.size() + mine.size() == 3);
        assertEquals(1, car.size());
        assertEquals(1, quick.size());
        assertEquals("m" + t, new Row(mine.get(0).getStringExtra("car")).getValue("rowid1"));
        assertTrue(MyApplication.orderCarSet.getTable("order").rowMap.containsKey("c" + t));
        // ORDERCAR is a prefix of ORDERCARA, yet the c row must stay out of ordera.
        assertNull(MyApplication.orderCarASet.getTable("ordera").rowMap.get("c" + t));
        assertTrue(MyApplication.orderCarASet.getTable("ordera").rowMap.containsKey("q" + t));
    }

    @Test
    public void aPushRepeatedRightAwayIsDropped() throws Exception {
        List<Intent> votes = receive("iHN.chng.com.cn.vote");
        long t = System.nanoTime();
        MessageObj first = new MessageObj(InfoType.DataObj, t, OTHER, ME, "BIZSET∈vote∈rowid1≈a" + t, null, 0, null);
        MessageObj second = new MessageObj(InfoType.DataObj, t, OTHER, ME, "BIZSET∈vote∈rowid1≈b" + t, null, 0, null);
        deliver(first);
        deliver(first);
        deliver(second);
        // Sequence first, first, second, first: the second "first" follows itself at once and is
        // dropped, while the last comes after "second" and passes, giving 3.
        deliver(first);
        await(() -> votes.size() >= 3);
        // Runs any late work, so an accepted fourth broadcast would show up before the exact count
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, votes.size());
    }
}
