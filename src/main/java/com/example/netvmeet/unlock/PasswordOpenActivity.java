/*
 * Sets a new gesture password by having the user draw it twice on newLock, the only lock view
 * shown. newLock starts in reset mode. The first matched check only switches the prompt to the
 * confirm text and turns reset mode off. The next matched check saves newLock.chosenAnswer to
 * MyApplication and the main preferences.
 */
package com.example.netvmeet.unlock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DisplayUtil;
import com.example.netvmeet.views.GestureLockViewGroup;

/**
 * 手势密码设置
 */
public class PasswordOpenActivity extends BaseActivity{

    private TextView newChooseText;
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
        newChooseText = (TextView) findViewById(R.id.new_choose);
        oldLock = (GestureLockViewGroup) findViewById(R.id.old_lock);
        newLock = (GestureLockViewGroup) findViewById(R.id.new_lock);
        newLock.setVisibility(View.VISIBLE);
        newChooseText.setVisibility(View.GONE);
        oldLock.setVisibility(View.GONE);
        tipText.setText(getString(R.string.openPwd_input_pwd));

        newLock.setIsReset(true);
        newLock.setOnGestureLockViewListener(new GestureLockViewGroup.GestureLockListener() {
            @Override
            public void onUnMatchExceedBoundary() {
                // When the limit is exceeded it is set back to 5, so the user is never locked out
                // of this screen.
                newLock.setUnMatchExceedBoundary(5);
            }

            @Override
            public void onGestureChecked(boolean matched) {
                if(matched) {
                    tipText.setText(getString(R.string.openPwd_check_pwd));
                    // Reset mode is still on for the first matched drawing, so nothing is saved
                    // until the confirming one.
                    if (!newLock.getIsReset()) {
                        Toast.makeText(PasswordOpenActivity.this, getString(R.string.openPwd_setSucceed_pwd),
                                Toast.LENGTH_SHORT).show();
                        // finish() does not stop this method, so the save below still runs.
                        finish();
                        // Stored with formatGesture in the form that GestureLockActivity reads
                        // back with parseGesture. commit() writes the gesture and the
                        // have_password flag synchronously.
                        MyApplication.gesture = DisplayUtil.formatGesture(newLock.chosenAnswer);
                        MyApplication.mainPrefEditor.putString("gesture", MyApplication.gesture);
                        MyApplication.havePassword = true;
                        MyApplication.mainPrefEditor.putBoolean("have_password", MyApplication.havePassword);
                        MyApplication.mainPrefEditor.commit();

                    }
                    // Reset mode is turned off after every match, so the next matching drawing is
                    // treated as the confirmation.
                    newLock.setIsReset(false);
                } else {
                    Toast.makeText(PasswordOpenActivity.this, getString(R.string.repwd_wong2input_new),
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
        // The head text reads "cancel", so tapping it closes the screen without saving; other
        // clicks go to BaseActivity.
        if (v.getId() == R.id.t_head_text) {
            finish();
        }
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }
}
