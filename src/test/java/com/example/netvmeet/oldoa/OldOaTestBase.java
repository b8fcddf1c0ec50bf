package com.example.netvmeet.oldoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.oldOA.activity.OADetailActivity;
import com.example.netvmeet.oldOA.activity.OAListActivity;
import com.example.netvmeet.oldOA.activity.PwdDilogActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Old OA (set OASET) against the stand-in gateway on 30001 (seed OADOC: user 10001, password oa123). */
abstract class OldOaTestBase extends AppTestBase {

    /** Opens the list from its row in 我的工作, logs in through the dialog it asks for, and waits for the user's three documents. */
    OAListActivity logInAndList() throws Exception {
        MyApplication.oaLoggedIn = false;
        OAListActivity list = Robolectric.buildActivity(OAListActivity.class, LauncherTestBase.todoRow("oalist")).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(294, asked.requestCode);
        shadowOf(list).getNextStartedActivity();
        PwdDilogActivity dialog = Robolectric.buildActivity(PwdDilogActivity.class, asked.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText("oa123");
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        await(() -> MyApplication.oaLoggedIn);
        shadowOf(list).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> listView(list).getAdapter() != null && listView(list).getAdapter().getCount() == 3);
        return list;
    }

    static ListView listView(OAListActivity list) {
        return (ListView) list.findViewById(R.id.groupMember_list);
    }

    /** Clicks the document's row and opens the detail the list starts, once its buttons have come in. */
    static ActivityController<OADetailActivity> openDoc(OAListActivity list, String id) throws Exception {
        ListView lv = listView(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (id.equals(((Row) lv.getAdapter().getItem(i)).getValue("rowid1")))
                lv.getAdapter().getView(i, null, lv).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).getNextStartedActivity();
        assertEquals(OADetailActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<OADetailActivity> detail;
        // its worker waits on the session table until the first frame has added the pages
        synchronized (MyApplication.oaSet.getTable("oasession")) {
            detail = Robolectric.buildActivity(OADetailActivity.class, open).setup();
        }
        await(() -> stored(id) != null && "OK".equals(stored(id).getValue("messages"))); // null while the app rewrites the file
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    static Row stored(String id) {
        Tbl t = MyApplication.oaSet.getTable("oalist");
        t.load();
        return t.rowMap.get(id);
    }

    /** The screen `from` starts once the gateway has answered; `from` is paused, as Android would. */
    static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> screen) throws Exception {
        Activity a = from.get();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        from.pause();
        return Robolectric.buildActivity(screen, next).setup();
    }
}
