/*
 * Checks a drawn gesture against the stored gesture password and opens LauncherActivity when it
 * matches. The stored MyApplication.gesture string is parsed into the lock view's answer, and the
 * view's mismatch limit is set to 3. When the limit is exceeded, the view calls
 * onUnMatchExceedBoundary, which offers a reset through RegActivity. Both the reset path and the
 * dialog's cancel button restore the limit to 3.
 */
package com.example.netvmeet.unlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.LauncherActivity;
import com.example.netvmeet.activity.RegActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.util.DisplayUtil;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.views.GestureLockViewGroup;

public class GestureLockActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Static, so it is shared by all instances; onDestroy clears it only while it still belongs to
     * this instance, leaving a newer instance's view in place.
     */
    public static GestureLockViewGroup lockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturelock);
        getActionBar().hide();
        lockView = (GestureLockViewGroup)findViewById(R.id.id_gestureLockViewGroup);
        TextView subText = (TextView)findViewById(R.id.gestureLock_forget);
        subText.setOnClickListener(this);
        lockView.setAnswer(DisplayUtil.parseGesture(MyApplication.gesture));
        // After a mismatch, the retry toast shows only while getUnMatchExceedBoundary() is above
        // 0; the counting happens inside GestureLockViewGroup.
        lockView.setUnMatchExceedBoundary(3);
        lockView.setOnGestureLockViewListener(new GestureLockViewGroup.GestureLockListener() {
            @Override
            public void onUnMatchExceedBoundary() {
                showForgetDialog();
            }

            @Override
            public void onGestureChecked(boolean matched) {
                if (matched) {
                    Intent it = new Intent(GestureLockActivity.this,LauncherActivity.class);
                    // Setting loadingDone lets FingerPrintActivity's update dialog go straight to
                    // the launcher on a later visit.
                    Shared.loadingDone = true;
                    startActivity(it);
                    finish();
                } else {
                    if (lockView.getUnMatchExceedBoundary() > 0) {
                        Toast.makeText(GestureLockActivity.this, getString(R.string.gesture_repwd_hint),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onGestureStarted(int count) {

            }
        });
    }
    private void showForgetDialog() {
        // The confirm button opens the re-login screen; the cancel button gives the user three
        // more attempts and closes the dialog.
        DialogUtil.getInstance().showConfirmDialog(this, "您失误的次数较多，是否需要短信验证登录并重置密码？", "好", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                resetPassword();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                lockView.setUnMatchExceedBoundary(3);
                dialogInterface.dismiss();
            }
        });
    }


    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The broadcast is sent after the default back handling has started finishing this screen.
        super.onBackPressed();
        sendBroadcast(new Intent("wel_finish"));
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.gestureLock_forget){
                resetPassword();
        }
    }

    /**
     * 使用登录界面重新登录
     */
    private void resetPassword() {
        // The limit is restored before RegActivity opens with reLog set to true; this activity is
        // not finished and stays under it.
        lockView.setUnMatchExceedBoundary(3);
        Intent it = new Intent(this, RegActivity.class);
        it.putExtra("reLog", true);
        startActivity(it);
    }

    @Override
    public void onPanelOpened(View view) {

    }

    @Override
    protected void onDestroy() {
        if (lockView != null && lockView.getContext() == this) {
            lockView = null;
        }
        super.onDestroy();
    }
}
