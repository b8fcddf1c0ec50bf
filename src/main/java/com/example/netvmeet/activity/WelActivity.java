/*
 * Welcome screen that routes to the launcher, the fingerprint screen or the gesture lock. The
 * route depends on API level, a lock file in userDataDir, MyApplication.havePassword and the
 * "update" preference. Delayed entry goes through startLauncherDelayed, which opens
 * LauncherActivity after 500 ms unless a tap on welView skips the wait. A receiver registered in
 * onResume finishes the screen on "wel_finish" and, on "SysUnlock" without a password, can start
 * the delayed launch again. Each create also sets MyApplication.initialized to false.
 */
package com.example.netvmeet.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.service.AlarmService;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.unlock.FingerPrintActivity;
import com.example.netvmeet.unlock.GestureLockActivity;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class WelActivity extends BaseActivity {
    private Timer timer = null;
    private RelativeLayout welContainer;
    private WelReceiver receiver;
    private IntentFilter filter;
    private RelativeLayout loadingLayout;
    /**
     * While the SysLock file exists, entry is blocked and the screen only shows a hint.
     */
    private File lockFile = new File(MyApplication.userDataDir + "SysLock");
    private View welView;
    private String tag = "WelActivityABC";
    private boolean overlayDetected;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel);
        getActionBar().hide();
        initViews();
        MyApplication.initialized = false;
        receiver = new WelReceiver();

        // At API 23 and up the fingerprint screen always opens; below that, a lock file only shows
        // a hint. Without a password the delayed launch starts unless an update is pending. With a
        // password it starts only if Shared.loadingDone is already true.
        if (MyApplication.sdkVersion >= 23) {
            Intent intent = new Intent(this, FingerPrintActivity.class);
            startActivity(intent);
        } else if (lockFile.exists()) {
            Toast.makeText(this, getString(R.string.wel_lock_hint), Toast.LENGTH_LONG).show();
        } else if (!MyApplication.havePassword) {
            if (!MyApplication.mainPref.getBoolean("update", false)) {  //若正在更新，不延时进入LauncherActivity
                findViewById(R.id.gesture).setVisibility(View.VISIBLE);
                startLauncherDelayed();
            }
        } else if (Shared.loadingDone) {
            findViewById(R.id.gesture).setVisibility(View.VISIBLE);
            startLauncherDelayed();
        }

        // When the update flag is set, the update check runs whichever branch was taken above.
        if (MyApplication.mainPref.getBoolean("update", false)) {
            Util.checkUpdate(this);
        }

    }

    private void initViews() {
        welView = findViewById(R.id.wel_view);
        welContainer = (RelativeLayout) findViewById(R.id.wel_con);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);

        // A tap on the container is a manual entry. It is blocked by the lock file, goes to the
        // delayed launch without a password, or opens the gesture lock below API 23 with one. At
        // API 23 and up with a password, the tap does nothing.
        welContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lockFile.exists()) {
                    if (!MyApplication.havePassword) {
                        startLauncherDelayed();
                    } else if (MyApplication.sdkVersion < 23) {
                        Intent intent = new Intent();
                        intent.setClass(WelActivity.this, GestureLockActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(WelActivity.this, getString(R.string.wel_lock_hint), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startLauncherDelayed() {
        final Intent launcherIntent = new Intent(this, LauncherActivity.class);

        // Any earlier timer is cancelled, so repeated calls lead to one launch, not several.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; it starts LauncherActivity and finishes this
                // screen.
                startActivity(launcherIntent);
                finish();
            }
        };
        timer.schedule(timerTask, 500);

        // The timer is stored in welView's tag so a skip tap can cancel the pending timer and
        // launch at once.
        welView.setTag(timer);
        welView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timer timer = (Timer) v.getTag();
                Intent intent = new Intent(WelActivity.this, LauncherActivity.class);
                startActivity(intent);
                timer.cancel(); //停止计时器
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check on filter registers the receiver only once, although onResume runs on
        // every return; onDestroy unregisters it.
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction("wel_finish");
            filter.addAction("SysUnlock");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onPause() {
        // When overlayDetected is set, pausing shows a warning toast and starts AlarmService.
        if (overlayDetected) {
            Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认登陆环境是否安全", Toast.LENGTH_SHORT).show();
            startService(new Intent(this, AlarmService.class));
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press that is not a repeat, with the lock file present, clears overlayDetected
        // and prints a hint. Returning false reports the key as not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (lockFile.exists()) {
                overlayDetected = false;
                System.out.println(getString(R.string.wel_back_hint));
            }
        }
        return false;
    }

    @Override
    public void onPanelOpened(View view) {
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private class WelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "wel_finish":
                    if (timer != null) {
                        timer.cancel();
                    }
                    finish();
                    break;
                case "SysUnlock":
                    // Unlock resumes the delayed launch only with no password, below API 23 and no
                    // update pending; it hides the gesture view first.
                    if (!MyApplication.havePassword) {
                        if (MyApplication.sdkVersion < 23 && !MyApplication.mainPref.getBoolean("update", false)) {    //SDK低于23且没有更新时，进入主界面
                            findViewById(R.id.gesture).setVisibility(View.GONE);
                            startLauncherDelayed();
                        }
                    }
                    break;
            }
        }
    }
}
