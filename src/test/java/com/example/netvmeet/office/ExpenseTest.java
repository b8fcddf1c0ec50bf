package com.example.netvmeet.office;

import android.content.Intent;
import android.widget.ListView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.baoxiao.BaoXiaoDaiBanActivity;
import com.example.netvmeet.baoxiao.BaoXiaoListActivity;
import com.example.netvmeet.baoxiao.BaoXiaoShenPiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Expenses, started as a host would start the module's root: the sample forms split into to-do lists. */
public class ExpenseTest extends AppTestBase {

    @Test
    public void listsFormsAwaitingMeAndMyOpenForms() {
        BaoXiaoListActivity root = Robolectric.buildActivity(BaoXiaoListActivity.class, new Intent(context(), BaoXiaoListActivity.class)).setup().get();
        ListView menu = root.findViewById(R.id.apply_analyze_list);

        menu.performItemClick(null, 1, 1);
        Intent approvals = shadowOf(root).getNextStartedActivity();
        assertEquals(BaoXiaoShenPiActivity.class.getName(), approvals.getComponent().getClassName());
        BaoXiaoShenPiActivity toApprove = Robolectric.buildActivity(BaoXiaoShenPiActivity.class, approvals).setup().get();
        assertEquals(3, ((ListView) toApprove.findViewById(R.id.baoxiao_lv)).getAdapter().getCount());

        menu.performItemClick(null, 0, 0);
        Intent mine = shadowOf(root).getNextStartedActivity();
        assertEquals(BaoXiaoDaiBanActivity.class.getName(), mine.getComponent().getClassName());
        BaoXiaoDaiBanActivity open = Robolectric.buildActivity(BaoXiaoDaiBanActivity.class, mine).setup().get();
        assertEquals(3, ((ListView) open.findViewById(R.id.baoxiao_lv)).getAdapter().getCount());
    }
}
