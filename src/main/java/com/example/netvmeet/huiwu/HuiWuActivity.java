/*
 * Shows one meeting passed in as a row string and lets the user open its participants or its
 * attachments. onCreate binds views, loads the meeting table, fills the header from the row,
 * builds the two-entry list and registers a broadcast receiver. markRead sets the row's read flag,
 * saves the row into the table, sets RESULT_OK and updates the badge. It runs on opening with flag
 * 888, on a matching broadcast, and when the materials screen returns RESULT_OK. The receiver is
 * unregistered in onDestroy.
 */
package com.example.netvmeet.huiwu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.UserMacsShowActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.meetting.DataNoTreeActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.util.ViewDataCreateUtil;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 会议
 */
public class HuiWuActivity extends BaseActivity {

    private ListView listView;
    private IconStrListAdapter adapter;
    private ArrayList<IconStrBean> items;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MeetingReceiver receiver;
    private TextView nameTv;//会议名称
    private TextView startTimeTv;//开始时间
    private TextView finishTimeTv;//结束时间
    private TextView addressTv;//地点
    private TextView createrTv;//发起人
    /**
     * Replaced by a matching broadcast or a returned row string, and read again by later clicks.
     */
    private Row meetingRow;
    private RelativeLayout creatorLayout;//发起人
    private Tbl meetingTbl;
    /**
     * Only the value 888 marks the meeting read on opening.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huiwu_list);
        initViews();
        // The table is loaded before bindMeeting because markRead saves into it.
        loadMeetingTbl();
        bindMeeting();
        // Items must exist before initAdapter hands them to the adapter.
        buildItems();
        registerMeetingReceiver();
        initAdapter();
        setItemClick();
    }

    private void loadMeetingTbl() {
        meetingTbl = MyApplication.meetingSet.getTable("meetinglistnew");
        // Reads from storage only when the in-memory table is empty.
        if (meetingTbl.rows.size() == 0) {
            meetingTbl.load();
        }
    }

    private void registerMeetingReceiver() {
        receiver = new MeetingReceiver();
        IntentFilter in = new IntentFilter();
        in.addAction("iHN.chng.com.cn.huiwu");
        // From API 33 the export flag is passed, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, in, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, in);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null if onCreate never reached registration.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 绑定数据
     */
    private void bindMeeting() {
        String perMeetStr = getIntent().getStringExtra("perMeetStr");
        // flag defaults to 0 when the extra is absent, so the meeting is marked read on opening
        // only when the caller passes 888.
        flag = getIntent().getIntExtra("flag", 0);
        meetingRow = new Row(perMeetStr);
        if (flag == 888 && !meetingRow.getValue("isread").equals("1")) {
            markRead();
        }
        nameTv.setText(meetingRow.getValue("name"));//名称
        // If any of start time, finish time, place or creator is empty, all four fields are
        // blanked rather than showing some of them.
        if (TextUtils.isEmpty(meetingRow.getValue("startTime")) ||
                TextUtils.isEmpty(meetingRow.getValue("finishTime")) ||
                TextUtils.isEmpty(meetingRow.getValue("chdd")) || TextUtils.isEmpty(meetingRow.getValue("creater"))) {
            startTimeTv.setText("");//会议开始时间
            finishTimeTv.setText("");//结束时间
            addressTv.setText("");//地址
            createrTv.setText("");//发起人
        } else {
            // Keeps the first 16 characters of each time, so a non-empty value shorter than 16
            // characters would throw StringIndexOutOfBoundsException.
            String startTime = meetingRow.getValue("startTime").substring(0, 16);
            startTimeTv.setText(startTime);//会议开始时间
            String finishTime = meetingRow.getValue("finishTime").substring(0, 16);
            finishTimeTv.setText(finishTime);//结束时间
            addressTv.setText(meetingRow.getValue("chdd"));//地址
            // The creator is stored as MAC values and shown as names, with "未知姓名" as the fallback
            // text.
            String names = DataTool.getNamesFromMacs(meetingRow.getValue("creater"), "未知姓名");
            createrTv.setText(names);//发起人
        }

        //发起人
        creatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(meetingRow.getValue("creater"))) {
                    // The creator value is normalized before the cached row lookup, and a null
                    // result opens nothing.
                    DataTool.loadRowCached(DataTool.normalizeMac(meetingRow.getValue("creater")), true, new RowCallback() {
                        @Override
                        public void onRowResult(Row row) {
                            if (row == null) {
                                return;
                            }

                            Intent intent = new Intent(HuiWuActivity.this, XiangXiActivity.class);
                            intent.putExtra("rowStr", row.rowStr);
                            startActivity(intent);
                        }
                    });
                }
            }
        });

    }

    private void markRead() {
        // The change is written into the table and saved, and the caller learns of it through
        // RESULT_OK.
        meetingRow.setValue("isread", "1");
        meetingTbl.addRow(meetingRow);
        meetingTbl.save();

        // setResult only records the result, which is delivered when this activity finishes.
        setResult(RESULT_OK, new Intent());
        BadgeUtil.updateBadge(HuiWuActivity.this);
    }

    /**
     * listView  点击
     */
    private void setItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String rowid1 = meetingRow.getValue("rowid1");
                // Positions follow the order set in buildItems: 0 is participants and 1 is meeting
                // materials.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(HuiWuActivity.this, UserMacsShowActivity.class);
                        intent.putExtra("macs", meetingRow.getValue("members"));
                        intent.putExtra("back_text", "参会人员");
                        startActivity(intent);
                        break;
                    case 1:
                        // Search key for the materials screen, made of the set name, the table
                        // name and rowid1, joined with the Separator constants.
                        String notifyFlag = "MEETINGSET" + Separator.section + "meetinglist"
                                + Separator.section + "rowid1" + Separator.keyValue + rowid1;
                        // With no attachment a confirm dialog is shown. Its first listener
                        // dismisses it and the second does nothing.
                        if (TextUtils.isEmpty(meetingRow.getValue("attachment"))) {
                            DialogUtil.getInstance().showConfirmDialog(HuiWuActivity.this, "此会议没有相关附件", "确定",
                                    null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                        } else {
                            Intent materialsIntent = new Intent(HuiWuActivity.this, DataNoTreeActivity.class);
                            materialsIntent.putExtra("back_text", "会议资料");
                            materialsIntent.putExtra("fileNames", meetingRow.getValue("attachment"));
                            // Attachments are looked up under a folder named by the meeting's
                            // rowid1.
                            materialsIntent.putExtra("fileParantPath", "Data/rows/MEETINGSET/attach/" + rowid1);
                            materialsIntent.putExtra("pathType", PathType.pub.value());
                            materialsIntent.putExtra("searchContent", notifyFlag);
                            materialsIntent.putExtra("flag", "meeting");
                            materialsIntent.putExtra("rowid1", rowid1);
                            // Request code 397 is matched in onActivityResult.
                            startActivityForResult(materialsIntent, 397);
                        }
                        break;
                }

            }
        });
    }

    /**
     * 初始化 adapter
     */
    private void initAdapter() {
        adapter = new IconStrListAdapter(this, items);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化数据
     */
    private void buildItems() {
        //参会人员
        int[] itemImgsInt = new int[]{R.drawable.huiwu_per, R.drawable.huiwu_p};
        String[] itemStrsString = new String[]{getString(R.string.HuiWu_Participants), getString(R.string.HuiWu_MeetingInformation)};
        // ids 0 and 1 match the positions handled in setItemClick.
        int[] ids = new int[]{0, 1};
        items = ViewDataCreateUtil.createIconStrList(itemImgsInt, itemStrsString, ids);
    }

    private void initViews() {
        t_back_text.setText("会务详情");
        nameTv = (TextView) findViewById(R.id.tv_name);
        startTimeTv = (TextView) findViewById(R.id.tv_starttime);
        finishTimeTv = (TextView) findViewById(R.id.tv_finishtime);
        addressTv = (TextView) findViewById(R.id.tv_address);
        createrTv = (TextView) findViewById(R.id.tv_creater);
        listView = (ListView) findViewById(R.id.apply_analyze_list);
        creatorLayout = (RelativeLayout) findViewById(R.id.relative_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // data must carry a "rowStr" extra, and the returned row replaces meetingRow before it is
        // marked read.
        if (requestCode == 397) {
            String content = data.getStringExtra("rowStr");
            meetingRow = new Row(content);
            markRead();
        }

    }

    /**
     * 会议通知
     */
    private class MeetingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the action registered in registerMeetingReceiver is handled, and a missing
            // "huiwu" extra ends the call.
            if ("iHN.chng.com.cn.huiwu".equals(intent.getAction())) {
                String rowStr = intent.getStringExtra("huiwu");
                if (rowStr == null) {
                    return;
                }

                Row row = new Row(rowStr);
                // Only a row with the same rowid1 replaces the current one. The header text views
                // are not refreshed here.
                if (row.getValue("rowid1").equals(meetingRow.getValue("rowid1"))) {
                    meetingRow = row;
                    markRead();
                }
            }
        }

    }
}
