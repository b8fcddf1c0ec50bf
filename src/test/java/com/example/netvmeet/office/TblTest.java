/*
 * Checks several table-backed screens: the analysis menu under the plant flag, the repair list and
 * a read-only request, the news refresh and item, the exam pages and answer sheet, and the report
 * menu's forms. Each test first seeds state: a static flag, rows saved to a table, or a file
 * written where the screen reads it. It then builds the activity and drives its adapters directly
 * through getView, performItemClick or hand-made view holders. Screens reached by a click are
 * built from the intent the shadow recorded.
 */
package com.example.netvmeet.office;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.scene.Changyong.ChangyongActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.MyIntentService;
import com.example.netvmeet.tbl.activity.AppAnalyzeActivity;
import com.example.netvmeet.tbl.activity.ExamRecoderActivity;
import com.example.netvmeet.tbl.activity.ExaminationActivity;
import com.example.netvmeet.tbl.activity.NewsContentActivity;
import com.example.netvmeet.tbl.activity.NewsItemActivty;
import com.example.netvmeet.tbl.activity.WuYeListActivity;
import com.example.netvmeet.tbl.activity.WuYeSendActivity;
import com.example.netvmeet.tianbao.TianBaoMainActivity;
import com.example.netvmeet.tianbao.YunYingFaDianActivity;
import com.example.netvmeet.tianbao.YunYingRanLiaoActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

import static com.example.netvmeet.launcher.LauncherTestBase.openTile;
import static com.example.netvmeet.launcher.LauncherTestBase.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tbl screens: the business analysis menu, property repair, news, exams and the report forms. */
public class TblTest extends CarTestBase {

    /** A plant account sees all seven analyses, the last one the plant's own electricity rate. */
    @Test
    public void plantMenuListsEveryAnalysis() {
        // The flag is static application state, so it is reset in finally to keep later tests on
        // the default menu.
        MyApplication.isShowChangCe = true;
        try {
            AppAnalyzeActivity menu = Robolectric.buildActivity(AppAnalyzeActivity.class, new Intent(context(), AppAnalyzeActivity.class)).setup().get();
            ListView list = menu.findViewById(R.id.apply_analyze_list);
            assertEquals(7, list.getAdapter().getCount());
            // Position 6 is the seventh and last entry.
            list.performItemClick(null, 6, 6);
            assertEquals(ChangyongActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        } finally {
            MyApplication.isShowChangCe = false;
        }
    }

    /** A stored repair request is listed and opens read-only. (A new request's form ends at Helper4Code, blanked.) */
    @Test
    public void repairListOpensRequestReadOnly() {
        Tbl requests = MyApplication.orderSet.getTable("wuye");
        // Fields are key≈value pairs joined by ∫, and the title carries the in-approval marker a
        // stored request shows.
        requests.addRow(new Row("rowid1\u22481\u222BrowCreatTime\u2248" + System.currentTimeMillis() + "\u222Btopic\u2248灯不亮"
                + "\u222Btype\u2248照明\u222BContactsName\u2248张三\u222Btitle\u2248张三的维修申请[审批中...]"));
        // The row is saved so the list screen loads it from the table's file.
        requests.save();
        WuYeListActivity list = Robolectric.buildActivity(WuYeListActivity.class, new Intent(context(), WuYeListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.listview1);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        WuYeSendActivity request = Robolectric.buildActivity(WuYeSendActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("灯不亮", ((TextView) request.findViewById(R.id.wuye_send_topic_edit)).getText().toString());
        // The hidden send button is what makes the opened request read-only.
        assertEquals(View.GONE, request.findViewById(R.id.wuye_send_btn).getVisibility());
    }

    /** Pulling the news down fetches news.txt and the images; a news item opens with its image. */
    @Test
    public void newsRefreshFetchesNewsAndOpensItem() throws Exception {
        NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, new Intent(context(), NewsContentActivity.class)).setup().get();
        ListView days = news.findViewById(R.id.news_listview);
        // Nothing is on disk yet, so the list starts empty.
        assertEquals(0, days.getAdapter().getCount());
        news.onRefresh();
        // Two seconds of main-looper time are run, and then the test waits until both news.txt and
        // the image N1.jpg exist on disk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> new File(MyApplication.userDataDir + "Data/rows/NEWSSET/news.txt").exists()
                && new File(MyApplication.userDataDir + "newsImgs/N1.jpg").exists());
        news.onRefresh(); // the list shows what the last refresh left on disk
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, days.getAdapter().getCount());

        // The two groups are days: group is whichever position holds "1", and 1 - group is the
        // other. For example, if item 0 is "1", group is 0 and the other day is 1.
        int group = "1".equals(days.getAdapter().getItem(0)) ? 0 : 1;
        View day = days.getAdapter().getView(1 - group, null, days);
        // The other day's view is passed as convertView, so this group's view is a recycled one.
        RecyclerView items = days.getAdapter().getView(group, day, days).findViewById(R.id.gong_hui_recyview);
        assertEquals(1, items.getItemDecorationCount()); // a recycled day keeps its one divider
        RecyclerView.Adapter adapter = items.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // The holder is created and bound by hand, as the RecyclerView would do, so its item view
        // carries the click handler.
        RecyclerView.ViewHolder first = adapter.createViewHolder(items, adapter.getItemViewType(0));
        adapter.bindViewHolder(first, 0);
        first.itemView.performClick();
        NewsItemActivty item = Robolectric.buildActivity(NewsItemActivty.class, shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals("公司召开年度工作会", ((TextView) item.findViewById(R.id.newsTopic)).getText().toString());
        // The image fetched into newsImgs must make the image view visible.
        assertEquals(View.VISIBLE, item.findViewById(R.id.newsImg).getVisibility());
    }

    /** Each answer turns the page; after the last the answer sheet marks right and wrong and leads back to a question. */
    @Test
    public void examMarksAnswers() {
        File questions = new File(MyApplication.externalAppPath + "党员学习.txt"); // as a host leaves it: nothing fetches it
        questions.getParentFile().mkdirs();
        // The set name EXAMSET and the exam name are each followed by ∈, rows are split by ∮ and
        // options by ⊕, and answer is the 1-based option number. So 一加一 expects option 1, 二, and
        // 二加一 expects option 2, 三.
        FileTool.writeText(questions, "EXAMSET\u2208党员学习\u2208"
                + "question\u2248一加一\u222Boptions\u2248二\u2295三\u222Banswer\u22481\u222E"
                + "question\u2248二加一\u222Boptions\u2248二\u2295三\u222Banswer\u22482", false);
        ExaminationActivity exam = laidOut(Robolectric.buildActivity(ExaminationActivity.class, new Intent(context(), ExaminationActivity.class)).setup().get());
        ViewPager pages = exam.findViewById(R.id.viewpager);
        for (int q = 0; q < 2; q++) {
            // Laying out again before each question lets the current page's fragment view be
            // found.
            laidOut(exam);
            ListView options = ((FragmentPagerAdapter) pages.getAdapter()).getItem(q).getView().findViewById(R.id.exam_listview);
            options.getAdapter().getView(0, null, options).performClick(); // 二, right only for the first
            // Trace: after question 0 the pager is on page 1; after question 1, the last, it stays
            // on 1, so min(q+1,1) gives 1 both times.
            assertEquals(Math.min(q + 1, 1), pages.getCurrentItem());
        }
        // After the last answer the sheet is started for result; peek leaves its intent queued for
        // answer below.
        Intent sheet = shadowOf(exam).peekNextStartedActivityForResult().intent;
        ExamRecoderActivity answers = Robolectric.buildActivity(ExamRecoderActivity.class, sheet).setup().get();
        GridView grid = answers.findViewById(R.id.grid_exam_recoder);
        assertEquals(R.drawable.exam_right, shadowOf(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_grid_itme).getBackground()).getCreatedFromResId());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals(R.drawable.exam_wrong, shadowOf(second.findViewById(R.id.tv_grid_itme).getBackground()).getCreatedFromResId());
        // The pager goes back to page 0 first, so reaching page 1 can only come from the sheet's
        // result.
        pages.setCurrentItem(0);
        second.performClick();
        // The sheet's result after its second cell is clicked goes back to the exam, which turns
        // to that question.
        answer(exam, ExamRecoderActivity.class, shadowOf(answers).getResultIntent());
        assertEquals(1, pages.getCurrentItem());
    }

    /** The report menu opens its two forms, each ending in its submit button (which has no action in the code). */
    @Test
    public void reportMenuOpensBothForms() throws Exception {
        LauncherActivity launcher = startLauncher();
        runStartedServices(MyIntentService.class);
        TianBaoMainActivity menu = openTile(launcher, "填报", TianBaoMainActivity.class).get();
        ListView list = menu.findViewById(R.id.apply_analyze_list);
        Class<?>[] forms = {YunYingFaDianActivity.class, YunYingRanLiaoActivity.class};
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, i);
            Intent form = shadowOf(menu).getNextStartedActivity();
            assertEquals(forms[i].getName(), form.getComponent().getClassName());
            // asSubclass gives buildActivity an Activity subclass type taken from the Class<?>
            // array.
            ListView fields = Robolectric.buildActivity(forms[i].asSubclass(android.app.Activity.class), form).setup().get().findViewById(R.id.listview1);
            // The submit button is the adapter's last row, at position count - 1.
            View submit = fields.getAdapter().getView(fields.getAdapter().getCount() - 1, null, fields);
            assertEquals("提交", ((TextView) submit.findViewById(R.id.common_btnSend_send)).getText().toString());
        }
    }
}
