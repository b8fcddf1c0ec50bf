package com.example.netvmeet.start;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.unlock.FingerPrintActivity;
import com.example.netvmeet.unlock.GestureLockActivity;
import com.example.netvmeet.unlock.PasswordOpenActivity;
import com.example.netvmeet.unlock.PasswordResetActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.example.netvmeet.StartApp.draw;
import static com.example.netvmeet.StartApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock: misses, and a pattern set or changed and then used; the administrator's lock. */
public class UnlockTest extends AppTestBase {

    @Test
    public void threeMissesGoBackToLoginWithReLog() {
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
        View pattern = lock.findViewById(R.id.id_gestureLockViewGroup);
        for (int miss = 1; miss <= 2; miss++) {
            draw(pattern, 1, 2, 3);
            assertEquals(lock.getString(R.string.gesture_repwd_hint), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(lock).getNextStartedActivity());
        }
        draw(pattern, 1, 2, 3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reg = shadowOf(lock).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        assertTrue(reg.getBooleanExtra("reLog", false));
        // RegActivity with reLog shows the account as a phone number through Helper4Code.hexToValue,
        // whose separators are blanked: it cannot read the account id, so the job ends here.
    }

    @Test
    public void forgetLinkUnderThePatternGoesBackToLoginWithReLog() {
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
        View link = lock.findViewById(R.id.gestureLock_forget);
        assertTrue(link.getHeight() > 0);
        assertTrue(link.getTop() >= lock.findViewById(R.id.id_gestureLockViewGroup).getBottom());
        int[] at = new int[2];
        link.getLocationInWindow(at);
        float x = at[0] + link.getWidth() / 2f, y = at[1] + link.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = lock.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reg = shadowOf(lock).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        assertTrue(reg.getBooleanExtra("reLog", false));
    }

    @Test
    public void newPatternIsStoredAndOpens() {
        PasswordOpenActivity open = Robolectric.buildActivity(PasswordOpenActivity.class).setup().get();
        View pattern = open.findViewById(R.id.new_lock);
        draw(pattern, 1, 4, 7, 8, 9);
        assertEquals(open.getString(R.string.openPwd_check_pwd), ((TextView) open.findViewById(R.id.tv_word)).getText());
        draw(pattern, 1, 4, 7);
        assertEquals(open.getString(R.string.repwd_wong2input_new), ShadowToast.getTextOfLatestToast());
        draw(pattern, 1, 4, 7, 8, 9);
        assertTrue(open.isFinishing());
        assertEquals("1,4,7,8,9", MyApplication.mainPref.getString("gesture", null));

        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
        draw(lock.findViewById(R.id.id_gestureLockViewGroup), 1, 2, 3, 5, 7, 8, 9);
        assertNull(shadowOf(lock).getNextStartedActivity());
        draw(lock.findViewById(R.id.id_gestureLockViewGroup), 1, 4, 7, 8, 9);
        next(lock, LauncherActivity.class);
    }

    @Test
    public void settingsChangeThePatternAfterTheOldOne() {
        // Started by SettingActivity (reset_password) while a pattern is set.
        PasswordResetActivity1 reset = Robolectric.buildActivity(PasswordResetActivity1.class).setup().get();
        draw(reset.findViewById(R.id.old_lock), 3, 2, 1);
        assertEquals(reset.getString(R.string.gesture_repwd_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reset.findViewById(R.id.new_lock).getVisibility());
        draw(reset.findViewById(R.id.old_lock), 1, 2, 3, 5, 7, 8, 9);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.new_lock).getVisibility());
        draw(reset.findViewById(R.id.new_lock), 3, 5, 7);
        draw(reset.findViewById(R.id.new_lock), 3, 5, 7);
        assertTrue(reset.isFinishing());
        assertEquals("3,5,7", MyApplication.gesture);
        assertEquals("3,5,7", MyApplication.mainPref.getString("gesture", null));
    }

    @Test
    public void lockedAppWithoutPatternStaysOnTheLockScreen() throws Exception {
        MyApplication.havePassword = false;
        assertTrue(new File(MyApplication.userDataDir + "SysLock").createNewFile()); // as the SysLock push leaves it
        FingerPrintActivity finger = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        assertEquals(finger.getString(R.string.wel_lock_hint), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000); // past the half second after which an unlocked app opens the launcher
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(finger).getNextStartedActivity());
        assertFalse(finger.isFinishing());
    }
}
