/*
 * Shows one quick application, found in the "ordera" table by the rowid1 passed in the intent, on
 * a two-page pager: content and process. Both fragments get the row's id and text as arguments,
 * and a cursor image slides under the tabs as the pages change. The row is refreshed in two ways:
 * the title refresh button queries the server and saves the reply, and a broadcast on either of
 * two actions re-reads it from the table; both paths then tell the fragments to reload. Opening
 * the screen can mark the row read and update the badge.
 */
package com.example.netvmeet.quickapplication.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.quickapplication.QuickUtil;
import com.example.netvmeet.quickapplication.fragment.QuickContentFragment;
import com.example.netvmeet.quickapplication.fragment.QuickProcessFragment;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 单个办公申请的Activity，有两个Fragment：内容和流程
 */
public class QuickDetailActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Key of the row in table.rowMap, kept so the broadcast receiver can look the row up again.
     */
    private String rowId;
    private RadioButton contentTab, processTab;
    private ImageView headButton,  cursorView;
    //Fragment和viewPager
    private static QuickProcessFragment processFragment;
    /**
     * Starts as a new instance but is replaced in initFragments by the one the pager restored, if
     * any.
     */
    private QuickContentFragment contentFragment = new QuickContentFragment();
    private ArrayList<Fragment> fragments;
    /**
     * Static, like processFragment, so showProcessPage can reach them without an instance; they
     * hold what the latest initTabs set.
     */
    private static ViewPager viewPager;

    //当前表格中的这一行
    private Row row;
    private Tbl table;
    private int currentPage,//刚才停留的页面索引
            cursorWidth, cursorOffset;//游标宽度和“距离左侧”的距离
    private RefreshReceiver refreshReceiver;
    private IntentFilter filter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_review);
        rowId = getIntent().getStringExtra("rowid1");
        table = MyApplication.orderCarASet.getTable("ordera");
        // A screen restored after the process was gone finds the table not yet loaded.
        if (table.rows.size() == 0)
            table.load();
        row = table.rowMap.get(rowId);
        initTitleBar();
        initTabs();
        refreshReceiver = new RefreshReceiver();
        // RESULT_OK is set up front, so a return from this screen reports OK.
        setResult(RESULT_OK);
        // The receiver listens for both quick actions until onDestroy unregisters it.
        filter=new IntentFilter();
        filter.addAction("iHN.chng.com.cn.quick");
        filter.addAction("iHN.chng.com.cn.quick_me");
        registerReceiver(refreshReceiver, filter);
    }


//--------------------------------------流程和记录Fragment-----------------------------------------------


    /**
     * 程序化跳转到流程页面
     */
    public static void showProcessPage() {
        // Page 1 is the process fragment, whose data is reloaded as it is shown.
        viewPager.setCurrentItem(1);
        processFragment.refresh();
    }

    private void initTabs() {
        contentTab = (RadioButton) findViewById(R.id.rb_content);
        processTab = (RadioButton) findViewById(R.id.rb_process);
        viewPager = (ViewPager) findViewById(R.id.viewpager_oa_detail);

        //默认第一个被选中
        contentTab.setChecked(true);
        contentTab.setOnClickListener(new txListener(0));

        processTab.setOnClickListener(new txListener(1));
        // The row is marked read when the user created it, when its result is 撤回 or 不同意, or when
        // QuickUtil finds no approver role for it; other rows keep their read flag here.
        if (row != null && (row.getValue("rowCreatMac").equals(MyApplication.macAddress)
                || row.getValue("result").equals("撤回")
                || row.getValue("result").equals("不同意")
                || QuickUtil.getApproverRole(row).equals(""))) {
            // 减红点
            row.setValue("isread","1");
            table.addRow(row);
            table.save();
            BadgeUtil.updateBadge(QuickDetailActivity.this);
        }


        initFragments();
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * 初次初始化fragment，添加到list中
     */
    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        Bundle bd = new Bundle();
        if(bd!=null){
            // Each fragment gets the row's rowid1 and its full text as rowStr.
            bd.putString("rowid1", row.getValue("rowid1"));
            bd.putString("rowStr",row.rowStr);
        }
        // After recreation the pager restores its pages by tag, so reuse those instances.
        FragmentManager fm = getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so these
        // lookups find pages 0 and 1 after recreation.
        Fragment restoredContent = fm.findFragmentByTag("android:switcher:" + R.id.viewpager_oa_detail + ":0");
        Fragment restoredProcess = fm.findFragmentByTag("android:switcher:" + R.id.viewpager_oa_detail + ":1");
        if (restoredContent instanceof QuickContentFragment)
            contentFragment = (QuickContentFragment) restoredContent;
        contentFragment.setArguments(bd);
        processFragment = restoredProcess instanceof QuickProcessFragment ? (QuickProcessFragment) restoredProcess
                : new QuickProcessFragment();
        processFragment.setArguments(bd);
        fragments.add(contentFragment);
        fragments.add(processFragment);
    }


    private void initTitleBar() {
        // A custom title bar replaces the action bar content, and its views are looked up only
        // after setCustomView.
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        TextView textView = (TextView) findViewById(R.id.t_back_text);
        ImageView backButton = (ImageView) findViewById(R.id.t_back);
        headButton = (ImageView) this.findViewById(R.id.t_head);
        headButton.setVisibility(View.VISIBLE);//显示刷新按钮
        // initCursor runs here, before initTabs creates the page listener whose step reads
        // cursorOffset and cursorWidth.
        initCursor();
        textView.setText("申请详情");
        headButton.setBackgroundResource(R.drawable.contact_update);
        headButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                finish();
                break;
            case R.id.t_head://刷新按鈕
                // The reload is posted 500 ms later, matching the 500 ms rotation, so the request
                // starts when the spin ends.
                headButton.startAnimation(Util.createRotateAnimation(0f, 360f, 500));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadRow();
                    }
                }, 500);
                break;
        }
    }

    /**
     * Sends a SearchRows request to the socket host and port; the reply reaches updateRow through
     * the RowCallback.
     */
    public void reloadRow() {
        // Query text: the two names joined by Separator.section, then rowid1 and the id joined by
        // Separator.keyValue.
        String dataRecord = "ORDERCARA" + Separator.section + "ordera" + Separator.section + "rowid1" + Separator.keyValue + row.getValue("rowid1");
        SocketUtil.requestData(new GetDataInfo(dataRecord, InfoType.SearchRows, PathType.unit, MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(), MyApplication.socketObj, new RowCallback() {
            @Override
            public void onResult(Row row) {
                updateRow(row);
            }
        }));
    }




    /**
     * 刷新后的数据更新
     * @param newRow 新的一行数据
     */
    public void updateRow(Row newRow) {
        // A null reply leaves the row, the table and both fragments unchanged.
        if (newRow != null) {
            //1. 更新Row并保存到表中
            row = newRow;
            table.addRow(row);
            table.save();
            //2. 刷新内容 Fragment
            contentFragment.reloadRow();
            contentFragment.refresh(false);
        } else {
            return;
        }
        //3. 刷新流程 Fragment
        processFragment.refresh();
    }


    /**
     * Centres the cursor in a quarter of the screen width: a 1080 px screen and a 72 px image give
     * (270 - 72) / 2 = 99.
     */
    public void initCursor() {
        cursorView = (ImageView) findViewById(R.id.cursor);
        // 获取游标图片宽度
        Bitmap cursor = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        cursorWidth = cursor.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 算出距离左侧的 初始化偏移量
        cursorOffset = (dm.widthPixels / 4 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset , 0);
        cursorView.setImageMatrix(matrix);
    }

    /**
     * FragmentPageAdapter
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragmentList;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            // The pages are the list built by initFragments, in its order.
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        // 游标移动大小 = 偏移量 * 2 +游标宽度
        private int pageStep = cursorOffset * 2 + cursorWidth;


        @Override
        public void onPageSelected(int position) {
            // The cursor slides from the old page's slot to the new one; with the initCursor
            // example the step is 99 * 2 + 72 = 270, so going from page 0 to 1 moves it from 0 to
            // 270 px, and fill-after keeps it there.
            Animation animation = new TranslateAnimation(currentPage * pageStep, pageStep * position, 0, 0);
            currentPage = position;
            // Checking the matching tab keeps the radio buttons in step when the page is swiped.
            switch (position) {
                case 0:
                    contentTab.setChecked(true);
                    break;

                case 1:
                    processTab.setChecked(true);
                    break;
            }
            animation.setFillAfter(true);
            animation.setDuration(200);
            cursorView.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

    }

    /**
     * 标签的Listener
     */
    public class txListener implements View.OnClickListener {
        /**
         * Page index this tab opens in the pager.
         */
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

//--------------------------------------单条记录的接受数据更新----------------------------------------

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The row is re-read from the table on each broadcast; here only rows the user created
            // are marked read.
            row=table.rowMap.get(rowId);
            if(row.getValue("rowCreatMac").equals(MyApplication.macAddress)){
                // 减红点
                row.setValue("isread","1");
                table.addRow(row);
                table.save();
                BadgeUtil.updateBadge(QuickDetailActivity.this);
            }
            // Both fragments reload after the lookup, with the same calls updateRow makes.
            contentFragment.reloadRow();
            contentFragment.refresh(false);
            processFragment.refresh();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        if(refreshReceiver!=null)unregisterReceiver(refreshReceiver);
    }
}
