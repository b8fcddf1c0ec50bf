package com.example.netvmeet.oldoa;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.oldOA.activity.OADetailActivity;
import com.example.netvmeet.oldOA.activity.OAHandlerActivity;
import com.example.netvmeet.oldOA.activity.OAListActivity;
import com.example.netvmeet.oldOA.fragment.OAContentConfigFragment;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the old OA's handling rests on. */
public class OldOaRulesTest extends OldOaTestBase {

    /** 完成 on the detail, confirmed: the gateway's first step opens the handler screen. */
    private OAHandlerActivity complete(OADetailActivity detail) throws Exception {
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof OAContentConfigFragment)
                ((OAContentConfigFragment) f).showConfirmDialog("HoldComplete", "您确认要“完成”并提交吗？");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(OAHandlerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OAHandlerActivity.class, next).setup().get();
    }

    private static void assertChoice(OAHandlerActivity h, String prompt, int options, int okButton) {
        assertEquals(prompt, ((TextView) h.findViewById(R.id.t_back_text)).getText().toString());
        ExpandableListView lv = (ExpandableListView) h.findViewById(R.id.oa_listview);
        assertNotNull(lv.getExpandableListAdapter());
        assertEquals(options, lv.getExpandableListAdapter().getGroupCount());
        assertEquals(okButton, h.findViewById(R.id.btn_ok).getVisibility());
    }

    @Test
    public void theStepsChoiceKindPicksSingleMultipleOrTree() throws Exception {
        OAListActivity list = logInAndList();
        assertChoice(complete(openDoc(list, "OD001")), "请选择下一步", 2, View.GONE);
        assertChoice(complete(openDoc(list, "OD002")), "请选择会签人", 3, View.VISIBLE);
        assertChoice(complete(openDoc(list, "OD004")), "请选择办理部门", 2, View.VISIBLE);
    }

    @Test
    public void aSessionOlderThan20MinutesIsRenewedBeforeTheNextRequest() throws Exception {
        OAListActivity list = logInAndList();
        String first = MyApplication.mainPref.getString("seid", "");
        openDoc(list, "OD001");
        assertEquals(first, MyApplication.mainPref.getString("seid", ""));

        Tbl session = MyApplication.oaSet.getTable("oasession");
        session.load();
        Row me = session.rowMap.get(MyApplication.macAddress);
        me.setValue("lastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 60000)));
        session.save();
        openDoc(list, "OD002");
        assertNotEquals(first, MyApplication.mainPref.getString("seid", ""));
        session.load();
        assertEquals(MyApplication.mainPref.getString("seid", ""), session.rowMap.get(MyApplication.macAddress).getValue("sessionid"));
    }
}
