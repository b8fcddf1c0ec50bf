package com.example.netvmeet.oa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newoa.activity.EmailInfoActivity;
import com.example.netvmeet.newoa.activity.OAListActivity3;
import com.example.netvmeet.newoa.lishi.SerchLSListActivity;
import com.example.netvmeet.newoa.lishi.SerchlSlInfoActivity;
import com.example.netvmeet.newoa.serch.SerchListActivity;
import com.example.netvmeet.newoa.serch.SerchlInfoActivity;
import com.example.netvmeet.newoa.zaiban.OAZBListActivity3;
import com.example.netvmeet.newoa.zaiban.ZBInfoActivity;
import com.example.netvmeet.newoa.fragment.EmailAttachmentFragment;
import com.example.netvmeet.newoa.fragment.EmailProcessFragment;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-OA document detail with its content, attachments and process tabs. */
public class OaDocTest extends OaDocBase {

    @Test
    public void detailShowsContentAttachmentsAndProcess() throws Exception {
        EmailInfoActivity d = openDoc(0);
        assertEquals("关于设备缺陷管理的通知（25）", ((TextView) d.findViewById(R.id.tv_topic)).getText().toString());
        assertEquals("华发〔2026〕124号", ((TextView) d.findViewById(R.id.title_text)).getText().toString());
        // the form's fields are cached for handling; the content tab offers comment, 完成 and 暂存/退回
        assertEquals(DOC25, MyApplication.paramsMap.get("fldActDocUNID"));
        assertEquals("部门核稿", MyApplication.paramsMap.get("fldNodeShow"));
        await(() -> contentRow(d, "selFinish") != null);
        assertNotNull(contentRow(d, "commentLocal"));
        assertNotNull(contentRow(d, "sel"));

        // attachments: 正文 is fetched, converted to PDF over 20003 and opened in the viewer
        RecyclerView files = (RecyclerView) tab(d, 1, EmailAttachmentFragment.class).getView().findViewById(R.id.groupMember_email_list);
        assertEquals(3, files.getAdapter().getItemCount());
        View doc = item(files, 2);
        assertEquals("正文：.doc", ((TextView) doc.findViewById(R.id.attachent_vpdf_name_tv)).getText().toString());
        doc.findViewById(R.id.attachent_vpdf_layout).performClick();
        Intent[] shown = new Intent[1];
        await(() -> (shown[0] = shadowOf(d).getNextStartedActivity()) != null
                && shown[0].getComponent().getClassName().equals(AttachImageActivity.class.getName()));
        String pdf = new String(MyApplication.fileCache.get(shown[0].getStringExtra("dbName") + shown[0].getStringExtra("fileName")),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(Equipment defect management notice) Tj"));
        // a file that is already a PDF is kept as it is, under the name the viewer looks for
        item(files, 1).findViewById(R.id.attachent_vpdf_layout).performClick();
        await(() -> (shown[0] = shadowOf(d).getNextStartedActivity()) != null && "scan.pdf".equals(shown[0].getStringExtra("fileName")));
        assertTrue(new String(MyApplication.fileCache.get(shown[0].getStringExtra("dbName") + "scan.pdf"), StandardCharsets.ISO_8859_1).contains("(Scanned reply) Tj"));

        // process: the log of the doc's case, found through its view position
        ListView log = (ListView) tab(d, 2, EmailProcessFragment.class).getView().findViewById(R.id.listview1);
        await(() -> log.getAdapter() != null && log.getAdapter().getCount() == 1);
        View drafted = log.getAdapter().getView(0, null, log);
        assertEquals("拟稿 李四", ((TextView) drafted.findViewById(R.id.process_username)).getText().toString());
        assertEquals("请审核", ((TextView) drafted.findViewById(R.id.process_content_tv)).getText().toString());

        // back in the list: the opened entry has lost its unread dot, the others keep theirs
        shadowOf(todo).receiveResult(d.getIntent(), Activity.RESULT_OK, null);
        await(() -> row(todo, 0).findViewById(R.id.indicator).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(todo, 1).findViewById(R.id.indicator).getVisibility());
    }

    /** The in-progress, handled and finished boxes open their own detail screens on the same form. */
    @Test
    public void theOtherBoxesOpenTheirDetail() throws Exception {
        todo = open(OAListActivity3.class);
        logIn(todo, PASSWORD);
        await(() -> shown(todo) == 20);
        Class<?>[][] boxes = {{OAZBListActivity3.class, ZBInfoActivity.class}, {SerchListActivity.class, SerchlInfoActivity.class},
                {SerchLSListActivity.class, SerchlSlInfoActivity.class}};
        for (Class<?>[] box : boxes) {
            Activity list = open(box[0].asSubclass(Activity.class));
            await(() -> shown(list) > 0);
            row(list, 0).performClick();
            Activity d = next(box[1].asSubclass(Activity.class));
            ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager_oa_detail);
            await(() -> pager.getAdapter() != null);
            assertEquals(d.getLocalClassName(), ((TextView) row(list, 0).findViewById(R.id.tv_topic)).getText().toString(),
                    ((TextView) d.findViewById(R.id.tv_topic)).getText().toString());
        }
    }

    /** The finished box's detail keeps the form's first date as converted for sending back (M/D/Y h:m:s to Y-M-D+h%3Am%3As). */
    @Test
    public void finishedDetailKeepsTheConvertedFirstDate() throws Exception {
        logIn(open(OAListActivity3.class), PASSWORD);
        Activity list = open(SerchLSListActivity.class);
        await(() -> shown(list) > 0);
        row(list, 0).performClick();
        next(SerchlSlInfoActivity.class);
        String first = MyApplication.paramsMap.get("fldFirstDate");
        assertTrue(first, first.matches("\\d{4}-\\d{2}-\\d{2}\\+\\d{2}%3A\\d{2}%3A\\d{2}"));
    }
}
