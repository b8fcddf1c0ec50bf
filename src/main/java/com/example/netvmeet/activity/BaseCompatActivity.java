/*
 * AppCompat base that records each instance in ActivityStack from onCreate to onDestroy. While
 * resumed, it listens for the log-out action with a LoginOutBroadcastReceiver.
 */
package com.example.netvmeet.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseCompatActivity extends AppCompatActivity {

    protected LoginOutBroadcastReceiver loginOutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered in onPause, so only the
        // foreground activity receives the action.
        IntentFilter loginOutFilter = new IntentFilter();
        loginOutFilter.addAction("vendor.example.admin.loginout");
        loginOutReceiver = new LoginOutBroadcastReceiver();
        registerReceiver(loginOutReceiver, loginOutFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(loginOutReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }


}
