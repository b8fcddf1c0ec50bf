package com.example.netvmeet.start;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.util.Shared;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RegActivity: the launcher activity routes a loaded app to the launcher and a fresh install to the form. */
public class RegTest extends AppTestBase {
    @Rule
    public TestName test = new TestName();

    @Override
    protected boolean registered() {
        return !test.getMethodName().startsWith("fresh");
    }

    @Test
    public void loadedAppGoesStraightToLauncher() {
        Shared.loadingDone = true;
        Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, reg.isFinishing());
    }

    @Test
    public void freshInstallShowsTheFormWhichRefusesThePhone() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        assertFalse(reg.isFinishing());

        // No code asked yet: login is refused.
        reg.findViewById(R.id.reg_login).performClick();
        assertEquals(reg.getString(R.string.reg_sendCode_hint), ShadowToast.getTextOfLatestToast());

        // Helper4Code.isValid has its pattern blanked, so no phone number is taken: registration ends here.
        ((EditText) reg.findViewById(R.id.reg_phone)).setText("13800000001");
        reg.findViewById(R.id.reg_code_send).performClick();
        assertEquals(reg.getString(R.string.reg_phoneError_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.reg_code_send).isClickable()); // no request, no countdown

        // Phone and storage permissions refused: the form says where to grant them and closes.
        reg.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请在设置-应用-iHN应用权限中设置"));
        assertTrue(reg.isFinishing());
    }
}
