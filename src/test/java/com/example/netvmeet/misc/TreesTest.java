/*
 * Robolectric tests of the people tree screens: the organisation tree opened from a web page's JS
 * bridge, preselected people being locked, picking a person as a card, and the registered-people
 * tree with its levels and search. Most tests first start the launcher, then copy the server's
 * cached user table to the device with cachedUsers. The organisation-tree tests also push an
 * "updatetbl" message with tableChanged and poll until the fetched treelist holds three rows.
 * Trees are driven through the labels, tap and check helpers, which find a row by its visible
 * label, so a node must be expanded before its children can be tapped.
 */
package com.example.netvmeet.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.netvmeet.FentaraSDK.AndroidConJs;
import com.example.netvmeet.FentaraSDK.FentaraWebActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.cloudstree.LevelTreectivity;
import com.example.netvmeet.cloudstree.TreeActivity;
import com.example.netvmeet.cloudstree.TreeRegActivity;
import com.example.netvmeet.fragment.ContactsFragment;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The people trees. */
public class TreesTest extends MiscTestBase {
    /**
     * The second test user, shown as 李四; a few tests compare his entries against those of ME,
     * shown as 张三.
     */
    static final String LISI = "FF-00-00-00-00-02";

    /** The server announces a changed table (pushed Msg "updatetbl@SET∈tbl"); the app fetches it. */
    void tableChanged(String setAndTable) {
        // The message is sent as if from LISI to ME, over the socket that socketObj returns for
        // LISI.
        SocketObj so = socketObj(LISI);
        SocketUtil.sendMessage(new MessageObj(InfoType.Msg, System.currentTimeMillis(), LISI, ME,
                "updatetbl@" + setAndTable, so.getHost(), so.getPort(), so), null);
    }

    /** Users the device cached earlier (BASE epuserlist), as the server has them. */
    void cachedUsers() throws Exception {
        // Loads the server's epuserlist and saves those rows into the device's own BASE set, so
        // the trees can find people's details with no fetch.
        Tbl server = new Set("BASE", serverDir.getPath() + "/").getTable("epuserlist");
        server.load();
        Tbl local = new Set("BASE", MyApplication.userDataDir).getTable("epuserlist");
        local.setRows(server.rows);
        local.save();
    }

    @Test
    public void treeFromTheWebPageListsTheOrganisationAndSavesTheChosen() throws Exception {
        startLauncher();
        cachedUsers();
        tableChanged("BASE∈treelist");
        // Polls until the pushed update has been fetched and treelist holds all three rows.
        await(() -> MyApplication.baseSet.getTable("treelist").rows.size() == 3);
        // a web app asks for the address book through the JS bridge
        Intent page = new Intent(context(), FentaraWebActivity.class).putExtra("Url", "http://h5.example/app/index.html");
        FentaraWebActivity web = Robolectric.buildActivity(FentaraWebActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.attach_web);
        ((AndroidConJs) shadowOf(view).getJavascriptInterface("AndroidTJs")).startTongxinluActivity();
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(TreeActivity.class.getName(), opened.getComponent().getClassName());
        TreeActivity tree = Robolectric.buildActivity(TreeActivity.class, opened).setup().get();
        ListView list = tree.findViewById(R.id.id_tree);
        // At first only the root shows; the number in brackets counts the people under a unit.
        assertEquals(Arrays.asList("示例集团(3)"), labels(list));
        // The order matters: each tap expands a node, which brings its children into the label
        // list the next tap searches.
        tap(list, "示例集团(3)", "示例发电公司(3)", "本部(2)", "财务部(1)");
        // 财务部 is expanded and shows 李四; 办公室 is shown but not expanded, so its person stays hidden.
        assertEquals(Arrays.asList("示例集团(3)", "示例发电公司(3)", "本部(2)", "办公室(1)", "财务部(1)", "李四", "示例电厂(1)"), labels(list));
        // a person opens the detail screen with the cached row
        tap(list, "李四");
        Intent detail = shadowOf(tree).getNextStartedActivity();
        assertEquals(XiangXiActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the person's cached row as a string; the phone comes from
        // cachedUsers.
        assertEquals("13800000002", new Row(detail.getStringExtra("rowStr")).getValue("phone"));
        // checking a unit checks its people, unchecking one of them leaves the others;
        // confirming keeps the checked as contacts
        check(list, "本部(2)");
        assertEquals("确定(2)", tree.t_head_text.getText().toString());
        check(list, "李四");
        assertEquals("确定(1)", tree.t_head_text.getText().toString());
        // Tapping the header confirms, which sets RESULT_OK, finishes the tree and saves the
        // checked people to userlist.
        tree.t_head_text.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
        assertTrue(tree.isFinishing());
        Tbl userlist = new Set("BASE", MyApplication.userDataDir).getTable("userlist");
        userlist.load();
        // Only the checked person, ME, is saved; LISI was unchecked, so he has no row.
        assertEquals("张三", userlist.rowMap.get(ME).getValue("name"));
        assertEquals(null, userlist.rowMap.get(LISI));
    }

    private static void check(ListView list, String label) {
        // Clicks the row's selection box, not the row itself, so the node is checked rather than
        // expanded.
        items(list).getView(labels(list).indexOf(label), null, list).findViewById(R.id.id_treenode_sel).performClick();
    }

    /** People the caller lists as chosen already (ids each ended with Separator.item) are locked; one whose id is only part of a listed id is not. */
    @Test
    public void onlyTheListedPeopleAreLocked() throws Exception {
        startLauncher();
        cachedUsers();
        tableChanged("BASE∈treelist");
        await(() -> MyApplication.baseSet.getTable("treelist").rows.size() == 3);
        // LISI + "0" contains LISI's id only as a prefix; since each id ends with Separator.item,
        // LISI himself must not be locked.
        Intent pick = new Intent(context(), TreeActivity.class).putExtra("macsMustSelcted", ME + Separator.item + LISI + "0" + Separator.item);
        TreeActivity tree = Robolectric.buildActivity(TreeActivity.class, pick).setup().get();
        ListView list = tree.findViewById(R.id.id_tree);
        tap(list, "示例集团(3)", "示例发电公司(3)", "本部(2)", "办公室(1)", "财务部(1)");
        check(list, "本部(2)");
        // The locked person's checkbox is disabled while 李四's stays enabled, and the header count
        // is 1.
        assertFalse(items(list).getView(labels(list).indexOf("张三"), null, list).findViewById(R.id.id_treenode_sel).isEnabled());
        assertTrue(items(list).getView(labels(list).indexOf("李四"), null, list).findViewById(R.id.id_treenode_sel).isEnabled());
        assertEquals("确定(1)", tree.t_head_text.getText().toString());
    }

    /** Picked from a chat as a card: the person's row goes out in a broadcast and the tree closes. */
    @Test
    public void cardPickSendsThePersonsRow() throws Exception {
        startLauncher();
        cachedUsers();
        tableChanged("BASE∈treelist");
        await(() -> MyApplication.baseSet.getTable("treelist").rows.size() == 3);
        List<Intent> cards = receive("Card_rowStr");
        // As a card pick with checkable false, there is no confirm header; tapping a person sends
        // his row at once.
        Intent card = new Intent(context(), TreeActivity.class).putExtra("flag", "名片").putExtra("checkable", false);
        TreeActivity tree = Robolectric.buildActivity(TreeActivity.class, card).setup().get();
        assertEquals(View.GONE, tree.t_head_text.getVisibility());
        ListView list = tree.findViewById(R.id.id_tree);
        tap(list, "示例集团(3)", "示例发电公司(3)", "示例电厂(1)", "运行部(1)", "王五");
        // Idles the main looper so the broadcast reaches the receiver before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cards.size());
        assertEquals("王五", new Row(cards.get(0).getStringExtra("rowStr")).getValue("name"));
        // Sending the card also finishes the tree.
        assertTrue(tree.isFinishing());
    }

    /** The registered people (REGSET regtbl) among the cached users, opened from the contacts page. */
    TreeRegActivity openRegistered() throws Exception {
        LauncherActivity launcher = startLauncher();
        cachedUsers();
        // Idles after switching to the contacts tab so its fragment is attached before its view is
        // searched.
        launcher.findViewById(R.id.footerContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            // Only the ContactsFragment has the registered-count entry that opens TreeRegActivity.
            if (f instanceof ContactsFragment) f.getView().findViewById(R.id.re_regNum).performClick();
        }
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TreeRegActivity.class.getName(), opened.getComponent().getClassName());
        TreeRegActivity reg = Robolectric.buildActivity(TreeRegActivity.class, opened).setup().get();
        ListView list = reg.findViewById(R.id.id_tree);
        // The tree's adapter is set later, so it is polled until it exists before the screen is
        // returned.
        await(() -> list.getAdapter() != null);
        return reg;
    }

    @Test
    public void registeredPeopleComeFromTheRegistrationTable() throws Exception {
        TreeRegActivity reg = openRegistered();
        ListView list = reg.findViewById(R.id.id_tree);
        // cached users have no group: they go under the default one
        tap(list, "星河实业(2)");
        // the states of the push channel mark who is online: the account itself
        await(() -> labels(list).equals(Arrays.asList("星河实业(2)", "张三 [在线]", "李四")));
        Tbl saved = new Set("REGSET", MyApplication.userDataDir).getTable("regtbl");
        saved.load();
        // The registration table is saved on the device with both people.
        assertEquals(2, saved.rows.size());
    }

    /** Levels chosen on the level screen become the tree's keys; a search shows its matches opened. */
    @Test
    public void levelsAndSearchRebuildTheTree() throws Exception {
        TreeRegActivity reg = openRegistered();
        ListView list = reg.findViewById(R.id.id_tree);
        reg.findViewById(R.id.tree_more).performClick();
        Intent levels = shadowOf(reg).getNextStartedActivity();
        LevelTreectivity level = Robolectric.buildActivity(LevelTreectivity.class, levels).setup().get();
        GridView grid = level.findViewById(R.id.lv_search_grid);
        // Item 3 of the level grid is the department level.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_message).performClick(); // 部门
        level.t_head_text.performClick();
        // The result carries no data, so the tree screen rebuilds from the levels the level screen
        // saved, grouping people by department.
        shadowOf(reg).receiveResult(levels, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("办公室(1)", "财务部(1)"), labels(list));

        ((EditText) reg.findViewById(R.id.person_search)).setText("LI");
        // Searching "LI" keeps only matching people and shows each one under its unit, which is
        // opened.
        assertEquals(Arrays.asList("财务部(1)", "李四"), labels(list));
        ((EditText) reg.findViewById(R.id.person_search)).setText("");
        // Clearing the search returns to the collapsed department view.
        assertEquals(Arrays.asList("办公室(1)", "财务部(1)"), labels(list));
    }

    /** Levels cleared on a second visit of the level screen leave no levels, not the earlier ones. */
    @Test
    public void clearedLevelsDropTheEarlierOnes() throws Exception {
        TreeRegActivity reg = openRegistered();
        ListView list = reg.findViewById(R.id.id_tree);
        // The first pass picks the department level; the second confirms with nothing picked.
        for (int k = 0; k < 2; k++) {
            reg.findViewById(R.id.tree_more).performClick();
            Intent levels = shadowOf(reg).getNextStartedActivity();
            LevelTreectivity level = Robolectric.buildActivity(LevelTreectivity.class, levels).setup().get();
            if (k == 0) {
                GridView grid = level.findViewById(R.id.lv_search_grid);
                grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_message).performClick(); // 部门
            }
            level.t_head_text.performClick();
            shadowOf(reg).receiveResult(levels, Activity.RESULT_OK, null);
        }
        // With no level left, the tree is a flat list of people rather than the department
        // grouping from the first pass.
        assertEquals(Arrays.asList("张三 [在线]", "李四"), labels(list));
    }
}
