/*
 * Tests each contacts job, starting from a registered account with the tree loaded: the saved
 * contacts list and its count footer, the organisation tree and a member's screen, the profile and
 * its chat button, adding users checked in the tree, the picker's results from the list and from
 * the tree, and the member list shown for macs. Where a test needs saved contacts, it stores them
 * with savedContacts before startLauncher so the page reads them at start. Each step follows the
 * intent the last screen started and builds that activity with Robolectric, passing results back
 * by hand with receiveResult.
 */
package com.example.netvmeet.contacts;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.NewTreeActivity.NewTreeActivity;
import com.example.netvmeet.NewTreeActivity.TreeShowActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.activity.UserMacsShowActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.fragment.ContactsFragment;
import com.example.netvmeet.msg.MsgMain;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Contacts and the organisation tree: one test a job, each from a registered start. */
public class ContactsTest extends ContactsTestBase {

    @Test
    public void contactsPageListsTheAccountsContacts() throws Exception {
        // The rows are saved as 王五 and then 李四, but are listed the other way round, so the page
        // does not keep the order in which they were saved.
        savedContacts(WANGWU, LISI);
        ContactsFragment page = contacts(startLauncher());
        ListView list = (ListView) page.getView().findViewById(R.id.contact_list);
        assertEquals(Arrays.asList("李四", "王五"), texts(list, R.id.name));
        // The footer is the full adapter's last item, with count − 1 as its position; texts reads
        // only the wrapped items, so the footer is not among the names.
        assertEquals("2位联系人", ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString());
    }

    /** Two contacts who share a name are both listed and counted. */
    @Test
    public void contactsOfTheSameNameAreBothCounted() throws Exception {
        // A copy of 李四 with another mac and No. The rows are keyed by mac, so both are kept even
        // though the names match.
        savedContacts(LISI, LISI.replace("FF-00-00-00-00-02", "FF-00-00-00-00-09").replace("10002", "10009"));
        ListView list = (ListView) contacts(startLauncher()).getView().findViewById(R.id.contact_list);
        assertEquals("2位联系人", ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString());
        assertEquals(Arrays.asList("李四", "李四"), texts(list, R.id.name));
    }

    @Test
    public void orgTreeBuildsFromTheServersTreeAndOpensAUnitsMembers() throws Exception {
        LauncherActivity launcher = startLauncher();
        NewTreeActivity tree = openTree(launcher, contacts(launcher));
        ListView list = list(tree, R.id.listview);
        // Each label carries its employee count. Expanding a node inserts its children right after
        // it, so the order below is depth-first.
        expand(list, "示例企业(3)", "示例发电公司(3)");
        assertEquals(Arrays.asList("示例企业(3)", "示例发电公司(3)", "本部(2)", "示例电厂(1)"), texts(list, R.id.id_treenode_label));
        // Expanding 本部 shows 办公室(1) and 财务部(1), and 李四 then appears under 财务部.
        expand(list, "本部(2)", "财务部(1)");
        assertEquals(Arrays.asList("示例企业(3)", "示例发电公司(3)", "本部(2)", "办公室(1)", "财务部(1)", "李四", "示例电厂(1)"),
                texts(list, R.id.id_treenode_label));

        // Clicking ll_item of a person row opens that person's screen, with the mac as an extra.
        row(list, R.id.id_treenode_label, "李四").findViewById(R.id.ll_item).performClick();
        Intent shown = shadowOf(tree).getNextStartedActivity();
        assertEquals("FF-00-00-00-00-02", shown.getStringExtra("mac"));
        TreeShowActivity person = Robolectric.buildActivity(TreeShowActivity.class, shown).setup().get();
        assertEquals("李四", text(person, R.id.tv_name));
        // This tree screen writes an ASCII colon after 工号; the profile screen in the next test
        // uses a full-width colon.
        assertEquals("工号:10002", text(person, R.id.tv_fxid));
        assertEquals("示例发电公司", text(person, R.id.tv_bm));
        // On this screen tv_zw shows the department, while on the profile screen the same id shows
        // the unit.
        assertEquals("财务部", text(person, R.id.tv_zw));
    }

    @Test
    public void profileShowsTheUsersFieldsAndSendMessageOpensTheChat() throws Exception {
        savedContacts(LISI);
        LauncherActivity launcher = startLauncher();
        ListView list = (ListView) contacts(launcher).getView().findViewById(R.id.contact_list);
        row(list, R.id.name, "李四").performClick();
        XiangXiActivity profile = Robolectric.buildActivity(XiangXiActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals("李四", text(profile, R.id.tv_name));
        assertEquals("工号：10002", text(profile, R.id.tv_fxid));
        assertEquals("示例发电公司", text(profile, R.id.tv_bm));
        // tv_zw shows the unit here and tv_posttext shows the department.
        assertEquals("本部", text(profile, R.id.tv_zw));
        assertEquals("财务部", text(profile, R.id.tv_posttext));

        profile.findViewById(R.id.btn_sendmsg).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(MsgMain.class.getName(), chat.getComponent().getClassName());
        assertEquals("FF-00-00-00-00-02", chat.getStringExtra("currmac"));
        assertEquals("李四", chat.getStringExtra("name"));
        // Building the chat shows that MsgMain starts with these extras without throwing.
        Robolectric.buildActivity(MsgMain.class, chat).setup();
    }

    @Test
    public void usersCheckedInTheTreeAreAddedToTheContacts() throws Exception {
        LauncherActivity launcher = startLauncher();
        ContactsFragment page = contacts(launcher);
        NewTreeActivity tree = openTree(launcher, page);
        ListView list = list(tree, R.id.listview);
        expand(list, "示例企业(3)", "示例发电公司(3)", "示例电厂(1)", "运行部(1)");
        row(list, R.id.id_treenode_label, "王五").findViewById(R.id.id_treenode_sel).performClick();
        // The head button counts the checked users.
        assertEquals("确定(1)", text(tree, R.id.t_head_text));
        tree.findViewById(R.id.t_head_text).performClick();

        // The account had no contacts before, so the table holds exactly the one checked user,
        // keyed by mac.
        Tbl saved = new Set("BASE", MyApplication.userDataDir).getTable("userlist");
        saved.load();
        assertEquals(Arrays.asList("FF-00-00-00-00-03"), new ArrayList<>(saved.rowMap.keySet()));
        // openTree only peeked at the tree's intent, so it is still queued and is taken here.
        // Handing the tree's result to the launcher refreshes the contacts page.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), shadowOf(tree).getResultCode(),
                shadowOf(tree).getResultIntent());
        assertEquals(Arrays.asList("王五"), texts((ListView) page.getView().findViewById(R.id.contact_list), R.id.name));
    }

    @Test
    public void pickerReturnsTheChosenMacsNosAndNames() throws Exception {
        savedContacts(LISI, WANGWU);
        startLauncher();
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class,
                new Intent(context(), SelectUserActivity.class).putExtra("back_text", "选择")).setup().get();
        ListView list = list(picker, R.id.contact_list);
        // Clicked as 王五 and then 李四, and the macs come back in click order, each ended by a comma.
        row(list, R.id.name, "王五").performClick();
        row(list, R.id.name, "李四").performClick();
        picker.findViewById(R.id.t_head_text).performClick();
        assertEquals("FF-00-00-00-00-03,FF-00-00-00-00-02,", shadowOf(picker).getResultIntent().getStringExtra("macs"));

        // chosen in the tree instead: numbers and names come back too
        picker = Robolectric.buildActivity(SelectUserActivity.class,
                new Intent(context(), SelectUserActivity.class).putExtra("back_text", "选择")).setup().get();
        picker.findViewById(R.id.t_operate).performClick();
        Intent toTree = shadowOf(picker).getNextStartedActivity();
        NewTreeActivity tree = Robolectric.buildActivity(NewTreeActivity.class, toTree).setup().get();
        ListView nodes = list(tree, R.id.listview);
        // Both branches must be open so that both people have rows to check.
        expand(nodes, "示例企业(3)", "示例发电公司(3)", "本部(2)", "财务部(1)", "示例电厂(1)", "运行部(1)");
        row(nodes, R.id.id_treenode_label, "李四").findViewById(R.id.id_treenode_sel).performClick();
        row(nodes, R.id.id_treenode_label, "王五").findViewById(R.id.id_treenode_sel).performClick();
        tree.findViewById(R.id.t_head_text).performClick();
        // Passes the tree's result to the picker as if the tree had finished. The picker then
        // shows 2 chosen.
        shadowOf(picker).receiveResult(toTree, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        assertEquals("确定(2)", text(picker, R.id.t_head_text));
        picker.findViewById(R.id.t_head_text).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("FF-00-00-00-00-02,FF-00-00-00-00-03,", result.getStringExtra("macs"));
        // From the tree, numbers and names also come back, each ended by ⊥, while the macs stay
        // comma-ended.
        assertEquals("10002⊥10003⊥", result.getStringExtra("nos"));
        assertEquals("李四⊥王五⊥", result.getStringExtra("names"));
    }

    @Test
    public void memberListShowsTheUsersOfMacsAndOpensTheirProfiles() throws Exception {
        startLauncher();
        // as a meeting lists its members (stored with Separator.item)
        UserMacsShowActivity members = Robolectric.buildActivity(UserMacsShowActivity.class, new Intent(context(),
                UserMacsShowActivity.class).putExtra("macs", "FF-00-00-00-00-02⊥FF-00-00-00-00-03⊥")
                .putExtra("back_text", "参与人")).setup().get();
        ListView list = list(members, R.id.user_list);
        assertEquals(Arrays.asList("李四", "王五"), texts(list, R.id.name));
        // Position 1 is 王五, following the order of the macs passed in.
        row(list, 1).performClick();
        XiangXiActivity profile = Robolectric.buildActivity(XiangXiActivity.class,
                shadowOf(members).getNextStartedActivity()).setup().get();
        assertEquals("王五", text(profile, R.id.tv_name));
        // tv_zw shows the unit 示例电厂.
        assertEquals("示例电厂", text(profile, R.id.tv_zw));
    }
}
