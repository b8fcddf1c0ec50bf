/*
 * Runs the canteen and take-away flows through the launcher tiles and the material screens, with
 * server rows as data. Orders go back to the server, and the tests poll the server's tables until
 * they match. The tests cover the following: ordering from the cart; the meals of a picked day;
 * the weekly reservation; a year-old reservation with this week's number; ranking the hot list by
 * likes; keeping the goods list after the screen is recreated; the pick-up code and deletion; and
 * the stored list kept after a deletion. Some tests open screens by their launcher tile, others
 * build the activities directly with "material" and "backtext" extras.
 */
package com.example.netvmeet.office;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.CodeActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.material.FoodBoradActivity;
import com.example.netvmeet.material.MRActivity;
import com.example.netvmeet.material.MaterialCommitActivity;
import com.example.netvmeet.material.MaterialManagmentActivity;
import com.example.netvmeet.material.ReservationActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Canteen and take-away: goods from the server into the cart, the order back to the server. */
public class CanteenTest extends CarTestBase {

    @Test
    public void ordersGoodsFromTheCart() throws Exception {
        LauncherActivity launcher = startLauncher();
        // The intent service is run after the launcher starts, before the take-away tile is
        // opened.
        runStartedServices(MyIntentService.class);
        MaterialManagmentActivity goods = openTile(launcher, "外卖", MaterialManagmentActivity.class).get();
        // The list is looked up again on every poll, since the view or its adapter may not exist
        // yet.
        await(() -> {
            ListView list = goods.findViewById(R.id.fragment_full_detail_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = goods.findViewById(R.id.fragment_full_detail_list);
        // A single row view is clicked twice, so G001 reaches a count of 2 and G002 stays at 0.
        View item = list.getAdapter().getView(0, null, list);
        item.findViewById(R.id.food_list_element_plus).performClick();
        item.findViewById(R.id.food_list_element_plus).performClick();
        goods.findViewById(R.id.fragment_shopping_chart_confirm_button).performClick();

        // The cart screen is built from the intent the goods screen started for a result.
        Intent cart = shadowOf(goods).getNextStartedActivityForResult().intent;
        MaterialCommitActivity commit = Robolectric.buildActivity(MaterialCommitActivity.class, cart).setup().get();
        commit.findViewById(R.id.fragment_shopping_chart_confirm_button).performClick();

        await(() -> serverTable("CANTEEN", "goodsorder").rows.size() == 1);
        Row order = serverTable("CANTEEN", "goodsorder").rows.get(0);
        // The order is filed under this device as its employee.
        assertEquals(ME, order.getValue("employId"));
        // G002 was never added, so it is absent. Only G001 appears, with count 2.
        assertEquals("G001_2\u22A5", order.getValue("foodnoAndNum"));
    }

    /** A day picked from the menu shows that day's meals from the canteen menu and food list. */
    @Test
    public void buildsTheDayMenuFromMenuAndFoods() throws Exception {
        LauncherActivity launcher = startLauncher();
        runStartedServices(MyIntentService.class);
        MaterialManagmentActivity canteen = openTile(launcher, "食堂", MaterialManagmentActivity.class).get();
        ViewPager pager = canteen.findViewById(R.id.container);
        // The canteen pager is ready once it has three pages, one per meal.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        canteen.findViewById(R.id.foodhall_head).performClick();
        // The day menu opens as a popup window whose content is a ListView.
        ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        days.performItemClick(null, 2, 2); // 星期三
        View screen = canteen.getWindow().getDecorView();
        // A 480×800 measure and layout gives the pager a size, so it can create its fragments'
        // views before the pages are read.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        pager.setCurrentItem(1);
        // The main looper is idled so the page change and its posted work finish before the pages
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        FragmentPagerAdapter meals = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals("早餐 中餐 晚餐", meals.getPageTitle(0) + " " + meals.getPageTitle(1) + " " + meals.getPageTitle(2));
        ListView lunch = meals.getItem(1).getView().findViewById(R.id.fragment_full_detail_list);
        // For the picked day, lunch has three dishes and supper none.
        assertEquals(3, lunch.getAdapter().getCount());
        ListView supper = meals.getItem(2).getView().findViewById(R.id.fragment_full_detail_list);
        assertEquals(0, supper.getAdapter().getCount());
    }

    /** A reservation sends one row per menu entry of the week, keyed mac_year-week_dayAndMeal. */
    @Test
    public void reservesEveryMealOfTheWeek() throws Exception {
        MaterialManagmentActivity canteen = Robolectric.buildActivity(MaterialManagmentActivity.class,
                new Intent(context(), MaterialManagmentActivity.class).putExtra("material", "food").putExtra("backtext", "食堂")).setup().get();
        await(() -> new File(DataTool.getRowFilePath("CANTEEN", "canteenmenu")).exists());
        canteen.findViewById(R.id.foodhall_head).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 8, 8); // 预约用餐
        ReservationActivity reserve = Robolectric.buildActivity(ReservationActivity.class, shadowOf(canteen).getNextStartedActivity()).setup().get();
        // The confirm button sends the reservation; nothing was ticked before it.
        reserve.findViewById(R.id.btn_ok).performClick();

        // The count of 10 matches one row per menu entry of the week.
        await(() -> serverTable("CANTEEN", "reservateorder").rows.size() == 10);
        String week = DateTool.formatWeek(System.currentTimeMillis());
        // The key is this device, this week's formatted value and the day-and-meal, joined by
        // underscores. Entries that were not ticked are sent with isEat 0.
        Row monday = serverTable("CANTEEN", "reservateorder").rowMap.get(ME + "_" + week + "_星期一中餐");
        assertEquals("0", monday.getValue("isEat"));
    }

    /** A reservation the phone kept from a year ago under this week's number is not taken for this week's. */
    @Test
    public void lastYearsReservationOfThisWeekNumberIsNotThisWeeks() throws Exception {
        // This is the bare week of the year with no year, so it also matches the same week number
        // of another year. This test keys the kept row by it.
        int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        Tbl kept = MyApplication.canteenSet.getTable("reservateorder");
        kept.addRow(new Row("rowid1\u2248" + ME + "_" + week + "_星期一中餐\u222BisEat\u22481\u222BweekNum\u2248" + week
                + "\u222BweekAndType\u2248星期一中餐"));
        // Saving writes the table to its file, so the reservation screen can load it from there.
        kept.save();
        // The screen is built only so that it fetches the menu, and is not kept.
        Robolectric.buildActivity(MaterialManagmentActivity.class, // it fetches the menu
                new Intent(context(), MaterialManagmentActivity.class).putExtra("material", "food").putExtra("backtext", "食堂")).setup();
        await(() -> new File(DataTool.getRowFilePath("CANTEEN", "canteenmenu")).exists());
        ListView meals = Robolectric.buildActivity(ReservationActivity.class, new Intent(context(), ReservationActivity.class))
                .setup().get().findViewById(R.id.listview1);
        // Every meal shows isEat 0. The kept row with 1 is not taken as this week's choice.
        for (int i = 0; i < meals.getAdapter().getCount(); i++) {
            assertEquals("0", ((Row) meals.getAdapter().getItem(i)).getValue("isEat"));
        }
    }

    /** The hot list, refreshed from the server's likes, ranks the liked foods by their likes. */
    @Test
    public void hotListRanksLikedFoods() throws Exception {
        MaterialManagmentActivity canteen = Robolectric.buildActivity(MaterialManagmentActivity.class,
                new Intent(context(), MaterialManagmentActivity.class).putExtra("material", "food").putExtra("backtext", "食堂")).setup().get();
        await(() -> new File(DataTool.getRowFilePath("CANTEEN", "foodlist")).exists());
        // One like is added for F002 and one for F001 after the food list has arrived. The
        // assertions expect 红烧肉 first with 2 likes.
        putOnServer("CANTEEN", "selectiondetails", new Row("rowid1\u2248S002\u222BfoodId\u2248F002"));
        putOnServer("CANTEEN", "selectiondetails", new Row("rowid1\u2248S003\u222BfoodId\u2248F001"));
        canteen.findViewById(R.id.foodhall_head).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 7, 7); // 热评榜
        FoodBoradActivity hot = Robolectric.buildActivity(FoodBoradActivity.class, shadowOf(canteen).getNextStartedActivity()).setup().get();
        // Tapping the header refreshes the hot list from the server.
        hot.findViewById(R.id.t_head).performClick();
        ListView ranks = hot.findViewById(R.id.foodBorad_lv);
        await(() -> ranks.getAdapter().getCount() == 2);
        assertEquals("红烧肉", ((Row) ranks.getAdapter().getItem(0)).getValue("name"));
        assertEquals("2", ((Row) ranks.getAdapter().getItem(0)).getValue("selectionNumber"));
    }

    /** Turned, the take-away screen still lists the goods. */
    @Test
    public void turnedGoodsScreenStillListsGoods() throws Exception {
        // The controller is kept so that the same activity can be recreated below.
        ActivityController<MaterialManagmentActivity> screen = Robolectric.buildActivity(MaterialManagmentActivity.class,
                new Intent(context(), MaterialManagmentActivity.class).putExtra("material", "goods").putExtra("backtext", "外卖")).setup();
        await(() -> {
            ListView list = screen.get().findViewById(R.id.fragment_full_detail_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        // recreate() replaces the activity as on a configuration change, so the list is looked up
        // again on the new instance.
        MaterialManagmentActivity goods = screen.recreate().get();
        await(() -> {
            ListView list = goods.findViewById(R.id.fragment_full_detail_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
    }

    /** My take-away records show a waiting order's pick-up code (what the launcher's scan confirms); a long press deletes it on the server. */
    @Test
    public void myRecordsShowPickUpCodeAndDelete() throws Exception {
        // R1 has no confirmtime, so it is a waiting order in the pending page.
        putOnServer("CANTEEN", "goodsorder", new Row("rowid1\u2248R1\u222BemployId\u2248" + ME + "\u222Bordertime\u2248"
                + DateTool.formatTime(System.currentTimeMillis()) + "\u222BfoodnoAndNum\u2248G001_1\u22A5"));
        MaterialManagmentActivity goods = Robolectric.buildActivity(MaterialManagmentActivity.class, new Intent(context(),
                MaterialManagmentActivity.class).putExtra("material", "goods").putExtra("backtext", "外卖")).setup().get();
        await(() -> goods.findViewById(R.id.fragment_shopping_chart_recoder_img) != null);
        goods.findViewById(R.id.fragment_shopping_chart_recoder_img).performClick();
        // The records screen is the activity that the records icon starts.
        MRActivity records = laidOut(Robolectric.buildActivity(MRActivity.class, shadowOf(goods).getNextStartedActivity()).setup().get());
        ListView pending = ((FragmentPagerAdapter) ((ViewPager) records.findViewById(R.id.viewpager_material_detail)).getAdapter())
                .getItem(0).getView().findViewById(R.id.listview1);
        await(() -> pending.getAdapter() != null && pending.getAdapter().getCount() == 1);

        // This button on the pending order starts CodeActivity for a result.
        pending.getAdapter().getView(0, null, pending).findViewById(R.id.canteen_con).performClick();
        Intent code = shadowOf(records).getNextStartedActivityForResult().intent;
        assertEquals(CodeActivity.class.getName(), code.getComponent().getClassName());
        // The code's content is the set, the table and the row id, joined by ∈.
        assertEquals("CANTEEN\u2208goodsorder\u2208R1", code.getStringExtra("codeUri"));

        // A long press opens a dialog, and item 0 deletes the order.
        pending.getAdapter().getView(0, null, pending).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> !serverTable("CANTEEN", "goodsorder").rowMap.containsKey("R1"));
        // After the server has dropped R1, the pending list is empty.
        assertEquals(0, pending.getAdapter().getCount());
    }

    /** Deleting a waiting order keeps my other orders, such as a collected one, in the stored list. */
    @Test
    public void deletingAnOrderKeepsMyOtherOrders() throws Exception {
        String now = DateTool.formatTime(System.currentTimeMillis());
        // R1 is waiting; R2, below, is already collected because it carries a confirmtime.
        putOnServer("CANTEEN", "goodsorder", new Row("rowid1\u2248R1\u222BemployId\u2248" + ME + "\u222Bordertime\u2248" + now
                + "\u222BfoodnoAndNum\u2248G001_1\u22A5"));
        putOnServer("CANTEEN", "goodsorder", new Row("rowid1\u2248R2\u222BemployId\u2248" + ME + "\u222Bordertime\u2248" + now
                + "\u222BfoodnoAndNum\u2248G002_1\u22A5\u222Bconfirmtime\u2248" + now));
        // The extras open the take-away records in the "me" range without going through the goods
        // screen.
        MRActivity records = laidOut(Robolectric.buildActivity(MRActivity.class, new Intent(context(), MRActivity.class)
                .putExtra("tblNameFrom", "goodslist").putExtra("range", "me")).setup().get());
        ListView pending = ((FragmentPagerAdapter) ((ViewPager) records.findViewById(R.id.viewpager_material_detail)).getAdapter())
                .getItem(0).getView().findViewById(R.id.listview1);
        // Only R1 is pending, so the first row is the waiting order.
        await(() -> pending.getAdapter() != null && pending.getAdapter().getCount() == 1);

        pending.getAdapter().getView(0, null, pending).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Tbl mine = MyApplication.canteenSet.getTable("myGoodsorder");
        // load() reads the stored table again before its keys are checked.
        mine.load();
        // After deleting R1 the stored list still holds the collected R2.
        assertEquals("[R2]", mine.rowMap.keySet().toString());
    }
}
