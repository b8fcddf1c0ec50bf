/*
 * Tests the expense module as a host would start it, beginning from its root list. The root's menu
 * opens the forms awaiting approval and the user's own open forms, and the sample data gives each
 * list three rows. Approval tests open a laid-out detail screen from the approvals list. Return
 * and approve are checked on the form stored in the local reimburseSet, not on a server. Other
 * tests cover the fee breakdown, the picture viewer, screen recreation, the flow step of a
 * returned form, entry text surviving view reuse, and the receiver flags for the picked-picture
 * broadcast.
 */
package com.example.netvmeet.office;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.baoxiao.BaoXiaoDaiBanActivity;
import com.example.netvmeet.baoxiao.BaoXiaoDetailActivity;
import com.example.netvmeet.baoxiao.BaoXiaoDetailFlowAdapter;
import com.example.netvmeet.baoxiao.BaoXiaoListActivity;
import com.example.netvmeet.baoxiao.BaoXiaoSelShenPiActivity;
import com.example.netvmeet.baoxiao.BaoXiaoShenPiActivity;
import com.example.netvmeet.baoxiao.BaoXiaoViewPagerActivity;
import com.example.netvmeet.baoxiao.BaoXiaoWillActivity;
import com.example.netvmeet.baoxiao.BaoXiaoWillNewActivity;
import com.example.netvmeet.baoxiao.MoneyDetailActivity;
import com.example.netvmeet.baoxiao.ReimburseAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expenses, started as a host would start the module's root: the sample forms split into to-do lists. */
public class ExpenseTest extends CarTestBase {

    @Test
    public void listsFormsAwaitingMeAndMyOpenForms() {
        // The root is built directly from an intent, as a host would start it.
        BaoXiaoListActivity root = Robolectric.buildActivity(BaoXiaoListActivity.class, new Intent(context(), BaoXiaoListActivity.class)).setup().get();
        ListView menu = root.findViewById(R.id.apply_analyze_list);

        // Menu position 1 opens approvals and position 0 opens my forms; each started class is
        // asserted before that screen is built.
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

    /**
     * The approvals screen built by the current test. open() and the answer() calls rely on it, so
     * each test that uses them sets it first.
     */
    private BaoXiaoShenPiActivity toApprove;

    /** Opens the form at that place in my approvals. */
    private BaoXiaoDetailActivity open(int at) {
        ListView forms = toApprove.findViewById(R.id.baoxiao_lv);
        // The detail is built from the peeked intent, which stays queued so that answer(toApprove,
        // ...) can later consume it.
        forms.getAdapter().getView(at, null, forms).performClick();
        return laidOut(Robolectric.buildActivity(BaoXiaoDetailActivity.class,
                shadowOf(toApprove).peekNextStartedActivityForResult().intent).setup().get());
    }

    private static Row stored(Row form) {
        // The lookup runs at call time, so it reflects every change the detail screen has stored
        // so far.
        return MyApplication.reimburseSet.getTable("baoxiaodetail").rowMap.get(form.getValue("rowid1"));
    }

    /** Returning needs a comment and ends the form; approving hands it to the next approver I pick; both leave my list. */
    @Test
    public void approverReturnsOrPassesFormsOn() {
        toApprove = Robolectric.buildActivity(BaoXiaoShenPiActivity.class, new Intent(context(), BaoXiaoShenPiActivity.class)).setup().get();
        ListView forms = toApprove.findViewById(R.id.baoxiao_lv);
        // Rows 0 and 1 are taken before any action, since forms leave the list as they are
        // handled.
        Row returned = (Row) forms.getAdapter().getItem(0), passed = (Row) forms.getAdapter().getItem(1);

        BaoXiaoDetailActivity detail = open(0);
        item(detail, "同意").findViewById(R.id.btn_unagree).performClick(); // refused: no comment
        // The refused return leaves the stored form with ME as current.
        assertEquals(ME, stored(returned).getValue("currentMac"));
        ((EditText) item(detail, "意\t\t\t见").findViewById(R.id.content_comment_edit)).setText("票据不全");
        item(detail, "同意").findViewById(R.id.btn_unagree).performClick();
        assertEquals("退回", stored(returned).getValue("result"));
        assertEquals("无", stored(returned).getValue("currentMac"));
        // Delivering the detail's result lets the approvals list drop the returned form, and the
        // next open(0) expects the form that was at position 1.
        answer(toApprove, BaoXiaoDetailActivity.class, null);

        detail = open(0);
        item(detail, "审批人员").performClick();
        // The approver picker is answered with APPROVER as the next approver.
        answer(detail, BaoXiaoSelShenPiActivity.class, new Intent().putExtra("mac", CarTest.APPROVER));
        item(detail, "同意").findViewById(R.id.btn_agree).performClick();
        assertEquals(CarTest.APPROVER, stored(passed).getValue("currentMac"));
        assertTrue(stored(passed).getValue("approver").contains(ME + "_1_"));
        assertTrue(stored(passed).getValue("approver").endsWith("\u22A5" + CarTest.APPROVER));
        answer(toApprove, BaoXiaoDetailActivity.class, null);
        // Both handled forms have left the list, so three become one.
        assertEquals(1, forms.getAdapter().getCount());
    }

    /** The amount opens the fee breakdown, whose items add up to it. */
    @Test
    public void amountOpensFeeBreakdown() {
        toApprove = Robolectric.buildActivity(BaoXiaoShenPiActivity.class, new Intent(context(), BaoXiaoShenPiActivity.class)).setup().get();
        Row form = (Row) ((ListView) toApprove.findViewById(R.id.baoxiao_lv)).getAdapter().getItem(0);
        BaoXiaoDetailActivity detail = open(0);
        item(detail, "报销金额").performClick();
        // The breakdown is started as a plain activity, not for a result.
        Activity fees = Robolectric.buildActivity(MoneyDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView items = fees.findViewById(R.id.jiaQi_lv);
        double sum = 0;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each item's shown text is parsed as a number and added up.
            sum += Double.parseDouble(((TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.common_singleShow_tv)).getText().toString());
        }
        // A tolerance of 0.011 absorbs rounding to cents in the summed double.
        assertEquals(Double.parseDouble(form.getValue("money")), sum, 0.011);
    }

    /** A tapped attachment opens the picture viewer on that picture. */
    @Test
    public void attachmentOpensViewerOnTappedPicture() {
        toApprove = Robolectric.buildActivity(BaoXiaoShenPiActivity.class, new Intent(context(), BaoXiaoShenPiActivity.class)).setup().get();
        BaoXiaoDetailActivity detail = open(0);
        GridView pictures = detail.findViewById(R.id.baoxiao_attach_gridview);
        // Tapping the third picture (index 2) must open the viewer on page 2.
        pictures.performItemClick(null, 2, 2);
        BaoXiaoViewPagerActivity viewer = Robolectric.buildActivity(BaoXiaoViewPagerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewPager_content)).getCurrentItem());
    }

    /** A form screen recreated (turned) still shows the form, its attachments and its flow, and takes a return. */
    @Test
    public void recreatedFormScreenKeepsForm() {
        toApprove = Robolectric.buildActivity(BaoXiaoShenPiActivity.class, new Intent(context(), BaoXiaoShenPiActivity.class)).setup().get();
        ListView forms = toApprove.findViewById(R.id.baoxiao_lv);
        Row form = (Row) forms.getAdapter().getItem(0);
        forms.getAdapter().getView(0, null, forms).performClick();
        ActivityController<BaoXiaoDetailActivity> screen = Robolectric.buildActivity(BaoXiaoDetailActivity.class,
                shadowOf(toApprove).peekNextStartedActivityForResult().intent).setup();
        ((ViewPager) laidOut(screen.get()).findViewById(R.id.viewpager_oa_detail)).setCurrentItem(1);
        // The screen is recreated after moving to page 1 and is laid out again, because recreation
        // builds new views.
        BaoXiaoDetailActivity detail = laidOut(screen.recreate().get());
        // After recreation the form still shows its 7 attachments and 3 flow steps from the sample
        // data.
        assertEquals(7, ((GridView) detail.findViewById(R.id.baoxiao_attach_gridview)).getAdapter().getCount());
        assertEquals(3, ((ListView) detail.findViewById(R.id.listview1)).getAdapter().getCount());
        ((EditText) item(detail, "意\t\t\t见").findViewById(R.id.content_comment_edit)).setText("票据不全");
        item(detail, "同意").findViewById(R.id.btn_unagree).performClick();
        // The return still works on the recreated screen and is stored locally.
        assertEquals("退回", stored(form).getValue("result"));
    }

    /** A returned form whose last approver is still stored as current shows the return, not a re-review. */
    @Test
    public void finishedFormShowsFinalDecision() {
        Row form = new Row();
        // A returned decision with comment 票据不全, while currentMac still names the same approver.
        form.setValue("approver", CarTest.APPROVER + "_0_票据不全_2024-01-02 10:00");
        form.setValue("currentMac", CarTest.APPROVER);
        form.setValue("result", "退回");
        View step = new BaoXiaoDetailFlowAdapter(context(), form).getView(0, null, null);
        // The step shows 退回：followed by the comment rather than asking for review again.
        assertEquals("退回：票据不全", ((TextView) step.findViewById(R.id.process_content_tv)).getText().toString());
    }

    /** Each entry keeps the amount and remark typed into it when entries are added and their views reused. */
    @Test
    public void entriesKeepTheirTypedText() {
        BaoXiaoWillActivity will = Robolectric.buildActivity(BaoXiaoWillActivity.class, new Intent(context(), BaoXiaoWillActivity.class)).setup().get();
        ListView list = will.findViewById(R.id.listview1);
        ReimburseAdapter entries = (ReimburseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A fresh view for entry 0, with an amount and a remark typed in.
        View first = entries.getView(0, null, list);
        ((EditText) first.findViewById(R.id.et_hintfyje)).setText("120");
        ((EditText) first.findViewById(R.id.et_fysm)).setText("出租车");
        // Adds a second entry.
        first.findViewById(R.id.tv_tjmx).performClick();
        // Entry 1 reuses entry 0's view, so its amount must come out empty rather than 120.
        View second = entries.getView(1, first, list);
        assertEquals("", ((EditText) second.findViewById(R.id.et_hintfyje)).getText().toString());
        // A fresh view for entry 0 must show the text typed earlier, so the text is kept per
        // entry, not per view.
        View again = entries.getView(0, null, list);
        assertEquals("120", ((EditText) again.findViewById(R.id.et_hintfyje)).getText().toString());
        assertEquals("出租车", ((EditText) again.findViewById(R.id.et_fysm)).getText().toString());
    }

    /** The expense screens take the picked-picture broadcast from this app only, and it still adds the picture. */
    @Test
    public void pickedPictureBroadcastStaysInApp() {
        BaoXiaoWillActivity will = Robolectric.buildActivity(BaoXiaoWillActivity.class, new Intent(context(), BaoXiaoWillActivity.class)).setup().get();
        // The second screen is built too, so that both screens register their receivers.
        Robolectric.buildActivity(BaoXiaoWillNewActivity.class, new Intent(context(), BaoXiaoWillNewActivity.class)).setup();
        int screens = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The enclosing class of each registered receiver tells which screen registered it.
            Class<?> screen = w.broadcastReceiver.getClass().getEnclosingClass();
            if (screen == BaoXiaoWillActivity.class || screen == BaoXiaoWillNewActivity.class) {
                // Each of the two screens' receivers must have the RECEIVER_NOT_EXPORTED bit in
                // its flags.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                screens++;
            }
        }
        // Exactly one receiver from each screen.
        assertEquals(2, screens);
        ListView list = will.findViewById(R.id.listview1);
        ReimburseAdapter entries = (ReimburseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The add-picture button of entry 0 opens a dialog, and its second choice is picked next.
        entries.getView(0, null, list).findViewById(R.id.img_add).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.poupwindow_lv)).performItemClick(null, 1, 1);
        context().sendBroadcast(new Intent("ViewPagerAcivity_finish_ShowImageActivtiy").putExtra("imgpath", "/sdcard/a.jpg"));
        // idle delivers the broadcast before the entry is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast's path is stored on entry 0 as filePaths.
        assertEquals("/sdcard/a.jpg", entries.getRow(0).getValue("filePaths"));
    }
}
