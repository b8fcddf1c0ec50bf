/*
 * Exercises the one-to-one chat screen MsgMain, its long-press message actions and the single-chat
 * settings screen. openChat starts a chat whose intent carries currmac and name, type fills the
 * input and presses send, and longPress opens a bubble's menu and picks an entry by its label.
 * Outgoing messages are checked on a Peer for the other user, whose DataObj payload is split on
 * "∈" and its third part parsed as a Row. Incoming ones are pushed over the socket while the
 * service runs, or saved directly through MsgData.saveIncomingRow. The stored message, recent and
 * collect tables are read back to check what each action changed.
 */
package com.example.netvmeet.chat;

import com.example.netvmeet.Peer;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.NewTreeActivity.NewTreeActivity;
import com.example.netvmeet.StartApp;
import com.example.netvmeet.activity.CameraActivity;
import com.example.netvmeet.activity.CollectActivity;
import com.example.netvmeet.activity.CollectItemActivity;
import com.example.netvmeet.activity.SelectUserChatActivity;
import com.example.netvmeet.msg.MsgMain;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.activity.ChatSingleSettingActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyServiceZHY;
import com.example.netvmeet.views.MovieRecorderView;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen MsgMain: sending, receiving and the long-press actions on a message. */
public class ChatTest extends AppTestBase {
    /**
     * User macs shared with ChatGroupTest, which builds its groups from the same two users.
     */
    static final String LISI = "FF-00-00-00-00-02";
    static final String WANGWU = "FF-00-00-00-00-03";

    /** Earlier tests' messages stay in the account's files: each test starts without any. */
    @Before
    public void clearMessages() {
        // Each table is loaded first so its file's rows are in memory. Both the row list and the
        // key map are then cleared, and the empty table is saved back.
        for (String name : new String[]{MsgData.msgListTable, MsgData.recentListTable, "collectList"}) {
            Tbl t = MyApplication.msgSet.getTable(name);
            t.load();
            t.rows.clear();
            t.rowMap.clear();
            t.save();
        }
    }

    static MsgMain openChat(String mac, String name) {
        // currmac is the other user's mac and name the title; neither is checked against the user
        // list here.
        Intent intent = new Intent(context(), MsgMain.class).putExtra("currmac", mac).putExtra("name", name);
        return Robolectric.buildActivity(MsgMain.class, intent).setup().get();
    }

    static void type(MsgMain chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_bottom_et_sendmessage)).setText(text);
        // Pressing send stores the message and sends it through the app's own socket code.
        chat.findViewById(R.id.msg_bottom_send).performClick();
    }

    static ListAdapter messages(MsgMain chat) {
        return ((ListView) chat.findViewById(R.id.msg_main_list)).getAdapter();
    }

    static Tbl msgTable() {
        return MyApplication.msgSet.getTable(MsgData.msgListTable);
    }

    /** The item view of message i as the list shows it. */
    static View item(MsgMain chat, int i) {
        ListView list = chat.findViewById(R.id.msg_main_list);
        // The view is made fresh from the adapter, so it reflects the stored row at this moment.
        return list.getAdapter().getView(i, null, list);
    }

    /** Long-presses the bubble of message i and picks the menu entry with the given label. */
    static void longPress(MsgMain chat, int i, int label) {
        View v = item(chat, i);
        // Own messages use chat_user_layout and received ones chat_friend_layout, so whichever
        // exists is pressed.
        View bubble = v.findViewById(R.id.chat_user_layout);
        (bubble != null ? bubble : v.findViewById(R.id.chat_friend_layout)).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int k = 0; k < items.getCount(); k++) {
            // Entries are matched by their label text, so a label missing from this message's menu
            // fails below.
            if (chat.getString(label).equals(items.getItem(k).toString())) {
                shadowOf(menu).clickOnItem(k);
                // Idles the main looper so work posted by the chosen action has run before the
                // test reads anything.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + chat.getString(label));
    }

    @Test
    public void textReachesTheOtherUser() throws Exception {
        try (Peer lisi = new Peer(LISI)) {
            MsgMain chat = openChat(LISI, "李四");
            type(chat, "你好李四");
            // The payload's "∈"-separated parts put the row text at index 2, as in
            // "MSGSET∈msglist∈rowid1≈…".
            Row got = new Row(lisi.next(InfoType.DataObj).split("∈")[2]);
            assertEquals("你好李四", got.getValue("msgTxt"));
            assertEquals(ME, got.getValue("sender"));
            // DoT marks the direction: "send" for mine, "rec" for received rows.
            assertEquals("send", MsgData.findRowsByKey(LISI, msgTable()).get(0).getValue("DoT"));
            assertEquals(1, messages(chat).getCount());
        }
    }

    @Test
    public void pushedMessageShowsInTheOpenChat() throws Exception {
        runStartedServices(MyServiceZHY.class);
        MsgMain chat = openChat(LISI, "李四");
        SocketObj so = socketObj(LISI);
        // Fields are joined by "∫" with "≈" between name and value; rowid1 is a timestamp, which
        // keeps it unique.
        SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), LISI, ME,
                "MSGSET∈msglist∈rowid1≈" + System.currentTimeMillis() + "∫infoType≈txt∫msgTxt≈下午开会∫sender≈" + LISI
                        + "∫senderName≈李四∫recs≈" + ME, so.getHost(), so.getPort(), so), null);
        // The message arrives on the service's thread, so the list count is polled until it shows.
        await(() -> messages(chat).getCount() == 1);
        assertEquals("下午开会", ((TextView) item(chat, 0).findViewById(R.id.chat_friend_content)).getText().toString());
    }

    @Test
    public void cameraPhotosAreUploadedThenSentToTheOtherUser() throws Exception {
        runStartedServices(MyServiceZHY.class);
        try (Peer lisi = new Peer(LISI)) {
            MsgMain chat = openChat(LISI, "李四");
            ((GridView) chat.findViewById(R.id.msg_bottom_add_grid)).performItemClick(null, 2, 2);
            Intent camera = shadowOf(chat).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            // A folder name based on the time keeps each run's photos apart.
            String dir = "p" + System.currentTimeMillis();
            File folder = new File(MyApplication.userDataDir + "img/" + dir);
            folder.mkdirs();
            Files.write(new File(folder, "1.jpg").toPath(), new byte[]{1, 2, 3});
            // The camera's result names the folder both as dirName and as a File.
            shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("dirName", dir).putExtra("file", folder));
            // the service sends the message once the folder's upload is reported done
            await(() -> !MsgData.rowsByAlias.containsKey(dir));
            Row got = new Row(lisi.next(InfoType.DataObj).split("∈")[2]);
            assertEquals("img", got.getValue("infoType"));
            assertEquals("img/" + dir, got.getValue("msgTxt"));
            // The photo's bytes reach the server's img folder unchanged.
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(serverDir, "img/" + dir + "/1.jpg").toPath()));
        }
    }

    @Test
    public void aVideoRecordedAfterACancelledOneIsSent() throws Exception {
        // The media player reports every clip as 3000 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MsgMain chat = openChat(LISI, "李四");
        View shoot = chat.findViewById(R.id.shoot_button);
        MovieRecorderView recorder = chat.findViewById(R.id.movieRecorderView);
        // slid up before letting go: this one is dropped
        touch(shoot, MotionEvent.ACTION_DOWN, 300);
        Files.write(recorder.getmVecordFile().toPath(), new byte[]{1, 2, 3});
        // Moving up to y 200 before letting go marks the clip as cancelled.
        touch(shoot, MotionEvent.ACTION_MOVE, 200);
        touch(shoot, MotionEvent.ACTION_UP, 200);
        // pressed and let go
        touch(shoot, MotionEvent.ACTION_DOWN, 300);
        // The second press gives the recorder a new file, read after the press for that reason.
        File clip = recorder.getmVecordFile();
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        touch(shoot, MotionEvent.ACTION_UP, 300);
        // The kept clip is stored as a "sight" message for 李四.
        assertEquals("sight", MsgData.findRowsByKey(LISI, msgTable()).get(0).getValue("infoType"));
        // Its file is uploaded under the server's sight folder by its own name.
        await(() -> new File(serverDir, "sight/" + clip.getName()).exists());
    }

    private static void touch(View v, int action, float y) {
        // Down and event time are both 0, x is 10 and y the given value, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void recallWorksWithinTwoMinutesOnly() throws Exception {
        try (Peer lisi = new Peer(LISI)) {
            MsgMain chat = openChat(LISI, "李四");
            type(chat, "说错了");
            // Drains the text itself, so the next DataObj read is the recall.
            lisi.next(InfoType.DataObj);
            longPress(chat, 0, R.string.remove);
            Row recalled = new Row(lisi.next(InfoType.DataObj).split("∈")[2]);
            assertEquals("recall", recalled.getValue("infoType"));
            // The recall carries the rowid1 of the message it replaces.
            assertEquals(msgTable().rows.get(0).getValue("rowid1"), recalled.getValue("rowid1"));
            // The stored row is turned into a recall row rather than removed.
            assertEquals("recall", msgTable().rows.get(0).getValue("infoType"));
            assertEquals(chat.getString(R.string.msgMain_content_recall_meHint),
                    ((TextView) item(chat, 0).findViewById(R.id.msg_remove)).getText().toString());

            type(chat, "旧消息");
            lisi.next(InfoType.DataObj);
            // The second message sits at index 1 in the table.
            Row old = msgTable().rows.get(1);
            // rowid1 is moved back two minutes plus one second, e.g. now minus 121000 ms, past the
            // recall limit.
            old.setValue("rowid1", "" + (System.currentTimeMillis() - 2 * 60 * 1000 - 1000));
            longPress(chat, 1, R.string.remove);
            // The old message keeps its "txt" type: no recall happened.
            assertEquals("txt", old.getValue("infoType"));
            Dialog refused = ShadowDialog.getLatestDialog();
            // The refusal dialog holds the msgRemove_ensure button.
            assertNotNull(refused.findViewById(R.id.msgRemove_ensure));
        }
    }

    @Test
    public void deleteRemovesTheMessageAndRollsBackThePreview() throws Exception {
        MsgMain chat = openChat(LISI, "李四");
        type(chat, "第一条");
        type(chat, "第二条");
        // Deletes the second message; the first must become the chat's preview again.
        longPress(chat, 1, R.string.delete);
        assertEquals(1, messages(chat).getCount());
        assertEquals(1, MsgData.findRowsByKey(LISI, msgTable()).size());
        Tbl recent = MyApplication.msgSet.getTable(MsgData.recentListTable);
        // The recent row's preview text falls back to the remaining message.
        assertEquals("第一条", recent.rowMap.get(LISI).getValue("msgTxt"));
    }

    @Test
    public void collectedMessageShowsInFavourites() throws Exception {
        MsgMain chat = openChat(LISI, "李四");
        type(chat, "收藏这条");
        longPress(chat, 0, R.string.msgMain_content_Collection);
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = collect.findViewById(R.id.collect_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The collected text is found anywhere in the item's views, whatever layout the item uses.
        assertTrue(collectedTexts(list).contains("收藏这条"));
        // Tapping the item's layout opens the collected message's detail screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.collect_layout).performClick();
        CollectItemActivity item = StartApp.next(collect, CollectItemActivity.class);
        assertEquals("收藏这条", ((TextView) item.findViewById(R.id.collect_content_tv)).getText().toString());
    }

    private static String collectedTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Only the first item's view is read, and it is made fresh from the adapter.
        View v = list.getAdapter().getView(0, null, list);
        appendTexts(v, sb);
        return sb.toString();
    }

    private static void appendTexts(View v, StringBuilder sb) {
        // Walks the view tree depth first, appending each TextView's text followed by "|".
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                appendTexts(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void forwardSendsTheMessageToTheChosenUser() throws Exception {
        try (Peer wangwu = new Peer(WANGWU)) {
            MsgMain chat = openChat(LISI, "李四");
            type(chat, "请转告");
            longPress(chat, 0, R.string.transpond);
            SelectUserChatActivity select = StartApp.next(chat, SelectUserChatActivity.class);
            // the user is picked in the organisation tree, which hands back the chosen macs
            select.findViewById(R.id.t_operate).performClick();
            Intent tree = shadowOf(select).getNextStartedActivity();
            assertEquals(NewTreeActivity.class.getName(), tree.getComponent().getClassName());
            // The tree hands back "WANGWU," as the chosen macs.
            shadowOf(select).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("mac", WANGWU + ","));
            select.findViewById(R.id.t_head_text).performClick();
            Row got = new Row(wangwu.next(InfoType.DataObj).split("∈")[2]);
            assertEquals("请转告", got.getValue("msgTxt"));
            // recs names 王五 alone, without the trailing comma.
            assertEquals(WANGWU, got.getValue("recs"));
            // The forwarded copy is stored under 王五's chat as well.
            assertEquals("请转告", MsgData.findRowsByKey(WANGWU, msgTable()).get(0).getValue("msgTxt"));
        }
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        MsgMain chat = openChat(LISI, "李四");
        type(chat, "复制我");
        longPress(chat, 0, R.string.msgMain_content_copy);
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is exactly the message's text.
        assertEquals("复制我", cm.getText().toString());
    }

    private static void received(String id, String type) {
        // A received text from 王五 to me; the id doubles as rowid1, so a repeated id names the same
        // message.
        Row row = new Row("rowid1≈" + id + "∫infoType≈" + type + "∫msgTxt≈在吗∫DoT≈rec∫sender≈" + WANGWU
                + "∫senderName≈王五∫recs≈" + ME);
        // The incoming row goes into the message and recent tables, with the user list passed in
        // for 王五's details.
        MsgData.saveIncomingRow(row, msgTable(), MyApplication.msgSet.getTable(MsgData.recentListTable),
                MyApplication.baseSet.getTable("userlist"));
    }

    @Test
    public void unreadCountRisesOnlyForNewMessagesOutsideTheOpenChat() throws Exception {
        received("1", "txt");
        received("2", "txt");
        // Two new messages from 王五 give an unread count of 2.
        assertEquals(2, MsgData.getUnreadCount());
        // The recall replaces message 2 and adds nothing to the count.
        received("2", "recall");
        assertEquals(2, MsgData.getUnreadCount());
        // Opening 王五's chat clears his unread count.
        openChat(WANGWU, "王五");
        assertEquals(0, MsgData.getUnreadCount());
        // A message arriving while his chat is open is not counted.
        received("3", "txt");
        assertEquals(0, MsgData.getUnreadCount());
        assertEquals(3, msgTable().rows.size()); // the recall replaced its message
    }

    @Test
    public void singleChatSettingsMuteAndUnmuteThatChat() throws Exception {
        Intent intent = new Intent(context(), ChatSingleSettingActivity.class).putExtra("currmac", LISI).putExtra("name", "李四");
        ChatSingleSettingActivity settings = Robolectric.buildActivity(ChatSingleSettingActivity.class, intent).setup().get();
        // The unblock switch adds "LISI," to disturbMacs and to the "unditurbMacs" preference.
        settings.findViewById(R.id.iv_switch_unblock_singlemsg).performClick();
        assertTrue(MyApplication.disturbMacs.contains(LISI + ","));
        assertTrue(MyApplication.mainPref.getString("unditurbMacs", "").contains(LISI + ","));
        // The block switch takes "LISI," out of the preference again.
        settings.findViewById(R.id.iv_switch_block_singlemsg).performClick();
        assertTrue(!MyApplication.mainPref.getString("unditurbMacs", "").contains(LISI + ","));
    }

    @Test
    public void aChatWithoutMessagesCanBePinnedThenUnpinned() throws Exception {
        Intent intent = new Intent(context(), ChatSingleSettingActivity.class).putExtra("currmac", LISI).putExtra("name", "李四");
        ChatSingleSettingActivity settings = Robolectric.buildActivity(ChatSingleSettingActivity.class, intent).setup().get();
        // Pinning works with no messages yet: the recent row found for 李四 gets isTop "true".
        settings.findViewById(R.id.iv_switch_unchattotop).performClick();
        assertEquals("true", MsgData.findRecentRow(LISI, MyApplication.msgSet.getTable(MsgData.recentListTable)).getValue("isTop"));
        // Unpinning sets isTop back to "false" on the same row.
        settings.findViewById(R.id.iv_switch_chattotop).performClick();
        assertEquals("false", MsgData.findRecentRow(LISI, MyApplication.msgSet.getTable(MsgData.recentListTable)).getValue("isTop"));
    }
}
