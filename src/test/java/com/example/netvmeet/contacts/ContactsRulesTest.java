/*
 * Checks the rules the contacts jobs rest on: which companies the organisation tree shows,
 * depending on whether the plist row Hr14 names the account; searching the contacts page; adding a
 * user found by a scan; that the tree picker never returns the account itself; and that banned
 * macs are greyed in the picker. startServer extends the base server with rows sent by store, and
 * it reads the running test's name through the TestName rule to decide which rows to add. store
 * writes a PkgHead header and then the UTF-8 body over a raw socket. scan and scannedProfile drive
 * the launcher's scanner menu and then wait for the profile screen it opens.
 */
package com.example.netvmeet.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.netvmeet.NewTreeActivity.NewTreeActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.fragment.ContactsFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the contacts jobs rest on. */
public class ContactsRulesTest extends ContactsTestBase {
    /**
     * A second company (comCode C02, unit U03) with one employee, No 20001. For a listed account
     * this is why the root's count becomes 4 and a third company, 其他公司(1), appears.
     */
    private static final String OTHER_COMPANY = "rowid1≈FF-00-00-00-00-09∫name≈赵六∫No≈20001∫company≈其他公司∫comCode≈C02"
            + "∫unit≈分公司∫unitCode≈U03∫dep≈综合部∫position≈经理∫py≈zl∫sex≈1";

    /**
     * startServer reads the method name from this rule, so only tests whose names start with
     * "unlisted" get the Hr14 row.
     */
    @Rule
    public TestName test = new TestName();

    /**
     * The server also holds a second company. For the "unlisted" test the plist row Hr14, which names
     * the companies, units and employees that see the whole tree, does not name this account.
     */
    @Override
    public void startServer() throws IOException {
        super.startServer();
        // The content is split by ∈: the set, then the table, then the row, the same layout as the
        // plist row below.
        store("H14∈h14∈" + OTHER_COMPANY);
        if (test.getMethodName().startsWith("unlisted")) {
            // Hr14 names only C02, U03 and employee 20001, so this account is not among those who
            // see the whole tree, and only its own company shows.
            store("PSET∈plist∈rowid1≈Hr14∫comCodes≈C02∫unitCodes≈U03∫Nos≈20001");
        }
    }

    /** Stores a row on the server (updateById), as the app's senders do. */
    private static void store(String content) throws IOException {
        // The body's byte length, not its character count, goes into the header, because the
        // Chinese field values take several UTF-8 bytes each.
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        PkgHead head = new PkgHead();
        head.setMode((byte) 3);
        head.setInfoType(InfoType.updateById);
        head.setClientId(ME);
        head.setMac("00-00-00-00-00-00");
        head.setBodyLength(body.length);
        // A new connection is opened for each row, to the host in the ihn.server property and the
        // server's data port.
        try (Socket socket = new Socket(System.getProperty("ihn.server"), StandInServer.DATA_PORT)) {
            socket.getOutputStream().write(head.toBytes());
            socket.getOutputStream().write(body);
            // Reading one byte blocks until the server replies, so the next store, or the app's
            // own start, sees the row. The reply's value is ignored.
            socket.getInputStream().read(); // the server answers once the row is stored
        }
    }

    /**
     * Opens the tree from the contacts page and expands its first label, the root, so the returned
     * list shows the root followed by its companies.
     */
    private static ListView treeOf(LauncherActivity launcher) {
        ListView list = list(openTree(launcher, contacts(launcher)), R.id.listview);
        expand(list, texts(list, R.id.id_treenode_label).get(0));
        return list;
    }

    @Test
    public void listedAccountSeesEveryCompanyInTheTree() throws Exception {
        // 4 = the 3 employees of the own company plus the 1 employee of OTHER_COMPANY.
        assertEquals(Arrays.asList("示例企业(4)", "示例发电公司(3)", "其他公司(1)"), texts(treeOf(startLauncher()), R.id.id_treenode_label));
    }

    @Test
    public void unlistedAccountSeesOnlyItsOwnCompanyInTheTree() throws Exception {
        // Without the account in Hr14, the second company and its employee are left out of both
        // the labels and the root's count.
        assertEquals(Arrays.asList("示例企业(3)", "示例发电公司(3)"), texts(treeOf(startLauncher()), R.id.id_treenode_label));
    }

    @Test
    public void contactsSearchFindsTreeEmployeesByPinyinOrUnitAndClearingRestoresTheContacts() throws Exception {
        // Only 李四 is a saved contact, yet the search results below also include tree employees who
        // are not saved.
        savedContacts(LISI);
        ContactsFragment page = contacts(startLauncher());
        EditText search = (EditText) page.getView().findViewById(R.id.person_search);
        ListView list = (ListView) page.getView().findViewById(R.id.contact_list);
        // "w" matches 王五 through its py field "ww".
        search.setText("w");
        assertEquals(Arrays.asList("王五"), texts(list, R.id.name));
        // "本部" matches by unit; 李四's unit is 本部.
        search.setText("本部");
        assertEquals(Arrays.asList("李四", "张三"), texts(list, R.id.name));
        // A query of only a space counts as cleared, so the list returns to the saved contacts,
        // here 李四 alone.
        search.setText(" ");
        assertEquals(Arrays.asList("李四"), texts(list, R.id.name));
    }

    /** Scans a code with the launcher's scanner and hands the result back. */
    private static void scan(LauncherActivity launcher, String result) {
        launcher.findViewById(R.id.img_add).performClick();
        // The add menu is a popup, found as the latest popup window the app has shown.
        PopupWindow popup = shadowOf(launcher.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        // The scanner entry is found by its text, so the test does not depend on where it sits in
        // the menu.
        int i = 0;
        while (!"扫一扫".equals(menu.getAdapter().getItem(i))) {
            i++;
        }
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        // Runs the work the click posted, so the scanner activity has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Hands back a result as the scanner would, with the scanned code in the "result" extra.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", result));
    }

    /** The profile the scan opened (other screens started meanwhile, e.g. permission requests, are passed over). */
    private static XiangXiActivity scannedProfile(LauncherActivity launcher) throws Exception {
        // A one-element array holds the intent, because the lambda can only capture effectively
        // final locals. Every intent polled that is not for XiangXiActivity is dropped.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && XiangXiActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return Robolectric.buildActivity(XiangXiActivity.class, next[0]).setup().get();
    }

    @Test
    public void scannedUserIsAddedFromTheProfileAndThenOpensAsKnown() throws Exception {
        LauncherActivity launcher = startLauncher();
        // USER∈ followed by a mac, here 王五's, who is in the tree but is not a saved contact.
        scan(launcher, "USER∈FF-00-00-00-00-03");
        XiangXiActivity profile = scannedProfile(launcher);
        assertEquals("王五", text(profile, R.id.tv_name));
        profile.findViewById(R.id.btn_addUser).performClick();
        assertTrue(profile.findViewById(R.id.btn_sendmsg).isShown());
        // Reads the table back from disk, so the check shows the row was saved and not only held
        // in memory.
        Tbl saved = new Set("BASE", MyApplication.userDataDir).getTable("epuserlist");
        saved.load();
        assertEquals("王五", saved.rowMap.get("FF-00-00-00-00-03").getValue("name"));

        // The second scan of the same mac must open the profile as a known user.
        scan(launcher, "USER∈FF-00-00-00-00-03");
        XiangXiActivity again = scannedProfile(launcher);
        // Defaults to true, so the check also fails when the extra is missing.
        assertFalse(again.getIntent().getBooleanExtra("add", true));
        assertTrue(again.findViewById(R.id.btn_sendmsg).isShown());
    }

    @Test
    public void pickersTreeNeverReturnsTheAccountItself() throws Exception {
        startLauncher();
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class,
                new Intent(context(), SelectUserActivity.class)).setup().get();
        // t_operate leaves the picker for the tree and starts NewTreeActivity with the intent read
        // next.
        picker.findViewById(R.id.t_operate).performClick();
        Intent toTree = shadowOf(picker).getNextStartedActivity();
        NewTreeActivity tree = Robolectric.buildActivity(NewTreeActivity.class, toTree).setup().get();
        ListView nodes = list(tree, R.id.listview);
        // 本部 counts 2 employees, yet checking the whole unit returns only 李四: the other employee
        // is the account itself.
        expand(nodes, "示例企业(4)", "示例发电公司(3)", "本部(2)");
        row(nodes, R.id.id_treenode_label, "本部(2)").findViewById(R.id.id_treenode_sel).performClick();
        tree.findViewById(R.id.t_head_text).performClick();
        Intent result = shadowOf(tree).getResultIntent();
        // Each chosen item ends with ⊥, so one pick gives the mac followed by a single ⊥.
        assertEquals("FF-00-00-00-00-02⊥", result.getStringExtra("mac"));
        assertEquals("李四⊥", result.getStringExtra("name"));
    }

    /** Macs a picker may not offer come with the item separator (as the sketch page sends the account): their rows are greyed. */
    @Test
    public void pickerGreysTheBannedMacs() throws Exception {
        savedContacts(LISI, WANGWU);
        startLauncher();
        // macsBanSelcted lists macs ended by ⊥; here only 李四's mac is banned.
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class, new Intent(context(), SelectUserActivity.class)
                .putExtra("back_text", "选择").putExtra("macsBanSelcted", "FF-00-00-00-00-02⊥")).setup().get();
        ListView list = list(picker, R.id.contact_list);
        // A greyed row is a disabled view, while 王五's row stays enabled.
        assertFalse(row(list, R.id.name, "李四").isEnabled());
        assertTrue(row(list, R.id.name, "王五").isEnabled());
    }
}
