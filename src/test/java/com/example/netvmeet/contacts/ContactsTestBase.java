package com.example.netvmeet.contacts;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.NewTreeActivity.NewTreeActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.fragment.ContactsFragment;
import com.example.netvmeet.service.ConstantUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts for the contacts tests: an account folder of its own, the launcher, its contacts page and the tree. */
public abstract class ContactsTestBase extends AppTestBase {
    static final String LISI = "rowid1≈FF-00-00-00-00-02∫name≈李四∫No≈10002∫company≈示例发电公司∫unit≈本部∫dep≈财务部∫py≈ls";
    static final String WANGWU = "rowid1≈FF-00-00-00-00-03∫name≈王五∫No≈10003∫company≈示例发电公司∫unit≈示例电厂∫dep≈运行部∫py≈ww";

    /** Starts from an account folder of its own (tests share the app's data folder). */
    @Override
    public void startApp() throws IOException {
        FileTool.deleteRecursive(new File("data/data/" + ConstantUtil.getRootFolderName() + "/" + ME));
        super.startApp();
    }

    /** Contacts the account saved earlier (as the tree saves them). */
    static void savedContacts(String... rows) {
        Tbl userlist = new Set("BASE", MyApplication.userDataDir).getTable("userlist");
        for (String row : rows) {
            userlist.addRow(new Row(row));
        }
        userlist.save();
    }

    /** Opens the launcher as after unlock and runs the sync service it started, until the tree is loaded. */
    static LauncherActivity startLauncher() throws Exception {
        // a new process: nothing loaded or cached yet
        MyApplication.treeLoaded = false;
        MyApplication.rowMap.clear();
        LauncherActivity launcher = LauncherTestBase.startLauncher();
        await(() -> !MyApplication.comCode.isEmpty()); // the account's own row, fetched at start
        runStartedServices(MyIntentService.class);
        await(() -> MyApplication.treeLoaded);
        return launcher;
    }

    /** The contacts page, shown by its footer button. */
    static ContactsFragment contacts(LauncherActivity launcher) {
        launcher.findViewById(R.id.footerContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                return (ContactsFragment) f;
            }
        }
        throw new AssertionError("no contacts page");
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    static Adapter items(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The texts of view id in the list's rows. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items(list).getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static View row(ListView list, int i) {
        return items(list).getView(i, null, list);
    }

    /** The row of the list whose view id shows text. */
    static View row(ListView list, int id, String text) {
        int i = texts(list, id).indexOf(text);
        assertTrue(text + " in " + texts(list, id), i >= 0);
        return row(list, i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The tree screen, opened from the contacts page's "enterprise" entry. */
    static NewTreeActivity openTree(LauncherActivity launcher, ContactsFragment page) {
        page.getView().findViewById(R.id.re_enterprise).performClick();
        return Robolectric.buildActivity(NewTreeActivity.class, shadowOf(launcher).peekNextStartedActivity()).setup().get();
    }

    /** Expands the tree nodes labelled so, one after the other. */
    static void expand(ListView tree, String... labels) {
        for (String label : labels) {
            row(tree, R.id.id_treenode_label, label).findViewById(R.id.ll_item).performClick();
        }
    }
}
