package com.example.netvmeet.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.newoa.activity.PwdDilogActivity3;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import org.junit.Before;
import standin.server.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The new OA screens against the stand-in OA web server (seed OAWEB: user 10001, password oa123). */
abstract class OaTestBase extends AppTestBase {
    static final String PASSWORD = "oa123";

    /** App files live under the working dir and outlive a test: start from a fresh install's. */
    @Before
    @Override
    public void startApp() throws IOException {
        delete(new File("data"));
        super.startApp();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }

    /** Opens a list screen once the user's own row (the employee number) has come in. */
    <T extends Activity> T open(Class<T> screen) throws Exception {
        await(() -> "10001".equals(MyApplication.employeeNo));
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The list has opened the password dialog: types the password, submits, hands the result back. */
    void logIn(Activity list, String password) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(PwdDilogActivity3.REQESR_OA_PWD, asked.requestCode);
        PwdDilogActivity3 dialog = Robolectric.buildActivity(PwdDilogActivity3.class, asked.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText(password);
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        await(dialog::isFinishing);
        shadowOf(list).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Half an hour after the last login, past a server restart that dropped every session. */
    void expireSession() throws Exception {
        Row row = pwdRow();
        row.setValue("lastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 30 * 60000)));
        row.tbl.save();
        server.stop();
        server = StandInServer.start(serverDir);
        new Set("OASET2", MyApplication.userDataDir); // tables made without a set (the login's) stay the app's
    }

    static Row pwdRow() {
        Tbl pwd = MyApplication.oaSet2.getTable("oapwdlist");
        pwd.load();
        return pwd.rowMap.get(MyApplication.macAddress);
    }

    /** The list's stored entries (its set's "oalist"), read from the file. */
    static Tbl entries(Set set) {
        Tbl tbl = set.getTable("oalist");
        tbl.load();
        return tbl;
    }

    static int shown(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /** The unread count that "我的工作" shows on the to-do row of a source list (rowid1 list). */
    static String todoCount(String list) {
        ListView lv = (ListView) Robolectric.buildActivity(DaiBanActivity.class).setup().get().findViewById(R.id.fragment_message_lv_head_lv);
        Tbl daiban = MyApplication.bizSet.getTable("daiban");
        View row = lv.getAdapter().getView(daiban.rows.indexOf(daiban.rowMap.get(list)), null, lv);
        return ((TextView) row.findViewById(R.id.fragmment_message_head_item_indicator)).getText().toString();
    }

    /** Row i of the list as the screen draws it. */
    static View row(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        return lv.getAdapter().getView(i, null, lv);
    }
}
