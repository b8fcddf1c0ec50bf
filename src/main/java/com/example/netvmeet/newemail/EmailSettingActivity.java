/*
 * Settings screen with a single exit-login entry. Tapping it opens a confirmation dialog;
 * confirming sends the broadcast iHN.chng.com.cn.Action_Exit_Activity1 and closes this screen. Any
 * receiver registered for that action reacts to it, and this class itself clears no stored
 * session.
 */
package com.example.netvmeet.newemail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.util.Util;

public class EmailSettingActivity extends BaseActivity {
    private TextView exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_email_setting);
        t_back_text.setText(getString(R.string.frag_personal_setting));
        initView();
    }

    private void initView() {
        exit = (TextView) findViewById(R.id.exitLogin);
        exit.setOnClickListener(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Delegates to BaseActivity first; only the exitLogin view is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.exitLogin:
                Util.showConfirmDialog(EmailSettingActivity.this, getString(R.string.setting_exitLogin), getString(R.string.setting_exitLogin_hint), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       sendBroadcast(new Intent("iHN.chng.com.cn.Action_Exit_Activity1"));
                       finish();
                    }
                }, null);
                break;
        }
    }


}
