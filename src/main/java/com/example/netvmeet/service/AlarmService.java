/*
 * When first started, shows a Toast one second later with the class name of the top activity in
 * the foreground task. The service stops itself right after scheduling, yet the posted task still
 * runs on the handler's thread.
 */
package com.example.netvmeet.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.List;

public class AlarmService extends Service {
    boolean started = false;
    /**
     * Created together with the service, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();
    Runnable showRunningAppTask = new Runnable() {

        @Override
        public void run() {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appList = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) appList.get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            String packageName = componentName.getShortClassName();
            Toast.makeText(getApplicationContext(), "当前运行的程序为" + (packageName), Toast.LENGTH_LONG).show();
        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The flag keeps a repeated start of the same instance from posting a second Toast.
        if (!started) {
            started = true;

            handler.postDelayed(showRunningAppTask, 1000); // 设定1000毫秒后运行Runnable

            // Stopping here does not cancel the posted Runnable, so the Toast still appears a
            // second later.
            stopSelf();
        }

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }}
