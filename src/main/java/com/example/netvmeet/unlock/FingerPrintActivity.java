/*
 * Welcome screen that gates entry to the app behind a lock file, fingerprint authentication and
 * the gesture lock. In onCreate, a 500 ms timer opens LauncherActivity when no gesture password is
 * set and no lock file exists. When the lock file exists, only a toast is shown, and taps keep
 * repeating it. Otherwise fingerprint authentication starts when hardware and enrolled
 * fingerprints are present, and a tap on the container opens GestureLockActivity. AuthCallback
 * updates the shared fingerPrintDialog field, and a success schedules the launcher timer. The
 * dialog field is set to null in onPause and after delayed dismissals, so every callback checks it
 * before use.
 */
package com.example.netvmeet.unlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手势解锁和指纹解锁
 */
public class FingerPrintActivity extends Activity {
    private RelativeLayout welContainer;
    private View welView;
    private TextView gestureHint;//手势密码提示
    private FingerprintManagerCompat fingerprintManager;
    private FingerPrintDialog fingerPrintDialog;
    private CancellationSignal cancelSignal;
    /**
     * Becomes 1 once the dialog's cancel button has cancelled the signal, so a second tap does not
     * cancel again; it is never set back to 0.
     */
    private int cancelFlag = 0;//用于判断指纹识别dialog是否被取消
    private SharedPreferences prefs;
    private CryptoObjectHelper cryptoHelper;
    /**
     * The name is appended directly to MyApplication.userDataDir, with no separator inserted.
     */
    private final File lockFile = new File(MyApplication.userDataDir + "SysLock");
    /**
     * Set by startLauncherTimer; each call replaces the previous timer.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fingerprintManager = FingerprintManagerCompat.from(this);
        cancelSignal = new CancellationSignal();
        try {
            // A failure here is only printed; startFingerprintAuth builds its own helper again
            // anyway.
            cryptoHelper = new CryptoObjectHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same wel_finish broadcast is sent by GestureLockActivity when back is pressed.
        this.sendBroadcast(new Intent("wel_finish"));
        setContentView(R.layout.activity_wel);
        bindViews();
        // Without a password the gesture hint is hidden. The launcher timer starts only when there
        // is no lock file, so with a lock file this screen stays up. With no lock file, the
        // fingerprint check below can run alongside the timer.
        if (!MyApplication.havePassword) {
            findViewById(R.id.gesture).setVisibility(View.GONE);
            if (!lockFile.exists()) {
                startLauncherTimer();
            }
        }
        //检查锁文件
        if (lockFile.exists()) {
            //如发现则提示并不再操作
            Toast.makeText(this, getString(R.string.wel_lock_hint), Toast.LENGTH_LONG).show();
        } else {
            // With no fingerprint hardware nothing is shown, and the user continues by tapping.
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()){
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    startFingerprintAuth();
                } else {
                    Toast.makeText(this, "无指纹信息", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // A tap opens the gesture lock whenever there is no lock file, even when no password is
        // set.
        welContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockFile.exists()) {
                    Toast.makeText(FingerPrintActivity.this, getString(R.string.wel_lock_hint), Toast.LENGTH_LONG).show();
                } else {
                    openGestureLock();
                }
            }
        });

        //启动更新
        if(MyApplication.mainPref.getBoolean("update", false)) {
            // After dismissal the lock file stops everything. If loading is already done or no
            // password is set, the user goes straight to the launcher; otherwise the gesture lock
            // opens.
            Util.showUpdateDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (lockFile.exists()) {
                        return;
                    }
                    //已登录或未设置手势密码，直接进入启动页
                    if (Shared.loadingDone || !MyApplication.havePassword) {
                        Intent it = new Intent(FingerPrintActivity.this, LauncherActivity.class);
                        startActivity(it);
                        finish();
                    } else {
                        openGestureLock();
                    }
                }
            });
        }
    }

    private void bindViews() {
        welView = findViewById(R.id.wel_view);
        gestureHint = (TextView) findViewById(R.id.gesture);
        welContainer = (RelativeLayout) findViewById(R.id.wel_con);
    }

    /**
     * Each call builds a new CryptoObjectHelper and authenticates with flags 0, the shared
     * cancelSignal and a null handler. If building or authenticating throws, the exception is
     * printed and the dialog is still shown.
     */
    public void startFingerprintAuth() {
        try{
            cryptoHelper = new CryptoObjectHelper();
            fingerprintManager.authenticate(cryptoHelper.buildCryptoObject(),0, cancelSignal, new AuthCallback(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fingerPrintDialog = new FingerPrintDialog(this, R.style.Theme_ActivityDialogStyle);
        fingerPrintDialog.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the authentication at most once, guarded by both the flag and the null
                // check; the dialog is always dismissed.
                if (cancelSignal != null && cancelFlag != 1) {
                    cancelFlag =1;
                    cancelSignal.cancel();
                    cancelSignal = null;
                }
                fingerPrintDialog.dismiss();
            }
        });
        fingerPrintDialog.show();
    }

    private void openGestureLock() {
        Intent it = new Intent(this, GestureLockActivity.class);
        startActivity(it);
        // Finishing removes this screen from the back stack, so leaving the gesture lock does not
        // return here.
        finish();
    }

    // 启动LauncherActivity
    private void startLauncherTimer() {
        // The timer task starts the launcher after 500 ms on the timer's own thread. The timer is
        // stored as welView's tag so that a tap on welView can launch at once, set
        // Shared.loadingDone and cancel the pending task.
        final Intent it = new Intent(this, LauncherActivity.class);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                startActivity(it);
                finish();
            }
        };

        timer.schedule(task, 500);
        welView.setTag(timer);

        welView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timer t = (Timer) v.getTag();
                Shared.loadingDone = true;

                Intent launcherIntent = new Intent(FingerPrintActivity.this, LauncherActivity.class);
                startActivity(launcherIntent);
                t.cancel();
                finish();
            }
        });
    }

    /**
     * Every key, back included, returns false without calling super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch( keyCode ){
            case KeyEvent.KEYCODE_BACK:
                event.getRepeatCount();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the dialog is dropped on pause; authentication keeps running until onDestroy
        // cancels it, and the callbacks then see a null dialog and skip their UI updates.
        if (fingerPrintDialog != null && fingerPrintDialog.isShowing()) {
            fingerPrintDialog.dismiss();
        }
        fingerPrintDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any authentication still pending when the activity is destroyed.
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        cancelSignal = null;
        fingerprintManager = null;
    }

    class AuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Once the dialog has been cleared (by a pause or an earlier error), errors are
            // ignored.
            if (fingerPrintDialog == null) {
                return;
            }
            fingerPrintDialog.iconView.setImageResource(R.drawable.ic_fingerprint_error);
            fingerPrintDialog.statusView
                    .setTextColor(getResources().getColor(R.color.warning_color));
            fingerPrintDialog.statusView.setText(errString);

            // After 500 ms the dialog is dismissed and cleared; authentication is not started
            // again here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fingerPrintDialog != null) {
                        if (fingerPrintDialog.isShowing()) {
                            fingerPrintDialog.dismiss();
                        }
                        fingerPrintDialog = null;
                    }
                }
            },500);
        }

        @Override
        public void onAuthenticationFailed() {
            Log.d("MyCallBack", "onAuthenticationFailed: 验证失败");
            if (fingerPrintDialog == null) {
                return;
            }
            fingerPrintDialog.statusView
                    .setTextColor(getResources().getColor(R.color.warning_color));
            fingerPrintDialog.statusView
                    .setText(getString(R.string.fingerprint_not_recognized));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fingerPrintDialog == null) {
                        return;
                    }
                    fingerPrintDialog.iconView.setImageResource(R.drawable.ic_fp_40px);
                    fingerPrintDialog.statusView
                            .setTextColor(getResources().getColor(R.color.hint_color));
                    fingerPrintDialog.statusView
                            .setText(getString(R.string.fingerprint_description));
                }
            },500);
            // This runs before the posted reset, so the error icon shows for about 500 ms.
            fingerPrintDialog.iconView.setImageResource(R.drawable.ic_fingerprint_error);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (fingerPrintDialog != null) {
                fingerPrintDialog.statusView
                        .setTextColor(getResources().getColor(R.color.success_color));
                fingerPrintDialog.statusView
                        .setText(getString(R.string.fingerprint_success));
                fingerPrintDialog.iconView
                        .setImageResource(R.drawable.ic_fingerprint_success);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                     if (fingerPrintDialog != null) {
                         if (fingerPrintDialog.isShowing()) {
                             fingerPrintDialog.dismiss();
                         }
                         fingerPrintDialog = null;
                     }
                }
            }, 750);
            startLauncherTimer();
        }
    }

    /**
     * Not cancelable, so only its cancel button or the activity's own code can close it. The
     * constructor also applies the dialog theme to the enclosing activity.
     */
    class FingerPrintDialog extends Dialog {

        TextView titleView;
        ImageView iconView;
        TextView statusView;
        TextView cancelView;

        public FingerPrintDialog(Context context, int themeId) {
            super(context, themeId);
            setContentView(R.layout.finger_print_dialog);
            setCancelable(false);
            FingerPrintActivity.this.setTheme(themeId);

            // 绑定控件
            titleView = (TextView) findViewById(R.id.finger_print_title);
            iconView = (ImageView) findViewById(R.id.finger_print_image);
            statusView = (TextView) findViewById(R.id.finger_print_status);
            cancelView = (TextView) findViewById(R.id.finger_print_cancel);
            cancelView.setText(FingerPrintActivity.this.getString(R.string.cancel));
        }
    }
}
