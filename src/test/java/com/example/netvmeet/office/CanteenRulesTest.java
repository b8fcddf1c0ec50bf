/*
 * Checks the canteen and take-away rules through the material screens, using rows put on the
 * server and the server's tables read back. The cart test counts goods with plus and minus, then
 * commits the cart with a remark and reads the order row from the server. The statistics test
 * seeds today's and yesterday's canteen orders and reads the staff's per-food counts. The reply
 * test sends the staff's answer to a take-away order and polls the server copy. The diners test
 * counts this week's reservations per meal. The staff screens are reached through TaskActivity's
 * list, at positions 0, 1 and 2.
 */
package com.example.netvmeet.office;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.material.GoodsReplyActivity;
import com.example.netvmeet.material.MRActivity;
import com.example.netvmeet.material.MaterialCommitActivity;
import com.example.netvmeet.material.MaterialManagmentActivity;
import com.example.netvmeet.material.NumberActivity;
import com.example.netvmeet.material.TaskActivity;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Canteen rules: the cart's total and order row, and the staff's statistics of today's orders. */
public class CanteenRulesTest extends CarTestBase {

    /** Plus and minus keep the cart total; the order row lists each item's count, with the remark. */
    @Test
    public void cartTotalsAndOrderRow() throws Exception {
        // The "goods" extra opens the take-away screen.
        MaterialManagmentActivity goods = Robolectric.buildActivity(MaterialManagmentActivity.class, new Intent(context(),
                MaterialManagmentActivity.class).putExtra("material", "goods").putExtra("backtext", "外卖")).setup().get();
        ListView list = goods.findViewById(R.id.fragment_full_detail_list);
        // The list is polled until the two goods fetched from the server are shown.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Plus is pressed on item 0 twice and on item 1 once, then minus on item 0. That leaves
        // one of each, so the cart count reads 2.
        for (int at : new int[]{0, 0, 1}) {
            list.getAdapter().getView(at, null, list).findViewById(R.id.food_list_element_plus).performClick();
        }
        // getView with a null convertView builds a new row view, yet its buttons still change the
        // counts the total reads.
        list.getAdapter().getView(0, null, list).findViewById(R.id.food_list_element_minus).performClick();
        assertEquals("2", ((TextView) goods.findViewById(R.id.fragment_shopping_chart_count)).getText().toString());

        goods.findViewById(R.id.fragment_shopping_chart_confirm_button).performClick();
        // The cart screen is built from the intent the goods screen started for a result.
        MaterialCommitActivity commit = Robolectric.buildActivity(MaterialCommitActivity.class,
                shadowOf(goods).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) commit.findViewById(R.id.goods_remark_edit)).setText("放门卫");
        commit.findViewById(R.id.fragment_shopping_chart_confirm_button).performClick();

        // The order reaches the server asynchronously, so its table is polled.
        await(() -> serverTable("CANTEEN", "goodsorder").rows.size() == 1);
        Row order = serverTable("CANTEEN", "goodsorder").rows.get(0);
        // Each item is written as number_count followed by ⊥. Counts of 1 and 1 give
        // G001_1⊥G002_1⊥.
        assertEquals("G001_1\u22A5G002_1\u22A5", order.getValue("foodnoAndNum"));
        assertEquals("放门卫", order.getValue("remark"));
    }

    /** The staff's order statistics count today's orders per food, taken apart from those not yet fetched. */
    @Test
    public void statisticsCountTodaysOrdersPerFood() throws Exception {
        // formatTime gives a full timestamp, so all three orders can be placed on either side of
        // today's date.
        String now = DateTool.formatTime(System.currentTimeMillis());
        // S1 is today's order and not yet collected, with F001×2 and F002×1. S2 is today's order
        // and collected, with F001×1.
        putOnServer("CANTEEN", "canteenorder", new Row("rowid1\u2248S1\u222Bordertime\u2248" + now + "\u222BfoodnoAndNum\u2248F001_2\u22A5F002_1\u22A5"));
        putOnServer("CANTEEN", "canteenorder", new Row("rowid1\u2248S2\u222Bordertime\u2248" + now + "\u222BfoodnoAndNum\u2248F001_1\u22A5\u222Bconfirmtime\u2248" + now));
        // S3 is dated one day earlier. Its five F002 must not be counted.
        putOnServer("CANTEEN", "canteenorder", new Row("rowid1\u2248S3\u222Bordertime\u2248"
                + DateTool.formatTime(System.currentTimeMillis() - 86400000L) + "\u222BfoodnoAndNum\u2248F002_5\u22A5"));
        // The orders hold only food numbers while the statistics show names, so the test waits
        // until the food list is stored on the phone.
        await(() -> new File(DataTool.getRowFilePath("CANTEEN", "foodlist")).exists());

        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class, new Intent(context(), TaskActivity.class)).setup().get();
        ListView taskList = tasks.findViewById(R.id.groupMember_list);
        await(() -> taskList.getAdapter() != null);
        taskList.performItemClick(null, 0, 0); // 食堂订单
        MRActivity records = laidOut(Robolectric.buildActivity(MRActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get());
        // The "all" button switches the records screen away from its starting range before the
        // statistics are read.
        records.findViewById(R.id.rb_all).performClick();
        laidOut(records);
        ViewPager pager = records.findViewById(R.id.viewpager_material_detail);
        // Page 2 of the records pager is the statistics list.
        ListView stats = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.listview1);
        await(() -> stats.getAdapter() != null && stats.getAdapter().getCount() == 2);

        List<String> shown = new ArrayList<>();
        // Each row is shown as name, collected count and pending count. The expected F001 row
        // reads collected 1, pending 2 (S2 and S1), and F002 reads 0 and 1, since S3 is left out.
        for (int i = 0; i < 2; i++) {
            View v = stats.getAdapter().getView(i, null, stats);
            shown.add(((TextView) v.findViewById(R.id.food_sta_name)).getText() + " " + ((TextView) v.findViewById(R.id.food_sta_confirmed)).getText()
                    + " " + ((TextView) v.findViewById(R.id.food_sta_pending)).getText());
        }
        // Sorting makes the check independent of the adapter's row order.
        Collections.sort(shown);
        assertEquals("[米饭 已领取: 1 待领取: 2, 红烧肉 已领取: 0 待领取: 1]", shown.toString());
    }

    /**
     * Opens the staff task list and waits until its adapter is set. The reply test and the diners
     * test use it.
     */
    private TaskActivity tasks() throws Exception {
        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class, new Intent(context(), TaskActivity.class)).setup().get();
        await(() -> ((ListView) tasks.findViewById(R.id.groupMember_list)).getAdapter() != null);
        return tasks;
    }

    /** The staff reply to a take-away order from all of today's orders; the reply reaches the order on the server. */
    @Test
    public void staffReplyReachesGoodsOrder() throws Exception {
        // R1 is a take-away order from another device, placed now and still without a reply.
        putOnServer("CANTEEN", "goodsorder", new Row("rowid1\u2248R1\u222BemployId\u2248FF-00-00-00-00-02\u222Bordertime\u2248"
                + DateTool.formatTime(System.currentTimeMillis()) + "\u222BfoodnoAndNum\u2248G001_1\u22A5\u222Bremark\u2248放门卫"));
        TaskActivity tasks = tasks();
        ((ListView) tasks.findViewById(R.id.groupMember_list)).performItemClick(null, 2, 2); // 外卖订单
        MRActivity records = laidOut(Robolectric.buildActivity(MRActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get());
        ViewPager pager = records.findViewById(R.id.viewpager_material_detail);
        ListView pending = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.listview1);
        await(() -> pending.getAdapter() != null && pending.getAdapter().getCount() == 1);
        // This button on the pending order opens the reply screen for a result.
        pending.getAdapter().getView(0, null, pending).findViewById(R.id.canteen_con2).performClick();
        Intent ask = shadowOf(records).getNextStartedActivityForResult().intent;
        GoodsReplyActivity reply = Robolectric.buildActivity(GoodsReplyActivity.class, ask).setup().get();
        ((EditText) reply.findViewById(R.id.goods_reply_ed)).setText("下午三点到货");
        reply.findViewById(R.id.goods_reply_send).performClick();
        // Robolectric does not return results by itself, so the reply screen's result code and
        // intent are handed to the records screen, as the system would do on finish.
        shadowOf(records).receiveResult(ask, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());

        await(() -> { // the server may be writing its file as it is read
            // A missing row is tolerated, since the file can be read mid-write; polling goes on
            // until the reply field matches.
            Row order = serverTable("CANTEEN", "goodsorder").rowMap.get("R1");
            return order != null && "下午三点到货".equals(order.getValue("reply"));
        });
    }

    /** The diners' count lists this week's reservations to eat, per meal, in the week's order. */
    @Test
    public void dinersCountedPerMealOfTheWeek() throws Exception {
        // The weekNum of the seeded rows must equal this week's formatted value for them to be
        // counted.
        String week = DateTool.formatWeek(System.currentTimeMillis());
        // Two rows for 星期一中餐 with isEat 1 should add up to 2. 星期二早餐 with 1 gives 1, and 星期一晚餐 with
        // 0 should not appear. That is why two meals are expected.
        String[][] reservations = {{"星期二早餐", "1"}, {"星期一中餐", "1"}, {"星期一中餐", "1"}, {"星期一晚餐", "0"}};
        for (int i = 0; i < reservations.length; i++) {
            // The row ids V0 to V3 differ, so the two rows for the same meal are kept apart on the
            // server.
            putOnServer("CANTEEN", "reservateorder", new Row("rowid1\u2248V" + i + "\u222BweekNum\u2248" + week
                    + "\u222BweekAndType\u2248" + reservations[i][0] + "\u222BisEat\u2248" + reservations[i][1]));
        }
        TaskActivity tasks = tasks();
        ((ListView) tasks.findViewById(R.id.groupMember_list)).performItemClick(null, 1, 1); // 用餐人数统计
        NumberActivity count = Robolectric.buildActivity(NumberActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        ListView meals = count.findViewById(R.id.listview1);
        await(() -> meals.getAdapter() != null && meals.getAdapter().getCount() == 2);
        Row first = (Row) meals.getAdapter().getItem(0), second = (Row) meals.getAdapter().getItem(1);
        // 星期一中餐 is expected first although it was added after 星期二早餐, so the list follows the
        // week's order and not the order of insertion.
        assertEquals("星期一中餐 2, 星期二早餐 1", first.getValue("weekAndType") + " " + first.getValue("number")
                + ", " + second.getValue("weekAndType") + " " + second.getValue("number"));
    }
}
