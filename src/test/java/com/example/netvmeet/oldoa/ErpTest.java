/*
 * Robolectric tests that drive the ERP approval screens from login to approval. Each test logs in
 * through the settings dialog, directly or through openList. It then checks the rows the app wrote
 * to MyApplication.erpSet and the portal's own tables. The helpers must run in order: openList
 * waits for the first ten rows, openItem waits until the detail's content tab exists, and press
 * fills in the comment and confirms the button's dialog.
 */
package com.example.netvmeet.oldoa;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.netvmeet.R;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.newerp.ERPInfoActivity;
import com.example.netvmeet.newerp.ERPListActivity;
import com.bin.david.form.core.SmartTable;
import com.example.netvmeet.newerp.fragment.ERPAttachmentFragment;
import com.example.netvmeet.newerp.fragment.ERPContentConfigFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ERP approval's jobs: portal login, the work-item list, an item's detail and its approval, attachments. */
public class ErpTest extends ErpTestBase {

    @Test
    public void settingsResetLogsInToThePortalOfTheUsersUnit() throws Exception {
        // logIn returns once the dialog is finishing, and the stored rows below are checked from
        // that point.
        logIn("erp123");
        // The login row is keyed by the device's macAddress. stored returns an empty Row when the
        // row is missing, so a missing row fails these assertions rather than throwing a
        // NullPointerException.
        Row me = stored("oapwdlist", MyApplication.macAddress);
        assertEquals("1", me.getValue("status"));
        // The session id is passed as the assertion message, so a failure shows the actual cookie
        // string.
        assertTrue(me.getValue("sessionid"), me.getValue("sessionid").contains("MYSAPSSO2="));
        // The stored host is Tool.host of the unit's portal name with ":80" appended. logIn first
        // waits for unit code 4502.
        assertEquals(Tool.host("erp1.example") + ":80", stored("url", MyApplication.macAddress).getValue("host"));
    }

    @Test
    public void theListShowsTheUsersOpenWorkItems() throws Exception {
        ERPListActivity list = openList();
        // The adapter is unwrapped from the paging footer, so position 0 is the first real work
        // item.
        Row newest = (Row) items(list).getItem(0);
        assertEquals("GMLJ.UWLMainView.Subject.000111", newest.getValue("rowid1"));
        assertEquals("轴承采购申请 PR111", newest.getValue("zhuti"));
        // rowid1 is the fixed prefix plus the item number, while userData holds only the number,
        // e.g. 000111.
        assertEquals("000111", newest.getValue("userData"));
    }

    @Test
    public void anItemIsShownAndApproved() throws Exception {
        String id = "GMLJ.UWLMainView.Subject.000111";
        ERPInfoActivity detail = openItem(openList(), "000111");
        assertEquals("14400.00", stored("info", id).getValue("金额"));
        // Each process step is written as name,time,comment, followed by "/"; this item has two
        // steps.
        assertEquals("王五,2026-12-03 11:17:00,请审批,/赵六,2026-12-03 12:00:00,部门已审核,/", stored("pross", id).getValue("str"));
        // the item's line table, every line, is drawn in the content tab's table view
        List<String> drawn = new ArrayList<>();
        ((SmartTable<?>) fragment(detail, ERPContentConfigFragment.class).getView().findViewById(R.id.table)).draw(new Canvas() {
            // Overriding drawText on a bare Canvas records every string the SmartTable draws,
            // without rendering anything.
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertTrue(drawn.toString(), drawn.contains("[滚动轴承, 13]") && drawn.contains("[润滑脂, 1]") && drawn.contains("[物料, 数量]"));

        // press types the comment into the type-10 row, clicks the type-6 button captioned 确定, and
        // accepts the confirm dialog.
        press(detail, "确定", "同意采购");
        // The answer arrives asynchronously. peek leaves the started intent queued for
        // getNextStartedActivity.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent done = shadowOf(detail).getNextStartedActivity();
        // rowOAAction is a serialized Row string that the Row constructor parses back.
        assertEquals("办理成功", new Row(done.getStringExtra("rowOAAction")).getValue("message"));
        assertEquals("确定", portal("items").rowMap.get("000111").getValue("status"));
        // The portal's history must hold a row from the logged-in user with the typed comment.
        assertTrue(portal("hist").rows.stream().anyMatch(h -> "张三".equals(h.getValue("who")) && "同意采购".equals(h.getValue("note"))));
        // the finished item leaves the list when its message is closed
        Robolectric.buildActivity(ERPInfoActivity.class, done).setup();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Idling the main looper runs the work queued by the dismiss, which removes the item from
        // erplist.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.erpSet.getTable("erplist").rowMap.containsKey(id));
    }

    @Test
    public void anAttachmentIsConvertedAndOpened() throws Exception {
        ERPInfoActivity detail = openItem(openList(), "000111");
        // fileName joins the names, each followed by "/".
        assertEquals("采购说明.doc/报价单.xls/", stored("getattach", "GMLJ.UWLMainView.Subject.000111").getValue("fileName"));
        RecyclerView files = (RecyclerView) fragment(detail, ERPAttachmentFragment.class).getView().findViewById(R.id.groupMember_email_list);
        // Creating and binding holder 0 by hand gives the first attachment's row view without a
        // layout pass.
        RecyclerView.ViewHolder doc = files.getAdapter().createViewHolder(files, 0);
        files.getAdapter().bindViewHolder(doc, 0);
        doc.itemView.findViewById(R.id.attachent_vpdf_layout).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(AttachImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The cache key is the dbName extra plus the file name. ISO-8859-1 maps each byte to one
        // char, so the PDF bytes can be searched as text.
        String pdf = new String(MyApplication.pictureCache.get(viewer.getStringExtra("dbName") + "采购说明.doc"), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("Bearings, 13 pieces"));
    }
}
