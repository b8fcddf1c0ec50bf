package com.example.netvmeet.unlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DisplayUtil;
import com.example.netvmeet.views.GestureLockViewGroup;

/**
 * 修改手势密码: the old pattern first, then the new one twice.
 */
public class PasswordResetActivity1 extends BaseActivity {

    private GestureLockViewGroup oldLock;
    private GestureLockViewGroup newLock;
    private TextView tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password1);
        t_head_text.setVisibility(View.VISIBLE);
        t_head_text.setBackground(null);
        t_head_text.setText(getString(R.string.cancel));
        t_back_text.setText(getString(R.string.openPwd_back_text));
        tipText = (TextView) findViewById(R.id.tv_word);
        findViewById(R.id.new_choose).setVisibility(View.GONE);
        oldLock = (GestureLockViewGroup) findViewById(R.id.old_lock);
        newLock = (GestureLockViewGroup) findViewById(R.id.new_lock);
        oldLock.setVisibility(View.VISIBLE);
        newLock.setVisibility(View.GONE);
        tipText.setText("请输入原手势密码");

        oldLock.setAnswer(DisplayUtil.parseGesture(MyApplication.gesture));
        oldLock.setUnMatchExceedBoundary(3);
        oldLock.setOnGestureLockViewListener(new GestureLockViewGroup.GestureLockListener() {
            @Override
            public void onUnMatchExceedBoundary() {
                // Too many misses: log in again, as GestureLockActivity does.
                oldLock.setUnMatchExceedBoundary(3);
                Intent it = new Intent(PasswordResetActivity1.this, RegActivity.class);
                it.putExtra("reLog", true);
                startActivity(it);
                finish();
            }

            @Override
            public void onGestureChecked(boolean matched) {
                if (matched) {
                    oldLock.setVisibility(View.GONE);
                    newLock.setVisibility(View.VISIBLE);
                    tipText.setText(getString(R.string.openPwd_input_pwd));
                } else if (oldLock.getUnMatchExceedBoundary() > 0) {
                    Toast.makeText(PasswordResetActivity1.this, getString(R.string.gesture_repwd_hint),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGestureStarted(int count) {
            }
        });

        newLock.setIsReset(true);
        newLock.setOnGestureLockViewListener(new GestureLockViewGroup.GestureLockListener() {
            @Override
            public void onUnMatchExceedBoundary() {
                newLock.setUnMatchExceedBoundary(5);
            }

            @Override
            public void onGestureChecked(boolean matched) {
                if (matched) {
                    tipText.setText(getString(R.string.openPwd_check_pwd));
                    if (!newLock.getIsReset()) {
                        Toast.makeText(PasswordResetActivity1.this, getString(R.string.openPwd_setSucceed_pwd),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        MyApplication.gesture = DisplayUtil.formatGesture(newLock.chosenAnswer);
                        MyApplication.mainPrefEditor.putString("gesture", MyApplication.gesture);
                        MyApplication.mainPrefEditor.commit();
                    }
                    newLock.setIsReset(false);
                } else {
                    Toast.makeText(PasswordResetActivity1.this, getString(R.string.repwd_wong2input_new),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGestureStarted(int count) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.t_head_text) {
            finish();
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }
}
