package com.example.netvmeet.oldoa;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.dravevo.AttachImageviewActivity;
import com.example.netvmeet.oldOA.activity.OADetailActivity;
import com.example.netvmeet.oldOA.activity.OAListActivity;
import com.example.netvmeet.oldOA.fragment.OAAttachmentFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The old OA's job: login, the to-do list, a document's detail with its buttons and attachment. */
public class OldOaTest extends OldOaTestBase {

    @Test
    public void loginListAndDetailWorkAgainstTheGateway() throws Exception {
        OAListActivity list = logInAndList();
        Tbl pwd = MyApplication.oaSet.getTable("oapwdlist");
        pwd.load();
        Row me = pwd.rowMap.get(MyApplication.macAddress);
        assertEquals("1", me.getValue("status"));
        assertEquals(me.getValue("sessionid"), MyApplication.mainPref.getString("seid", ""));
        // only the user's own documents, the last of the reply first on screen
        assertEquals("OD004", ((Row) listView(list).getAdapter().getItem(0)).getValue("rowid1"));
        Tbl stored = MyApplication.oaSet.getTable("oalist");
        stored.load();
        assertEquals(3, stored.rows.size());

        // opening one marks it read and fetches its buttons with the session (openDoc waits for them)
        OADetailActivity detail = openDoc(list, "OD004");
        assertEquals("1", stored("OD004").getValue("isread"));
        assertEquals("同意", stored("OD004").getValue("dzcomments"));

        // its attachment comes from the gateway into the cache and opens in the image viewer
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof OAAttachmentFragment) {
                ListView files = (ListView) f.getView().findViewById(R.id.listview1);
                files.getAdapter().getView(0, null, files).performClick();
            }
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(AttachImageviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(73, MyApplication.photoCache.get("A1notice.png").length);
    }
}
