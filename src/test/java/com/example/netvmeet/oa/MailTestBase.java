package com.example.netvmeet.oa;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.newemail.EmailDetailActivity;
import com.example.netvmeet.newemail.EmailListActivity;
import com.example.netvmeet.newemail.EmailLoginActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DaiBanUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mail screens against the stand-in mail server (seed MAIL: 25 mails in 张三's inbox). */
abstract class MailTestBase extends OaTestBase {

    /** The inbox as the to-do list's mail row (oalist3) opens it. */
    EmailListActivity openInbox() throws Exception {
        await(() -> "10001".equals(MyApplication.employeeNo));
        DaiBanUtil.addTodo(R.drawable.app_oa, "oalist3", "邮件", "", "");
        DaiBanActivity myWork = Robolectric.buildActivity(DaiBanActivity.class).setup().get();
        ListView todo = (ListView) myWork.findViewById(R.id.fragment_message_lv_head_lv);
        todo.performItemClick(todo.getAdapter().getView(0, null, todo), 0, 0);
        return Robolectric.buildActivity(EmailListActivity.class, shadowOf(myWork).getNextStartedActivity()).setup().get();
    }

    /** The inbox has opened the mail login: types the password, submits, hands the result back. */
    void mailLogIn(EmailListActivity inbox, String password) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(inbox).getNextStartedActivityForResult();
        assertEquals(EmailLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(inbox).clearNextStartedActivities();
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.oa_pwd_et1)).setText(password);
        login.findViewById(R.id.oa_pwd_submit).performClick();
        await(login::isFinishing);
        shadowOf(inbox).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the newest mail of the inbox and opens the detail it starts. */
    static EmailDetailActivity openNewest(EmailListActivity inbox) {
        row(inbox, 0).performClick();
        return Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
    }

    EmailListActivity loggedInInbox() throws Exception {
        EmailListActivity inbox = openInbox();
        mailLogIn(inbox, PASSWORD);
        await(() -> shown(inbox) == 20);
        return inbox;
    }
}
