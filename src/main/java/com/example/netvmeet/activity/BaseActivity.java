/*
 * Common base for the app's activities. It binds the shared custom title bar, adds swipe-to-close,
 * tracks each instance in ActivityStack and reacts to app-wide broadcasts while in the foreground.
 * Before super.onCreate, the window content is moved into a sliding pane, and opening that pane
 * finishes the activity with a slide-out animation. In the foreground a receiver either runs an
 * update check or, on the exit action, closes every stacked activity, shuts the shared data sets,
 * resets login state and opens RegActivity. Subclasses override onClick and call super so the back
 * icon still finishes.
 */
package com.example.netvmeet.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;
import com.example.netvmeet.views.PagerEnabledSlidingPaneLayout;

import java.lang.reflect.Field;

public class BaseActivity extends Activity implements SlidingPaneLayout.PanelSlideListener, android.view.View.OnClickListener {

    /**
     * Title bar views found in the action bar's custom layout; subclasses set their text,
     * visibility and handlers.
     */
    public ImageView t_back;
    public TextView t_back_text;
    public TextView title_text;

    public ImageView t_head_left;
    public ImageView t_head;
    public ImageView t_operate;
    public ImageView t_history;
    public TextView t_head_text;
    public Button btn_ok;
    private String TAG = "BaseActivity1";
    private AppBroadcastReceiver updateAppBroad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the decor's content child is already inside the sliding
        // pane when subclasses call setContentView.
        initSwipeBackFinish();
        super.onCreate(savedInstanceState);
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        t_back = (ImageView) findViewById(R.id.t_back);
        t_back_text = (TextView) findViewById(R.id.t_back_text);
        title_text = (TextView) findViewById(R.id.title_text);
        t_head = (ImageView) findViewById(R.id.t_head);
        t_head_left = (ImageView) findViewById(R.id.t_head_left);
        t_operate = (ImageView) findViewById(R.id.t_operate);
        t_history = (ImageView) findViewById(R.id.t_history);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        t_head_text = (TextView) findViewById(R.id.t_head_text);
        // t_head starts hidden, and every title view uses this activity as its click listener.
        t_head.setVisibility(View.GONE);
        t_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        t_head_text.setOnClickListener(this);
        t_head.setOnClickListener(this);
        t_head_left.setOnClickListener(this);
        t_operate.setOnClickListener(this);
        t_history.setOnClickListener(this);
        // Pushed here and removed in onDestroy, so ActivityStack holds this instance only while it
        // lives.
        ActivityStack.push(this);
    }

    private void regBoard() {
        IntentFilter tabFilter = new IntentFilter();
        tabFilter.addAction("iHN.chng.com.cn.Action_Update_AppSrv");
        tabFilter.addAction("iHN.chng.com.cn.Action_Exit_Activity");
        updateAppBroad = new AppBroadcastReceiver();
        registerReceiver(updateAppBroad, tabFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initSwipeBackFinish() {
        if (isSupportSwipeBack()) {
            final PagerEnabledSlidingPaneLayout slidingPaneLayout = new PagerEnabledSlidingPaneLayout(this);
            try {
                // Reflection sets the pane's private overhang to 0 so the content can slide fully
                // off; if that fails, the error is printed and setup continues.
                Field f_overHang = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
                f_overHang.setAccessible(true);
                f_overHang.set(slidingPaneLayout, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            slidingPaneLayout.setPanelSlideListener(this);
            slidingPaneLayout.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
            slidingPaneLayout.setShadowResourceLeft(R.drawable.shadow_left);
            // A full-size blank view at index 0 is what the swipe reveals; the original content
            // becomes index 1, the sliding panel.
            View leftView = new View(this);
            leftView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            slidingPaneLayout.addView(leftView, 0);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
            decorChild.setBackgroundColor(getResources().getColor(android.R.color.white));
            decorView.removeView(decorChild);
            decorView.addView(slidingPaneLayout);
            slidingPaneLayout.addView(decorChild, 1);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // A fully opened pane means the swipe is complete, so the activity closes with a slide-out
        // animation.
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onPanelClosed(View panel) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered on pause, so only the
        // resumed activity handles these broadcasts.
        regBoard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updateAppBroad != null) {
            unregisterReceiver(updateAppBroad);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }


    class AppBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if ("iHN.chng.com.cn.Action_Update_AppSrv".equals(action)) {
                // The update check runs only when the main preference "update" is true.
                if (!MyApplication.mainPref.getBoolean("update", false)) {
                    return;
                }
                Util.checkUpdate(BaseActivity.this);
                return;
            } else if (action.equals("iHN.chng.com.cn.Action_Exit_Activity")) {
                // The shared data sets are closed and the login flags reset after finishAll, and
                // RegActivity is then started with reLog false.
                ActivityStack.finishAll();
                MyApplication.oaSet.close();
                MyApplication.plistSet.close();
                MyApplication.baseSet.close();
                MyApplication.appConfigSet.close();
                MyApplication.launchInitialized = false;
                Shared.loadingDone = false;
                MyApplication.isCheckReg = false;
                MyApplication.myRow = null;
                Intent intent1 = new Intent(arg0, RegActivity.class);
                intent1.putExtra("reLog", false);
                BaseActivity.this.startActivity(intent1);
                return;
            }
        }
    }

    /**
     * Subclasses return false to keep their window without the sliding pane.
     */
    protected boolean isSupportSwipeBack() {
        return true;
    }

}
