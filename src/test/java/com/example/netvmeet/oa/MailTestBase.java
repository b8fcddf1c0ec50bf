package com.example.netvmeet.oa;

import android.os.Looper;
import android.widget.EditText;

import com.example.netvmeet.R;
import com.example.netvmeet.launcher.LauncherTestBase;
import com.example.netvmeet.newemail.EmailDetailActivity;
import com.example.netvmeet.newemail.EmailListActivity;
import com.example.netvmeet.newemail.EmailLoginActivity;
import com.example.netvmeet.service.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mail screens against the stand-in mail server (seed MAIL: 25 mails in 张三's inbox). */
abstract class MailTestBase extends OaTestBase {

    /** The inbox as the to-do list's mail row (oalist3) opens it. */
    EmailListActivity openInbox() throws Exception {
        await(() -> "10001".equals(MyApplication.employeeNo));
        return Robolectric.buildActivity(EmailListActivity.class, LauncherTestBase.todoRow("oalist3")).setup().get();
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
