/*
 * Drives the car-order detail screen through each role's step and checks what reaches the server
 * and who is pushed the change. Each test first seeds order O1 with order(), both in the app's
 * local order table and on the server. It then opens CarDetailActivity on that row id and clicks
 * buttons inside items that item() finds by label. Finally it waits with serverRow() until the
 * server row shows the expected field, and reads each person's pushes through a Peer. ME is the
 * running user; WANG and ZHAO fill the other roles.
 */
package com.example.netvmeet.office;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.Peer;
import com.example.netvmeet.R;
import com.example.netvmeet.car.activity.CarDetailActivity;
import com.example.netvmeet.car.activity.CarDispatcherActivity;
import com.example.netvmeet.car.activity.CarSelActivity;
import com.example.netvmeet.car.activity.DriverActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Car orders: each role's action on the detail screen updates the order and pushes it to the next people. */
public class CarFlowTest extends CarTestBase {
    /**
     * MAC-style ids of three other users. order() makes LI the creator of every order unless a
     * test sets rowCreatMac, and each expected recs value lists LI first.
     */
    static final String LI = "FF-00-00-00-00-02", WANG = "FF-00-00-00-00-03", ZHAO = "FF-00-00-00-00-04";

    /** An order O1 by 李四 as the app and the server hold it, with the given fields. */
    private void order(String... fields) throws Exception {
        Row row = new Row("rowid1\u2248O1\u222BrowCreatMac\u2248" + LI + "\u222BapplicantName\u2248李四\u222Breason\u2248开会\u222Bresult\u2248");
        // The varargs are read as key/value pairs, so ("approver", X, "currentMac", ME) sets two
        // fields, and an odd count fails on the last key. A pair for rowCreatMac replaces LI as
        // creator.
        for (int i = 0; i < fields.length; i += 2) {
            row.setValue(fields[i], fields[i + 1]);
        }
        Tbl mine = MyApplication.orderCarSet.getTable("order");
        // The local copy is a new Row built from the string, so the local and server rows are
        // separate objects.
        mine.addRow(new Row(row.toString()));
        // Saved to storage as well as held in memory; detailOpensBeforeTheOrderTableIsRead clears
        // the in-memory table and relies on this stored copy.
        mine.save();
        // putOnServer returns only once the server table holds row O1, so no test acts before the
        // server has its starting state.
        putOnServer("ORDERCAR", "order", row);
    }

    /**
     * The screen is laid out because its pager makes its pages only after a layout pass; item()
     * reads the detail list on those pages.
     */
    private CarDetailActivity open() {
        return laidOut(Robolectric.buildActivity(CarDetailActivity.class,
                new Intent(context(), CarDetailActivity.class).putExtra("rowid1", "O1")).setup().get());
    }

    /**
     * Polls until the row exists and key equals value, then loads the table again and returns that
     * row. serverTable reads storage anew on each call, so the other fields the tests check belong
     * to the stored state at or after the awaited change.
     */
    private Row serverRow(String tbl, String id, String key, String value) throws Exception {
        await(() -> {
            Row r = serverTable("ORDERCAR", tbl).rowMap.get(id);
            return r != null && r.getValue(key).equals(value);
        });
        return serverTable("ORDERCAR", tbl).rowMap.get(id);
    }

    /** Reads the pushes of that person until one holds text. */
    private static void pushed(Peer peer, String text) throws Exception {
        // The loop body is empty because next() in the condition consumes each DataObj push.
        // Pushes that lack the text are dropped, so two calls in a row must find their texts in
        // the order they were pushed.
        while (!peer.next(InfoType.DataObj).contains(text)) {
        }
    }

    @Test
    public void approverPassesOrderToNextApprover() throws Exception {
        order("approver", ME + "\u22A5" + WANG + "\u22A5", "currentMac", ME);
        CarDetailActivity screen = open();
        ((EditText) item(screen, "意\t\t\t见").findViewById(R.id.content_comment_edit)).setText("好");
        // The comment typed into the 意见 item is what ends up in ME's approver entry.
        item(screen, "同意").findViewById(R.id.btn_agree).performClick();

        Row order = serverRow("order", "O1", "currentMac", WANG);
        // ME's entry becomes MAC_1_comment_ followed by a time. For example ME_1_好_ followed by
        // the current time, so only the prefix is compared.
        assertTrue(order.getValue("approver").startsWith(ME + "_1_好_"));
        // The creator and the new current approver each end with a comma here, and they are the
        // same two people whose pushes are read below.
        assertEquals(LI + "," + WANG + ",", order.getValue("recs"));
        // Each push must carry the new currentMac; try-with-resources closes both Peers.
        try (Peer next = new Peer(WANG); Peer creator = new Peer(LI)) {
            pushed(next, "currentMac\u2248" + WANG);
            pushed(creator, "currentMac\u2248" + WANG);
        }
    }

    @Test
    public void rejectVoidsOrderAndTellsCreator() throws Exception {
        order("approver", ME + "\u22A5" + WANG + "\u22A5", "currentMac", ME);
        CarDetailActivity screen = open();
        // Unlike the driver's decline, an approver's refusal here is made with no comment typed.
        item(screen, "同意").findViewById(R.id.btn_unagree).performClick();

        // The result becomes 已废单 and currentMac becomes 无, so the order is no one's turn. The
        // recipients shrink to the creator alone, and WANG, the next approver, is not listed.
        Row order = serverRow("order", "O1", "result", "已废单");
        assertEquals("无", order.getValue("currentMac"));
        assertEquals(LI + ",", order.getValue("recs"));
        try (Peer creator = new Peer(LI)) {
            pushed(creator, "已废单");
        }
    }

    /** The last approver must name dispatchers; approving hands the order to all of them. */
    @Test
    public void lastApproverHandsOrderToDispatchers() throws Exception {
        // ZHAO's entry already carries _1_好_ and a time, so ME is the last pending approver.
        order("approver", ZHAO + "_1_好_2026-12-01 10:00:00\u22A5" + ME + "\u22A5", "currentMac", ME);
        CarDetailActivity screen = open();
        item(screen, "同意").findViewById(R.id.btn_agree).performClick(); // refused: no dispatcher named
        // The refused click is checked on the local table: currentMac is still ME.
        assertEquals(ME, MyApplication.orderCarSet.getTable("order").rowMap.get("O1").getValue("currentMac"));

        // Tapping 调度 starts the dispatcher picker for a result, and the test builds that picker
        // from the intent the screen started.
        item(screen, "调\t\t\t度").performClick();
        // peek leaves the started intent queued, so answer() can still take it and check its
        // class.
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        CarDispatcherActivity dispatchers = Robolectric.buildActivity(CarDispatcherActivity.class, pick).setup().get();
        // The picker fills its member list later, so the test waits for an adapter before
        // finishing.
        await(() -> ((ListView) dispatchers.findViewById(R.id.groupMember_list)).getAdapter() != null);
        // No member is tapped; the screen gets back whatever result intent the picker sets by
        // itself.
        dispatchers.findViewById(R.id.bottom_finish).performClick();
        // answer() asserts the pending request was for CarDispatcherActivity and delivers
        // RESULT_OK with the picker's result.
        answer(screen, CarDispatcherActivity.class, shadowOf(dispatchers).getResultIntent());
        // The same agree click as before now goes through, because dispatchers are named.
        item(screen, "同意").findViewById(R.id.btn_agree).performClick();

        Row order = serverRow("order", "O1", "dispatcher", WANG + "\u22A5"); // 张三 approved it, so only 王五
        // After the last approval, currentMac is 无; the order then waits on the dispatcher field
        // rather than currentMac.
        assertEquals("无", order.getValue("currentMac"));
        assertEquals(LI + "," + WANG + ",", order.getValue("recs"));
        try (Peer dispatcher = new Peer(WANG)) {
            pushed(dispatcher, "dispatcher\u2248" + WANG);
        }
    }

    @Test
    public void creatorWithdrawsUnapprovedOrder() throws Exception {
        // ME is the creator and WANG the only, still unapproved, approver and current holder.
        order("rowCreatMac", ME, "approver", WANG + "\u22A5", "currentMac", WANG);
        CarDetailActivity screen = open();
        item(screen, "撤回").findViewById(R.id.btn_commit).performClick();

        // The result becomes 撤回, currentMac becomes 无, and the withdrawal is pushed to the pending
        // approver.
        Row order = serverRow("order", "O1", "result", "撤回");
        assertEquals("无", order.getValue("currentMac"));
        try (Peer approver = new Peer(WANG)) {
            pushed(approver, "撤回");
        }
    }

    /** The dispatcher picks a driver and a car; the driver gets the order and a dispatch record. */
    @Test
    public void dispatcherAssignsDriverAndCar() throws Exception {
        // WANG has approved, currentMac is 无, and ME is a dispatcher entry with no _1_ decision
        // yet.
        order("approver", WANG + "_1_好_2026-12-01 10:00:00\u22A5", "currentMac", "无", "dispatcher", ME + "\u22A5");
        CarDetailActivity screen = open();
        item(screen, "司\t\t\t机").performClick();
        // The driver picker is built from the intent the detail screen started for a result.
        DriverActivity drivers = Robolectric.buildActivity(DriverActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent).setup().get();
        ListView driverList = drivers.findViewById(R.id.groupMember_list);
        // The test waits for exactly two candidates because the pick below goes by position, so a
        // different count could pick someone else.
        await(() -> driverList.getAdapter() != null && driverList.getAdapter().getCount() == 2);
        driverList.getAdapter().getView(1, null, driverList).performClick(); // 赵六; 李四 asked for the car
        drivers.findViewById(R.id.bottom_finish).performClick();
        answer(screen, DriverActivity.class, shadowOf(drivers).getResultIntent());

        item(screen, "车\t\t\t辆").performClick();
        CarSelActivity cars = Robolectric.buildActivity(CarSelActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent).setup().get();
        ListView carList = cars.findViewById(R.id.groupMember_list);
        await(() -> carList.getAdapter() != null && carList.getAdapter().getCount() == 2);
        // The first car in the list is the one whose number, 京A12345, is asserted below.
        carList.getAdapter().getView(0, null, carList).performClick();
        cars.findViewById(R.id.bottom_finish).performClick();
        answer(screen, CarSelActivity.class, shadowOf(cars).getResultIntent());
        // ME agrees as dispatcher, which sends the chosen driver and car.
        item(screen, "同意").findViewById(R.id.btn_agree).performClick();

        Row order = serverRow("order", "O1", "result", "调度中");
        assertEquals(ZHAO + "\u22A5", order.getValue("driver"));
        assertEquals("京A12345", order.getValue("carNumber"));
        // ME's bare dispatcher entry is rewritten as ME_1_ followed by more text.
        assertTrue(order.getValue("dispatcher").startsWith(ME + "_1_"));
        // The recipients are the creator and the chosen driver, ZHAO.
        assertEquals(LI + "," + ZHAO + ",", order.getValue("recs"));
        // A dispatch record keyed O1_ plus the driver's id appears in the expatriate table.
        serverRow("expatriate", "O1_" + ZHAO, "driver", ZHAO);
        try (Peer driver = new Peer(ZHAO)) {
            pushed(driver, "调度中");
        }
    }

    /** The driver accepts, drives out and returns the car; each step reaches the dispatcher. */
    @Test
    public void driverAcceptsDrivesAndReturns() throws Exception {
        // A dispatched order: WANG approved and dispatched, ME is the driver, the result is 调度中,
        // and the car is set.
        order("approver", WANG + "_1_好_2026-12-01 10:00:00\u22A5", "currentMac", "无", "result", "调度中",
                "dispatcher", WANG + "_1__2026-12-01 11:00:00", "driver", ME + "\u22A5", "carNumber", "京A12345");
        CarDetailActivity screen = open();
        // ME accepts as driver, which sets agree to 1 on the O1_ME dispatch record.
        item(screen, "同意").findViewById(R.id.btn_agree).performClick();
        serverRow("expatriate", "O1_" + ME, "agree", "1");

        // Going out (出车) sets the order's result to 已出车.
        item(screen, "出车").findViewById(R.id.btn_commit).performClick();
        serverRow("order", "O1", "result", "已出车");

        ((EditText) item(screen, "行车里程").findViewById(R.id.content_edit_tv)).setText("12");
        ((EditText) item(screen, "用\t\t\t时").findViewById(R.id.content_edit_tv)).setText("2小时");
        // The mileage and time typed into their items are sent with the hand-back (交车).
        item(screen, "交车").findViewById(R.id.btn_commit).performClick();

        // The hand-back sets agree to 3 and stores distance 12 on the dispatch record, then the
        // order's result becomes 完成.
        assertEquals("12", serverRow("expatriate", "O1_" + ME, "agree", "3").getValue("distance"));
        Row order = serverRow("order", "O1", "result", "完成");
        assertEquals(LI + "," + WANG + ",", order.getValue("recs"));
        try (Peer dispatcher = new Peer(WANG)) {
            // Both steps must reach WANG. pushed() drops pushes until it finds 已出车, then until it
            // finds 完成.
            pushed(dispatcher, "已出车");
            pushed(dispatcher, "完成");
        }
    }

    /** Reopened in a new process, before any screen has read the order table, the detail reads it itself. */
    @Test
    public void detailOpensBeforeTheOrderTableIsRead() throws Exception {
        order("approver", ME + "\u22A5", "currentMac", ME);
        // Only the in-memory table is emptied; the copy saved by order() remains in storage.
        MyApplication.orderCarSet.getTable("order").clear(); // stored, not yet read
        // item() throws AssertionError when no 同意 item exists, so finding it is the whole check
        // that the screen read the row itself.
        item(open(), "同意");
    }

    /** The list reuses the mileage field's view for the time field; each keeps its own text. */
    @Test
    public void recycledFieldKeepsItsOwnValue() throws Exception {
        // The same dispatched starting state as the driver test.
        order("approver", WANG + "_1_好_2026-12-01 10:00:00\u22A5", "currentMac", "无", "result", "调度中",
                "dispatcher", WANG + "_1__2026-12-01 11:00:00", "driver", ME + "\u22A5", "carNumber", "京A12345");
        CarDetailActivity screen = open();
        // Accept and go out, reaching 已出车, the state in which the mileage and time items are
        // filled.
        item(screen, "同意").findViewById(R.id.btn_agree).performClick();
        serverRow("expatriate", "O1_" + ME, "agree", "1");
        item(screen, "出车").findViewById(R.id.btn_commit).performClick();
        serverRow("order", "O1", "result", "已出车");

        ListView list = screen.findViewById(R.id.car_lv);
        int distance = 0;
        // The search goes by label and has no bound of its own. The test takes 用时 to sit at the
        // next position.
        while (!((Row) list.getAdapter().getItem(distance)).getValue("cn").equals("行车里程")) {
            distance++;
        }
        // A fresh view for the mileage item, with 12 typed into it.
        View field = list.getAdapter().getView(distance, null, list);
        ((EditText) field.findViewById(R.id.content_edit_tv)).setText("12");
        field = list.getAdapter().getView(distance + 1, field, list); // 用时, in the recycled view
        ((EditText) field.findViewById(R.id.content_edit_tv)).setText("2小时");
        item(screen, "交车").findViewById(R.id.btn_commit).performClick();

        // Reusing the mileage view as convertView for 用时 would lose 12 or replace it with 2小时 if
        // the text lived only on the view, so 12 must still arrive.
        assertEquals("12", serverRow("expatriate", "O1_" + ME, "agree", "3").getValue("distance"));
    }

    /** A driver who declines must say why; the order goes back to its dispatcher. */
    @Test
    public void driverDeclineReturnsOrderToDispatcher() throws Exception {
        order("approver", WANG + "_1_好_2026-12-01 10:00:00\u22A5", "currentMac", "无", "result", "调度中",
                "dispatcher", WANG + "_1__2026-12-01 11:00:00", "driver", ME + "\u22A5", "carNumber", "京A12345");
        CarDetailActivity screen = open();
        item(screen, "同意").findViewById(R.id.btn_unagree).performClick(); // refused: no reason
        // The refusal without a reason is checked locally: currentMac stays 无.
        assertEquals("无", MyApplication.orderCarSet.getTable("order").rowMap.get("O1").getValue("currentMac"));
        ((EditText) item(screen, "意\t\t\t见").findViewById(R.id.content_comment_edit)).setText("车辆故障");
        item(screen, "同意").findViewById(R.id.btn_unagree).performClick();

        // A decline with a reason moves currentMac back to WANG, the dispatcher named in the
        // dispatcher entry.
        serverRow("order", "O1", "currentMac", WANG);
        // The dispatch record gets agree 0 and the typed reason as its comment.
        assertEquals("车辆故障", serverRow("expatriate", "O1_" + ME, "agree", "0").getValue("comment"));
        try (Peer dispatcher = new Peer(WANG)) {
            pushed(dispatcher, "currentMac\u2248" + WANG);
        }
    }
}
