/*
 * Tests the settings screen, reached through the "Me" page or built directly. Most checks read a
 * SharedPreferences file named after the account, so stored choices belong to one account. A test
 * flips a switch or taps a dialog entry, reads that file, and sometimes builds a new screen to
 * check that the stored state comes back. The other tests cover the ringtone's permission request,
 * a hint shown once, and logout clearing the static account state.
 */
package com.example.netvmeet.me;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.AppTestBase;
import com.example.netvmeet.R;
import com.example.netvmeet.StartApp;
import com.example.netvmeet.activity.HintActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.activity.SettingActivity;
import com.example.netvmeet.activity.VersionInfoActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.activity.WuYeListActivity;
import com.example.netvmeet.unlock.PasswordResetActivity1;
import com.example.netvmeet.util.Shared;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the "Me" page. */
public class SettingsTest extends AppTestBase {

    /**
     * Goes from the launcher through the "Me" page's settings entry, the way a user opens the
     * screen.
     */
    private static SettingActivity openSettings() {
        LauncherActivity launcher = MeTest.startLauncher();
        launcher.findViewById(R.id.footer3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.findViewById(R.id.myspace_settring).performClick();
        return StartApp.next(launcher, SettingActivity.class);
    }

    private static SharedPreferences accountPrefs() {
        // Mode 0 is private mode, and the file name ends with ME, so each account keeps its own
        // settings.
        return context().getSharedPreferences("com.fentara.smartwork2_0" + ME, 0);
    }

    @Test
    public void togglesAreKeptInTheAccountPrefs() {
        SettingActivity settings = openSettings();
        // Each click flips one setting: do-not-disturb on, sound off, vibration off, and the large
        // chat font on.
        settings.findViewById(R.id.iv_switch_diturb).performClick();
        settings.findViewById(R.id.iv_switch_sound).performClick();
        settings.findViewById(R.id.iv_switch_vibrator).performClick();
        settings.findViewById(R.id.bigChatFontSize).performClick();
        SharedPreferences prefs = accountPrefs();
        // Each default passed to getBoolean is the opposite of the expected value, so a pass
        // proves the value was stored and not just defaulted.
        assertTrue(prefs.getBoolean("diturbEnable", false));
        assertFalse(prefs.getBoolean("soundEnable", true));
        assertFalse(prefs.getBoolean("vibratorEnable", true));
        assertTrue(prefs.getBoolean("bigChatFontSize", false));
        assertEquals(settings.getString(R.string.setting_ChatFontSize_big),
                ((TextView) settings.findViewById(R.id.ChatFontSize_text)).getText().toString());

        // A new screen reads the stored values, and the "un" switch shown for each setting
        // reflects its state. Clicking it turns do-not-disturb off again.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_unditurb).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_unsound).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_unvibrator).getVisibility());
        again.findViewById(R.id.iv_switch_unditurb).performClick();
        assertFalse(accountPrefs().getBoolean("diturbEnable", true));
    }

    @Test
    public void languageChoiceListsBothLanguagesAndRestartsInTheOneTapped() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.multi_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView languages = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.poupwindow_lv);
        assertEquals("请选择语言", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_type)).getText().toString());
        assertEquals(settings.getString(R.string.setting_multi_language_cn),
                ((TextView) languages.getAdapter().getView(0, null, languages)).getText().toString());
        TextView english = (TextView) languages.getAdapter().getView(1, null, languages);
        assertEquals(settings.getString(R.string.setting_multi_language_en), english.getText().toString());
        // Tapping English at position 1 stores language_cn as false, records "language" under
        // applay_save and restarts the launcher.
        languages.performItemClick(english, 1, 1);
        assertFalse(accountPrefs().getBoolean("language_cn", true));
        assertEquals("language", accountPrefs().getString("applay_save", ""));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        // Masks out the other flags, so the check only needs CLEAR_TASK to be among them.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void gestureAndVersionRowsOpenTheirScreens() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.reset_password).performClick();
        StartApp.next(settings, PasswordResetActivity1.class);

        settings.findViewById(R.id.version_info).performClick();
        VersionInfoActivity versions = StartApp.next(settings, VersionInfoActivity.class);
        ListView list = (ListView) versions.findViewById(R.id.version_listview);
        // The version list loads asynchronously with two entries, the newest first.
        await(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("2.0.0", ((TextView) newest.findViewById(R.id.version_title)).getText().toString());
    }

    @Test
    public void ringtoneNeedsTheVibratePermissionAndKeepsTheChoice() {
        SettingActivity refused = Robolectric.buildActivity(SettingActivity.class).setup().get();
        refused.findViewById(R.id.appRingtone).performClick();
        // The ringtone row asks for VIBRATE before showing the chooser.
        assertEquals(Manifest.permission.VIBRATE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with a denial finishes the screen.
        refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.VIBRATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        shadowOf((Application) context()).grantPermissions(Manifest.permission.VIBRATE);
        // A file named "default" in the user data folder is set as the system notification sound,
        // so the first chooser entry resolves to it.
        Uri sound = Uri.fromFile(new File(MyApplication.userDataDir + "default").getAbsoluteFile());
        Settings.System.putString(context().getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.appRingtone).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) chooser.findViewById(R.id.ring_lv)).performItemClick(null, 0, 0);
        // The choice is saved only when the positive button is tapped, not when the entry is
        // tapped.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sound.toString(), accountPrefs().getString("appRingtone", ""));
        assertEquals(settings.getString(R.string.setting_appRington_default),
                ((TextView) settings.findViewById(R.id.appRingtone_text)).getText().toString());
    }

    @Test
    public void hintIsShownOnceForItsKey() {
        WuYeListActivity list = Robolectric.buildActivity(WuYeListActivity.class).setup().get();
        // The first time the list opens, it starts the hint screen.
        HintActivity hint = StartApp.next(list, HintActivity.class);
        hint.findViewById(R.id.hint_know).performClick();
        assertTrue(hint.isFinishing());
        // Tapping the hint's button sets wuyeFirst to false, so a second list starts nothing.
        assertFalse(accountPrefs().getBoolean("wuyeFirst", true));
        WuYeListActivity again = Robolectric.buildActivity(WuYeListActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void logoutReturnsToRegistrationWithoutTheAccount() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.exitLogin).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Logging out only happens after the confirm dialog's positive button is tapped.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // The flags, the account row and the user table are all cleared, so the next start behaves
        // as if the app had never registered.
        assertFalse(MyApplication.isCheckReg);
        assertNull(MyApplication.myRow);
        assertFalse(Shared.loadingDone);
        assertTrue(MyApplication.baseSet.getTable("userlist").rows.isEmpty());

        // Registration is started from the application context, so the application's shadow
        // records it, not the activity's.
        Intent reg = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        RegActivity shown = Robolectric.buildActivity(RegActivity.class, reg).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isFinishing()); // it stays for a new registration
    }
}
