package com.example.netvmeet.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.newoa.activity.EmailInfoActivity;
import com.example.netvmeet.newoa.activity.OAItem1Activity;
import com.example.netvmeet.newoa.activity.OAListActivity3;
import com.example.netvmeet.newoa.fragment.EmailContentConfigFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/** Opens a new-OA document from the to-do list as the app does (seed OAWEB: docs, nodes, history, files). */
abstract class OaDocBase extends OaTestBase {
    /** To-do docs 25 (newest; at 部门核稿, with attachments and a log), 24 (second; at 传阅) and 23 (third; at 领导签发, next the end). */
    static final String DOC25 = "39A799C4BCE8B3C3EF19961ED7F6DF00", DOC24 = "55444F1F3A9FB671C2915FA04AEF0EC7", DOC23 = "CCDD2C69CC742AF968B7756B3CFF50F0";
    OAListActivity3 todo;

    /** Opens the to-do list from 我的工作's new-OA row and its hub (待办待阅), logs in and opens the detail of its entry i. */
    EmailInfoActivity openDoc(int i) throws Exception {
        OAItem1Activity hub = Robolectric.buildActivity(OAItem1Activity.class, LauncherTestBase.todoRow("oalist2")).setup().get();
        ListView lv = (ListView) hub.findViewById(R.id.fragment_message_lv_head_lv);
        lv.getAdapter().getView(0, null, lv).performClick();
        await(() -> "10001".equals(MyApplication.employeeNo));
        todo = Robolectric.buildActivity(OAListActivity3.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        logIn(todo, PASSWORD);
        await(() -> shown(todo) == 20);
        return detail(i);
    }

    /** Taps the to-do list's entry i and opens the detail once its form is in. */
    EmailInfoActivity detail(int i) throws Exception {
        row(todo, i).performClick();
        Intent detail = shadowOf(todo).getNextStartedActivityForResult().intent;
        EmailInfoActivity d = Robolectric.buildActivity(EmailInfoActivity.class, detail).setup().get();
        ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager_oa_detail);
        await(() -> pager.getAdapter() != null && content(d) != null && content(d).getView() != null);
        return d;
    }

    /** Turns the detail to the tab holding a fragment of that class and returns it once its view is made. */
    <T extends Fragment> T tab(FragmentActivity d, int i, Class<T> kind) throws Exception {
        ((ViewPager) d.findViewById(R.id.viewpager_oa_detail)).setCurrentItem(i);
        Fragment[] found = new Fragment[1];
        await(() -> {
            for (Fragment f : d.getSupportFragmentManager().getFragments())
                if (kind.isInstance(f) && f.getView() != null)
                    found[0] = f;
            return found[0] != null;
        });
        return kind.cast(found[0]);
    }

    static EmailContentConfigFragment content(EmailInfoActivity d) {
        for (Fragment f : d.getSupportFragmentManager().getFragments())
            if (f instanceof EmailContentConfigFragment)
                return (EmailContentConfigFragment) f;
        return null;
    }

    /** The content tab's row for preCol, drawn; null when the tab has none. */
    static View contentRow(EmailInfoActivity d, String preCol) {
        return contentRow(content(d), preCol);
    }

    static View contentRow(Fragment content, String preCol) {
        ListView lv = (ListView) content.getView().findViewById(R.id.car_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (preCol.equals(((Row) lv.getAdapter().getItem(i)).getValue("preCol")))
                return lv.getAdapter().getView(i, null, lv);
        return null;
    }

    /** Item i of a list screen's RecyclerView, bound. */
    static View item(RecyclerView rv, int i) {
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
        rv.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of that kind started (from any screen), built as the app starts it. */
    static <T extends Activity> T next(Class<T> screen) throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(screen.getName()));
        T a = Robolectric.buildActivity(screen, started[0]).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_oa_detail);
        if (pager != null) // a detail: once its form is in
            await(() -> pager.getAdapter() != null);
        return a;
    }

    /** Lets the requests the screens have sent (queued or on their own threads) end, so that none of their
     *  replies reaches, and none of their retries runs in, a later test. */
    @After
    public void drainRequests() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SocketClient.EXECUTOR;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.example.netvmeet.new"))));
    }

    /** The stand-in's OAWEB table, read from its file. */
    Tbl serverTable(String name) {
        Tbl t = new Set("OAWEB", serverDir.getPath() + "/").getTable(name);
        t.load();
        new Set("OASET2", MyApplication.userDataDir); // tables made without a set stay the app's
        return t;
    }
}
