package com.example.netvmeet.oldoa;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.SettingActivity;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.newerp.ERPInfoActivity;
import com.example.netvmeet.newerp.ERPListActivity;
import com.example.netvmeet.newerp.ERPPwdDilogActivity;
import com.example.netvmeet.newerp.fragment.ERPContentConfigFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** ERP approval (set ERPSET) against the SAP portal stand-in (seed ERPPORTAL: 10001/erp123, 12 open items). */
abstract class ErpTestBase extends AppTestBase {

    /** Settings' ERP reset: the portal login dialog with the user's unit's host; waits until it closes. */
    void logIn(String password) throws Exception {
        await(() -> "4502".equals(MyApplication.unitCode));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.reset_erp).performClick();
        ERPPwdDilogActivity dialog = Robolectric.buildActivity(ERPPwdDilogActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText("10001");
        ((EditText) dialog.findViewById(R.id.oa_pwd_et1)).setText(password);
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        await(dialog::isFinishing);
    }

    /** Logs in, then opens the list from its to-do row and waits for the first page. */
    ERPListActivity openList() throws Exception {
        logIn("erp123");
        ERPListActivity list = Robolectric.buildActivity(ERPListActivity.class, LauncherTestBase.todoRow("erplist")).setup().get();
        await(() -> items(list).getCount() == 10);
        return list;
    }

    /** The list's rows (its adapter without the paging footer). */
    static ListAdapter items(ERPListActivity list) {
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
    }

    /** Clicks the work item's row and opens the detail it starts, once its task page is parsed. */
    static ERPInfoActivity openItem(ERPListActivity list, String wi) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        String id = "GMLJ.UWLMainView.Subject." + wi;
        for (int i = 0; i < items(list).getCount(); i++)
            if (id.equals(((Row) items(list).getItem(i)).getValue("rowid1")))
                items(list).getView(i, null, lv).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).getNextStartedActivity();
        ERPInfoActivity detail = Robolectric.buildActivity(ERPInfoActivity.class, open).setup().get();
        // the tabs are built once the task page is parsed
        await(() -> fragment(detail, ERPContentConfigFragment.class) != null);
        return detail;
    }

    static Row stored(String table, String id) {
        Tbl t = MyApplication.erpSet.getTable(table);
        t.load();
        Row r = t.rowMap.get(id);
        return r == null ? new Row() : r;
    }

    /** One of the portal's own tables (items, hist). */
    Tbl portal(String table) {
        Tbl t = new Set("ERPPORTAL", serverDir.getPath() + "/").getTable(table);
        t.load();
        return t;
    }

    static <T extends Fragment> T fragment(ERPInfoActivity detail, Class<T> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        return null;
    }

    /** Types the comment into the content tab, presses its button (确定/驳回) and confirms. */
    static void press(ERPInfoActivity detail, String button, String comment) {
        ListView rows = (ListView) fragment(detail, ERPContentConfigFragment.class).getView().findViewById(R.id.car_lv);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Row r = (Row) rows.getAdapter().getItem(i);
            View v = rows.getAdapter().getView(i, null, rows);
            if ("10".equals(r.getValue("type")))
                ((EditText) v.findViewById(R.id.content_comment_edit)).setText(comment);
            if ("6".equals(r.getValue("type")) && button.equals(r.getValue("cn")))
                v.findViewById(R.id.btn_commit).performClick();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
