package com.example.netvmeet.office;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.car.activity.CarActivity;
import com.example.netvmeet.car.activity.CarDetailActivity;
import com.example.netvmeet.car.activity.CarRecordActivity;
import com.example.netvmeet.car.activity.HotWordActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DaiBanUtil;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** Car booking: the request form, from the tile's start to the order on the server. */
public class CarTest extends CarTestBase {
    static final String APPROVER = "FF-00-00-00-00-02";

    @Test
    public void sendsOrderToServer() throws Exception {
        CarActivity car = Robolectric.buildActivity(CarActivity.class, new Intent(context(), CarActivity.class)).setup().get();
        car.findViewById(R.id.car_selTimeStart_con).performClick();
        pickDate(1);
        car.findViewById(R.id.car_selTimeEndd_con).performClick();
        pickDate(2);
        ((EditText) car.findViewById(R.id.car_peopleNo_edit)).setText("3");
        ((EditText) car.findViewById(R.id.car_user_edit)).setText("开会");
        ((EditText) car.findViewById(R.id.car_line_edit)).setText("本部-电厂");
        car.findViewById(R.id.car_isFar_con).performClick();
        answer(car, HotWordActivity.class, new Intent().putExtra("hotword", "市外"));
        car.findViewById(R.id.car_img_add).performClick();
        answer(car, SelectUserActivity.class, new Intent().putExtra("macs", APPROVER + ",FF-00-00-00-00-03"));
        car.findViewById(R.id.car_send).performClick();

        await(() -> serverTable("ORDERCAR", "order").rows.size() == 1);
        Row order = serverTable("ORDERCAR", "order").rows.get(0);
        assertEquals(APPROVER, order.getValue("currentMac"));
        assertEquals(APPROVER, order.getValue("recs"));
        assertEquals("市外", order.getValue("range"));
        assertEquals("1天", order.getValue("datetime"));
        assertEquals("开会", order.getValue("reason"));
    }

    /** A car order pushed to its approver becomes a to-do that opens the pending list, then the order. */
    @Test
    public void approverOpensPushedOrderFromToDo() throws Exception {
        Tbl orders = MyApplication.orderCarSet.getTable("order");
        for (String id : new String[]{"1", "2"}) { // as MyServiceZHY stores a pushed order
            Row order = new Row("rowid1\u2248" + id + "\u222BrowCreatMac\u2248" + APPROVER + "\u222BcurrentMac\u2248" + ME
                    + "\u222Bapprover\u2248" + ME + "\u222Brecs\u2248" + ME + "\u222BrowCreatTime\u22482026-12-0" + id + " 10:00:00");
            orders.addRow(order);
        }
        orders.save();
        DaiBanUtil.addTodo(R.drawable.tblcar, "order", "用车", "李四的用车申请", "");
        DaiBanActivity myWork = Robolectric.buildActivity(DaiBanActivity.class).setup().get();
        ListView todos = myWork.findViewById(R.id.fragment_message_lv_head_lv);
        int at = MyApplication.bizSet.getTable("daiban").rows.indexOf(MyApplication.bizSet.getTable("daiban").rowMap.get("order"));
        todos.performItemClick(null, at, at);
        Intent pending = shadowOf(myWork).getNextStartedActivityForResult().intent;
        assertEquals("danBan", pending.getStringExtra("flag"));
        CarRecordActivity list = Robolectric.buildActivity(CarRecordActivity.class, pending).setup().get();
        ListView rows = list.findViewById(R.id.listview1);
        assertEquals(2, rows.getAdapter().getCount());
        // each order opens its own detail, with its own process page
        Object[] processPages = new Object[2];
        for (int i = 0; i < 2; i++) {
            rows.performItemClick(null, i, i);
            Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
            CarDetailActivity screen = Robolectric.buildActivity(CarDetailActivity.class, detail).setup().get();
            FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewpager_oa_detail)).getAdapter();
            assertEquals(2, pages.getCount());
            processPages[i] = pages.getItem(1);
        }
        assertNotSame(processPages[0], processPages[1]);
    }
}
