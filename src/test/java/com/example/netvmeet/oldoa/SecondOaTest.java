package com.example.netvmeet.oldoa;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.doubleOA.OAListActivity1;
import com.example.netvmeet.doubleOA.PwdDilogActivity1;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Second OA account (set OASET1): the writer accounts of the user's OA (fjbs hnr) log in on 30001. */
public class SecondOaTest extends AppTestBase {

    /** The user's H14 row on the server names OA "hnr", whose writer accounts are listed in the dialog. */
    private void useOaHnr() throws Exception {
        await(() -> "10001".equals(MyApplication.employeeNo));
        SocketUtil.sendMessage(new MessageObj(InfoType.updateById, PathType.pub.value(), System.currentTimeMillis(), ME, null,
                "H14∈h14∈rowid1≈" + ME + "∫name≈张三∫No≈10001∫fjbs≈hnr∫url≈127.0.0.1∫ws≈127.0.0.1",
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj), null);
        Thread.sleep(500);
    }

    private PwdDilogActivity1 submit(String account, String password) {
        PwdDilogActivity1 dialog = Robolectric.buildActivity(PwdDilogActivity1.class).setup().get();
        ((EditText) dialog.findViewById(R.id.oa_pwd_et)).setText(account);
        ((EditText) dialog.findViewById(R.id.oa_pwd_et1)).setText(password);
        dialog.findViewById(R.id.oa_pwd_submit).performClick();
        return dialog;
    }

    @Test
    public void writerAccountLogsInAndItsListFills() throws Exception {
        MyApplication.oaLoggedIn = false;
        useOaHnr();
        PwdDilogActivity1 dialog = submit("W0000001", "ws123");
        await(dialog::isFinishing);
        Tbl session = MyApplication.oaSet1.getTable("oasession");
        session.load();
        Row me = session.rowMap.get(MyApplication.macAddress);
        assertEquals("W0000001", me.getValue("No"));
        assertEquals(me.getValue("sessionid"), MyApplication.mainPref.getString("seid1", ""));

        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(OAListActivity1.class.getName(), next.getComponent().getClassName());
        OAListActivity1 list = Robolectric.buildActivity(OAListActivity1.class, next).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.groupMember_list);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        Tbl stored = MyApplication.oaSet1.getTable("oalist");
        stored.load();
        assertEquals(3, stored.rows.size());
    }

    @Test
    public void anAccountOutsideTheOasListIsRefused() throws Exception {
        useOaHnr();
        PwdDilogActivity1 dialog = submit("10001", "oa123");
        await(() -> "请输入正确的文书账号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(dialog).getNextStartedActivity());
        Tbl session = MyApplication.oaSet1.getTable("oasession");
        session.load();
        assertEquals(0, session.rows.size());
    }
}
