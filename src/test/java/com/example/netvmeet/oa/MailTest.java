/*
 * Drives the mail screens end to end under Robolectric. Most tests start from loggedInInbox, which
 * opens the inbox from the to-do row, logs in and waits until 20 rows are shown. Each following
 * screen is built from the intent the previous tap started, so the steps must run in this order.
 * Results arrive asynchronously and are polled with await rather than asserted at once. The reply
 * tests also read another user's inbox over the gateway to see the sent mail arrive.
 */
package com.example.netvmeet.oa;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.newemail.EmailDetailActivity;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newemail.EmailListActivity;
import com.example.netvmeet.newemail.EmailLoginActivity;
import com.example.netvmeet.newemail.EmailSettingActivity;
import com.example.netvmeet.newemail.NewEmailActivity;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mail jobs: login and inbox, a mail with its attachments, reply, logout. */
public class MailTest extends MailTestBase {

    @Test
    public void loginOpensTheInboxWithUnreadDots() throws Exception {
        EmailListActivity inbox = loggedInInbox();
        // A successful login leaves the password row with status 1 and the user's mail database
        // path, stored URL-encoded.
        assertEquals("1", pwdRow().getValue("status"));
        assertEquals("mail%2Fzhangsan.nsf", pwdRow().getValue("db"));
        // newest first; 13 of the 20 shown are unread, of 25 in all
        assertEquals("收件箱13/25", inbox.t_back_text.getText().toString());
        // Row 0 is mail 25, the newest. It is already read, so it has no dot, while row 1 still
        // shows one.
        assertEquals("物资采购申请（25）", ((TextView) row(inbox, 0).findViewById(R.id.tv_topic)).getText().toString());
        assertEquals(View.GONE, row(inbox, 0).findViewById(R.id.indicator).getVisibility());
        assertEquals(View.VISIBLE, row(inbox, 1).findViewById(R.id.indicator).getVisibility());
        // The to-do entry's count matches the 13 in the inbox header.
        assertEquals("13", todoCount("oalist3")); // the to-do row of the mail counts them
    }

    @Test
    public void aMailShowsItsBodyAndOpensItsAttachmentAsPdf() throws Exception {
        EmailDetailActivity mail = openNewest(loggedInInbox());
        RecyclerView files = (RecyclerView) mail.findViewById(R.id.list_fujian);
        // The attachment list is filled asynchronously, so the test waits for both files before
        // clicking.
        await(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 2);
        mail.findViewById(R.id.tv_detial).performClick();
        assertEquals("2026-12-05 16:48:00", ((TextView) mail.findViewById(R.id.tv_date)).getText().toString());
        assertTrue(((TextView) mail.findViewById(R.id.tv_body)).getText().toString().contains("会议纪要和现场照片"));
        assertEquals("李四", ((TextView) mail.findViewById(R.id.tv_fajianren)).getText().toString());

        // the .doc is downloaded, converted over 20003 and shown as a PDF
        clickFile(files, 0);
        Intent[] viewer = new Intent[1];
        // The lambda cannot assign a local variable, so the started intent is kept in a one-slot
        // array. The poll ends once the conversion has finished and the viewer has been started.
        await(() -> (viewer[0] = shadowOf(mail).getNextStartedActivity()) != null);
        assertEquals(AttachImageActivity.class.getName(), viewer[0].getComponent().getClassName());
        assertEquals("Email", viewer[0].getStringExtra("type"));
        // The cache key is the intent's dbName extra followed by the UTF-8 URL-encoded file name.
        byte[] pdf = MyApplication.attachmentCache.get(viewer[0].getStringExtra("dbName") + URLEncoder.encode("会议纪要.doc", "UTF-8"));
        // ISO-8859-1 maps each byte to one char, so the PDF magic header can be checked on the raw
        // bytes.
        assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    @Config(shadows = DeviceBitmapFactory.class)
    public void aReplyReachesEachRecipientsInbox() throws Exception {
        EmailListActivity inbox = loggedInInbox();
        EmailDetailActivity mail = openNewest(inbox);
        RecyclerView files = (RecyclerView) mail.findViewById(R.id.list_fujian);
        await(() -> files.getAdapter() != null);
        mail.findViewById(R.id.dafu).performClick();
        // The reply button opens a popup window; its zhuanfa_fujian item starts the reply screen
        // with the type checked below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zhuanfa_fujian).performClick();
        Intent started = shadowOf(mail).getNextStartedActivity();
        assertEquals("答复（附带原文）", started.getStringExtra("type"));

        NewEmailActivity reply = Robolectric.buildActivity(NewEmailActivity.class, started).setup().get();
        // Typing starts only once nameMap holds Subject1, which the reply screen fills
        // asynchronously.
        await(() -> MyApplication.nameMap.containsKey("Subject1"));
        ((EditText) reply.findViewById(R.id.shoujianren)).setText("张三;李四/EXAMPLEORG");
        ((EditText) reply.findViewById(R.id.zhengwen)).setText("收到，谢谢。");
        reply.findViewById(R.id.send).performClick();
        // Logs in as the second recipient and polls that inbox until a mail from 张三 appears.
        await(() -> inboxOf("10002", "oa456", "mail%2Flisi.nsf").contains("\"发件人\":\"张三\""));

        // in my own inbox too: newest, from me, with my text over the original and its attachments
        inbox.PullLoad();
        // Advances the main looper clock by 1.5 s so that delayed work posted by PullLoad runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 21 = the 20 rows shown before the reply + the reply itself.
        await(() -> shown(inbox) == 21);
        assertEquals("张三", ((Row) ((ListView) inbox.findViewById(R.id.list_view)).getAdapter().getItem(0)).getValue("fajianren"));
        EmailDetailActivity mine = openNewest(inbox);
        RecyclerView copied = (RecyclerView) mine.findViewById(R.id.list_fujian);
        // The reply carries the original's two attachments.
        await(() -> copied.getAdapter() != null && copied.getAdapter().getItemCount() == 2);
        mine.findViewById(R.id.tv_detial).performClick();
        String body = ((TextView) mine.findViewById(R.id.tv_body)).getText().toString();
        assertTrue(body, body.startsWith("收到，谢谢。") && body.contains("----- 原邮件 -----"));
    }

    @Test
    @Config(shadows = DeviceBitmapFactory.class)
    public void aReplyGoesOutUnderTheSubjectAsEdited() throws Exception {
        EmailDetailActivity mail = openNewest(loggedInInbox());
        await(() -> ((RecyclerView) mail.findViewById(R.id.list_fujian)).getAdapter() != null);
        mail.findViewById(R.id.dafu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zhuanfa_fujian).performClick();
        NewEmailActivity reply = Robolectric.buildActivity(NewEmailActivity.class, shadowOf(mail).getNextStartedActivity()).setup().get();
        await(() -> MyApplication.nameMap.containsKey("Subject1"));
        ((EditText) reply.findViewById(R.id.shoujianren)).setText("李四/EXAMPLEORG");
        ((EditText) reply.findViewById(R.id.zhuti)).setText("采购申请已收到");
        reply.findViewById(R.id.send).performClick();
        // The edited subject, not the original one, is what reaches the recipient.
        await(() -> inboxOf("10002", "oa456", "mail%2Flisi.nsf").contains("采购申请已收到"));
    }

    @Test
    public void loggingOutAsksForThePasswordAgain() throws Exception {
        EmailListActivity inbox = loggedInInbox();
        inbox.findViewById(R.id.iv_setting).performClick();
        Intent started = shadowOf(inbox).getNextStartedActivity();
        EmailSettingActivity settings = Robolectric.buildActivity(EmailSettingActivity.class, started).setup().get();
        settings.findViewById(R.id.exitLogin).performClick();
        // Confirms the logout dialog. The idle then runs the work the click posted, before the
        // checks below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // Logging out removes the stored password row, so the next open asks for the password
        // again.
        assertNull(pwdRow());
        assertEquals(EmailLoginActivity.class.getName(),
                shadowOf(inbox).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** As on a device, decodeResource gives null for a missing resource (the reply menu's background). */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        /**
         * Robolectric's default throws Resources.NotFoundException for a missing resource.
         * Catching it and returning null lets the reply popup build its background the way it does
         * on a device.
         */
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
            try {
                return ShadowBitmapFactory.decodeResource(res, id, options);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void clickFile(RecyclerView files, int i) {
        RecyclerView.Adapter adapter = files.getAdapter();
        // Creates and binds a holder for item i directly, without waiting for the RecyclerView to
        // lay out its children. Type 0 assumes the adapter has a single view type.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(files, 0);
        adapter.bindViewHolder(holder, i);
        // The click listener was attached during bind, so a click on the detached view still runs
        // it.
        holder.itemView.findViewById(R.id.attachent_vpdf_layout).performClick();
    }

    /** Another user's inbox, read over the gateway with his own login. */
    private static String inboxOf(String no, String password, String db) throws Exception {
        String login = new String(Hepers.Req(EmailHelpers.Login(no, password)), "GB18030");
        // Takes the cookie from after the 12-character Set-Cookie header name up to the first
        // semicolon. For example, Set-Cookie: DomAuthSessId=abc; path=/ yields DomAuthSessId=abc.
        // This assumes no earlier semicolon appears in the reply.
        String cookie = login.substring(login.indexOf("Set-Cookie: ") + 12, login.indexOf(';'));
        // Reads the first 20 entries of that database, sending the cookie, and decodes the reply
        // as GB18030 like the login.
        return new String(Hepers.Req(EmailHelpers.List(db, cookie, 0, 20)), "GB18030");
    }
}
