/*
 * Drives the group-chat screens under Robolectric against the app's own tables and, where a notice
 * must go out, a Peer socket standing in for one member's device. Each test builds a group with
 * newGroup, which walks the select-user screen, feeds back the organisation tree's result and
 * lands in the new chat. settings then opens the group settings screen from that chat's header.
 * Assertions read the shared MyApplication tables (grouplist in baseSet, the recent and message
 * lists in msgSet), and read the DataObj notices that Peer receives. Several tests idle the main
 * looper first, so that UI updates posted to it have run before a view is read.
 */
package com.example.netvmeet.chat;

import com.example.myImageutil.ImageShowUtil;
import com.example.netvmeet.Peer;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.NewTreeActivity.NewTreeActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.StartApp;
import com.example.netvmeet.activity.ChatGroupSettingActivity;
import com.example.netvmeet.adpter.ContactListAdapter2;
import com.example.netvmeet.activity.ChatGroupSettingDetailActivity;
import com.example.netvmeet.activity.EpGroupChatActivity;
import com.example.netvmeet.activity.QunliaoActivity;
import com.example.netvmeet.activity.RemoveGroupUserActivity;
import com.example.netvmeet.activity.SelectUserGroupActivity;
import com.example.netvmeet.msg.MsgMain;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyServiceZHY;
import com.example.netvmeet.task.WriteGroupIconAysncTask2;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.netvmeet.chat.ChatTest.LISI;
import static com.example.netvmeet.chat.ChatTest.WANGWU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group chats: a new group from the launcher's menu, its settings screen, removing, renaming, leaving. */
public class ChatGroupTest extends AppTestBase {

    /** The member list caches placeholder rows for users it does not know: not for the next tests. */
    @After
    public void dropPlaceholderUsers() {
        // rowMap is reached through the class, so it is static and outlives both the activity and
        // the test unless it is emptied here.
        MyApplication.rowMap.clear();
    }

    private static Tbl groups() {
        // Rows are keyed in rowMap by group id; "members" holds comma-terminated macs in order,
        // e.g. ME + "," + LISI + "," + WANGWU + ",".
        return MyApplication.baseSet.getTable("grouplist");
    }

    /**
     * Creates a group with me and the given users as the launcher's "new group" entry does; returns
     * its chat. A random group id that begins with "F" opens as a single chat (MsgMain's rule), so
     * such a group is made again.
     */
    private MsgMain newGroup(String... macs) {
        // Each pass creates a real group row, so a retry leaves the discarded "F" group in
        // grouplist; list-reading tests filter by id for this reason.
        MsgMain chat;
        do {
            chat = newGroupOnce(macs);
        } while (chat.getIntent().getStringExtra("currmac").startsWith("F"));
        return chat;
    }

    private MsgMain newGroupOnce(String... macs) {
        // macsMustSelcted keeps me ticked; the value ends with Separator.item, as the picked list
        // built below does.
        Intent intent = new Intent(context(), SelectUserGroupActivity.class)
                .putExtra("back_text", "发起群聊").putExtra("source", "addgroup")
                .putExtra("macsMustSelcted", ME + Separator.item);
        SelectUserGroupActivity select = Robolectric.buildActivity(SelectUserGroupActivity.class, intent).setup().get();
        // t_operate only starts the organisation tree; the tree itself never runs here, and its
        // launch intent is just checked.
        select.findViewById(R.id.t_operate).performClick();
        Intent tree = shadowOf(select).getNextStartedActivity();
        assertEquals(NewTreeActivity.class.getName(), tree.getComponent().getClassName());
        StringBuilder picked = new StringBuilder();
        for (String mac : macs) {
            // Each picked mac is followed by Separator.item, e.g. LISI + item + WANGWU + item for
            // two users.
            picked.append(mac).append(Separator.item);
        }
        // Hands the picked macs back as the tree's OK result, so the select screen adds them to
        // me.
        shadowOf(select).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("mac", picked.toString()));
        // The header confirm creates the group and starts its chat, which StartApp.next picks up
        // as a MsgMain.
        select.findViewById(R.id.t_head_text).performClick();
        return StartApp.next(select, MsgMain.class);
    }

    private static ChatGroupSettingActivity settings(MsgMain chat) {
        // In a group chat the header tap leads to the group settings screen, not to a single
        // chat's settings.
        chat.findViewById(R.id.t_head).performClick();
        return StartApp.next(chat, ChatGroupSettingActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newGroupIsCreatedAndItsMembersShown() throws Exception {
        MsgMain chat = newGroup(LISI, WANGWU);
        String id = chat.getIntent().getStringExtra("currmac");
        Row group = groups().rowMap.get(id);
        // Me first, then the picked users in the order they were passed.
        assertEquals(ME + "," + LISI + "," + WANGWU + ",", group.getValue("members"));
        ChatGroupSettingActivity settings = settings(chat);
        // The count label ends with full-width parentheses, so three members read "（3）".
        assertTrue(text(settings, R.id.tv_count).endsWith("（3）"));
        // The name shown comes from the stored row, whatever name creation gave it.
        assertEquals(group.getValue("name"), text(settings, R.id.tv_name_content));
        // the owner sees the three members, then the add and remove tiles
        assertEquals(5, ((GridView) settings.findViewById(R.id.gv_user)).getAdapter().getCount());
    }

    @Test
    public void removingAMemberUpdatesTheGroupAndTellsTheOthers() throws Exception {
        try (Peer wangwu = new Peer(WANGWU)) {
            MsgMain chat = newGroup(LISI, WANGWU);
            String id = chat.getIntent().getStringExtra("currmac");
            ChatGroupSettingActivity settings = settings(chat);
            GridView grid = settings.findViewById(R.id.gv_user);
            // Position 4 is the remove tile: members sit at 0 to 2, the add tile at 3, remove at
            // 4.
            grid.performItemClick(null, 4, 4);
            RemoveGroupUserActivity remove = StartApp.next(settings, RemoveGroupUserActivity.class);
            ListView list = remove.findViewById(R.id.contact_list);
            ContactListAdapter2 members = (ContactListAdapter2) list.getAdapter();
            // without the directory both show the unknown name: tick rows until 李四's is ticked
            for (int i = 0; !members.getSelectedIds().contains(LISI); i++) {
                // A fresh view is made for row i on each pass; clicking it toggles that row's
                // tick.
                View v = members.getView(i, null, list);
                v.performClick();
                if (!members.getSelectedIds().contains(LISI)) {
                    // The row was not 李四's, so the second click unticks it again, and only 李四 ends
                    // up selected.
                    v.performClick();
                }
            }
            // Confirming writes the shorter list and sends the removal notice to the remaining
            // members.
            remove.findViewById(R.id.t_head_text).performClick();
            assertEquals(ME + "," + WANGWU + ",", groups().rowMap.get(id).getValue("members"));
            // 王五 stays in the group, so his Peer gets the "delmac" notice naming the group in
            // groupMac.
            Row notice = new Row(wangwu.next(InfoType.DataObj));
            assertEquals("delmac", notice.getValue("infoType"));
            assertEquals(id, notice.getValue("groupMac"));
            // The settings screen's count is refreshed through the main looper, so it reads "（2）"
            // only after idling.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(text(settings, R.id.tv_count).endsWith("（2）"));
        }
    }

    @Test
    public void renamingTheGroupIsSavedAndSent() throws Exception {
        try (Peer lisi = new Peer(LISI)) {
            MsgMain chat = newGroup(LISI, WANGWU);
            String id = chat.getIntent().getStringExtra("currmac");
            ChatGroupSettingActivity settings = settings(chat);
            // ll_name opens the detail screen where the name is edited.
            settings.findViewById(R.id.ll_name).performClick();
            ChatGroupSettingDetailActivity detail = StartApp.next(settings, ChatGroupSettingDetailActivity.class);
            ((EditText) detail.findViewById(R.id.et_name)).setText("项目组");
            // btn_ok saves the name into grouplist and sends a "groupnewname" notice to the
            // members.
            detail.findViewById(R.id.btn_ok).performClick();
            assertEquals("项目组", groups().rowMap.get(id).getValue("name"));
            // 李四 is still a member, so his Peer receives the notice with the new name in
            // groupName.
            Row notice = new Row(lisi.next(InfoType.DataObj));
            assertEquals("groupnewname", notice.getValue("infoType"));
            assertEquals("项目组", notice.getValue("groupName"));
            // The settings screen shows the new name once posted work on the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("项目组", text(settings, R.id.tv_name_content));
        }
    }

    @Test
    public void aMemberSeesTheNewNameAfterARename() throws Exception {
        // The started service is run so the app listens for messages pushed over the socket.
        runStartedServices(MyServiceZHY.class);
        MsgMain chat = newGroup(LISI, WANGWU);
        String id = chat.getIntent().getStringExtra("currmac");
        String members = groups().rowMap.get(id).getValue("members");
        // 李四 renames the group: his app sends the notice its rename screen sends
        Row rename = MsgData.newGroupMemberRow("\"李四\"修改群名为\"项目组\"", "groupnewname", id, id, members, "项目组");
        // socketObj gives the address the app listens on, used here as if 李四's app sent the
        // notice.
        SocketObj so = socketObj(LISI);
        // The message goes from the group id to its member list, carrying the rename row as text.
        SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), id, members, rename.toString(),
                so.getHost(), so.getPort(), so), null);
        // The chat title is polled until it starts with the new name, since the notice arrives on
        // another thread.
        await(() -> text(chat, R.id.t_back_text).startsWith("项目组"));
        // The recent list's row for the group carries the new name as well.
        assertEquals("项目组", MyApplication.msgSet.getTable(MsgData.recentListTable).rowMap.get(id).getValue("name"));
        // A fresh group list screen reads the stored groups again, so it reflects the rename.
        ListView list = Robolectric.buildActivity(QunliaoActivity.class).setup().get().findViewById(R.id.lv);
        // groups newGroup made again (an id beginning with "F") are listed too: only this one's rows count
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Row row = (Row) list.getAdapter().getItem(i);
            if (id.equals(row.getValue("rowid1"))) {
                names.add(row.getValue("name"));
            }
        }
        assertEquals(Collections.singletonList("项目组"), names);
    }

    /** A rename of a group whose chat is not in the recent list is still saved with its notice. */
    @Test
    public void aRenameOfAGroupWithoutARecentChatIsSaved() throws Exception {
        runStartedServices(MyServiceZHY.class);
        MsgMain chat = newGroup(LISI, WANGWU);
        String id = chat.getIntent().getStringExtra("currmac");
        String members = groups().rowMap.get(id).getValue("members");
        Tbl recent = MyApplication.msgSet.getTable(MsgData.recentListTable);
        // Group creation may have left a recent row; it is deleted and the table saved so the file
        // matches too.
        if (recent.rowMap.get(id) != null) {
            recent.rowMap.get(id).delete();
            recent.save();
        }
        Row rename = MsgData.newGroupMemberRow("\"李四\"修改群名为\"项目组\"", "groupnewname", id, id, members, "项目组");
        SocketObj so = socketObj(LISI);
        SocketUtil.sendMessage(new MessageObj(InfoType.DataObj, System.currentTimeMillis(), id, members, rename.toString(),
                so.getHost(), so.getPort(), so), null);
        // The rename notice creates the recent row again, named with the new name.
        await(() -> recent.rowMap.get(id) != null);
        assertEquals("项目组", recent.rowMap.get(id).getValue("name"));
        assertEquals("项目组", groups().rowMap.get(id).getValue("name"));
    }

    @Test
    public void leavingTheGroupDropsMeAndItsChat() throws Exception {
        try (Peer lisi = new Peer(LISI)) {
            MsgMain chat = newGroup(LISI, WANGWU);
            String id = chat.getIntent().getStringExtra("currmac");
            // Sending a message gives the chat stored messages and a recent row, both of which
            // leaving must drop.
            ChatTest.type(chat, "大家好");
            // 李四's copy of the greeting is drained, so the next DataObj he reads is the leave
            // notice.
            lisi.next(InfoType.DataObj);
            ChatGroupSettingActivity settings = settings(chat);
            // The owner sees "删除并退出" on this button.
            assertEquals("删除并退出", text(settings, R.id.tv_delete_exit));
            settings.findViewById(R.id.tv_delete_exit).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            // Confirming the dialog removes me from the group and clears its chat.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only me is gone: "LISI,WANGWU," remains.
            assertEquals(LISI + "," + WANGWU + ",", groups().rowMap.get(id).getValue("members"));
            Row notice = new Row(lisi.next(InfoType.DataObj));
            assertEquals("delmac", notice.getValue("infoType"));
            // delmacs names just me, without the trailing comma the members list uses.
            assertEquals(ME, notice.getValue("delmacs"));
            assertNull(MyApplication.msgSet.getTable(MsgData.recentListTable).rowMap.get(id));
            // No message rows keyed by the group id remain.
            assertTrue(MsgData.findRowsByKey(id, MyApplication.msgSet.getTable(MsgData.msgListTable)).isEmpty());
            // Both the settings screen and the chat are closed.
            assertTrue(settings.isFinishing());
            assertTrue(chat.isFinishing());
        }
    }

    @Test
    public void leavingARenamedGroupKeepsItsNewName() throws Exception {
        MsgMain chat = newGroup(LISI, WANGWU);
        String id = chat.getIntent().getStringExtra("currmac");
        ChatGroupSettingActivity settings = settings(chat);
        settings.findViewById(R.id.ll_name).performClick();
        ChatGroupSettingDetailActivity detail = StartApp.next(settings, ChatGroupSettingDetailActivity.class);
        ((EditText) detail.findViewById(R.id.et_name)).setText("项目组");
        detail.findViewById(R.id.btn_ok).performClick();
        // The rename and the leave run back to back; the members rewrite must keep the saved name.
        settings.findViewById(R.id.tv_delete_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LISI + "," + WANGWU + ",", groups().rowMap.get(id).getValue("members"));
        assertEquals("项目组", groups().rowMap.get(id).getValue("name"));
    }

    @Test
    public void groupListShowsTheNewGroupAndOpensItsChat() throws Exception {
        String id = newGroup(LISI, WANGWU).getIntent().getStringExtra("currmac");
        QunliaoActivity list = Robolectric.buildActivity(QunliaoActivity.class).setup().get();
        ListView groups = list.findViewById(R.id.lv);
        // Holds the list position of the row whose rowid1 is the new group's id; the last match
        // wins.
        int at = -1;
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (id.equals(((Row) groups.getAdapter().getItem(i)).getValue("rowid1"))) {
                at = i;
            }
        }
        // Clicking the row's item view opens that group's chat.
        groups.getAdapter().getView(at, null, groups).performClick();
        MsgMain chat = StartApp.next(list, MsgMain.class);
        assertEquals(id, chat.getIntent().getStringExtra("currmac"));
        // sendMac on the chat's intent is the group's members string.
        assertEquals(ME + "," + LISI + "," + WANGWU + ",", chat.getIntent().getStringExtra("sendMac"));
    }

    @Test
    public void enterpriseGroupsAreFetchedForMe() throws Exception {
        EpGroupChatActivity ep = Robolectric.buildActivity(EpGroupChatActivity.class).setup().get();
        // The adapter is only set once the server's groups are fetched, so it is polled.
        await(() -> ((ListView) ep.findViewById(R.id.ep_chat_list)).getAdapter() != null);
        // both seeded server groups name me as a member
        assertEquals(2, ((ListView) ep.findViewById(R.id.ep_chat_list)).getAdapter().getCount());
        // Fetched groups are stored in groupSet's "groups" table keyed by their id.
        assertTrue(MyApplication.groupSet.getTable("groups").rowMap.containsKey("FE-00-00-00-00-02"));
    }

    /** A group's icon is made of its members' avatars, the first member's too; one without an avatar is left out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGroupIconShowsItsFirstMembersAvatar() throws Exception {
        // A 100 by 100 solid red face, so any pixel taken from it is red.
        Bitmap face = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        // Stores 李四's avatar where the server serves user rows; the parent folders may not exist
        // yet.
        File avatar = new File(serverDir, "Data/rows/BASE/epuserlist/" + LISI + ".jpg");
        avatar.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(avatar)) {
            face.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Drops any cached copy of 李四's image so the task fetches the one just written.
        ImageShowUtil.getInstance().deleteCache("BASE", "epuserlist", LISI);
        // Builds the icon of group "FE-00-00-00-00-09" from "LISI,WANGWU,"; 王五 has no avatar and
        // is left out.
        new WriteGroupIconAysncTask2(LISI + "," + WANGWU + ",", "FE-00-00-00-00-09").execute();
        // The icon is written under the user data dir, named by the group id.
        File icon = new File(MyApplication.userDataDir + "Data/rows/BASE/epuserlist/FE-00-00-00-00-09.jpg");
        // Pixel (100,100) must come from 李四's red face: red has a green of 0, below 50.
        await(() -> icon.exists() && Color.green(BitmapFactory.decodeFile(icon.getPath()).getPixel(100, 100)) < 50); // red, not the grey ground
    }

    @Test
    public void aGroupKeepsAtLeastTwoMembers() throws Exception {
        MsgMain chat = newGroup(LISI);
        String id = chat.getIntent().getStringExtra("currmac");
        ChatGroupSettingActivity settings = settings(chat);
        ((GridView) settings.findViewById(R.id.gv_user)).performItemClick(null, 3, 3);
        RemoveGroupUserActivity remove = StartApp.next(settings, RemoveGroupUserActivity.class);
        ListView list = remove.findViewById(R.id.contact_list);
        ContactListAdapter2 members = (ContactListAdapter2) list.getAdapter();
        for (int i = 0; !members.getSelectedIds().contains(LISI); i++) {
            View v = members.getView(i, null, list);
            v.performClick();
            if (!members.getSelectedIds().contains(LISI)) {
                v.performClick();
            }
        }
        remove.findViewById(R.id.t_head_text).performClick();
        // Removing 李四 would leave one member, so the screen refuses with this toast.
        assertEquals("群成员至少为2人", ShadowToast.getTextOfLatestToast());
        // The stored members stay "ME,LISI,".
        assertEquals(ME + "," + LISI + ",", groups().rowMap.get(id).getValue("members"));
        // The remove screen stays open after the refusal.
        assertFalse(remove.isFinishing());
    }
}
