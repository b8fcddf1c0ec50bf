/*
 * Shows a meeting passed in as a row string in read-only form: header fields plus a two-entry list
 * for participants and attachments. Unlike HuiWuActivity, it uses the "meetinglist" table,
 * registers no receiver, never marks the meeting read and starts the materials screen without
 * waiting for a result. onCreate binds views before bindMeeting fills them, and buildItems runs
 * before initAdapter so the adapter receives the items.
 */
package com.example.netvmeet.huiwu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.UserMacsShowActivity;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.meetting.DataNoTreeActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.util.ViewDataCreateUtil;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class HuiWuActivityHistory extends BaseActivity {
    private ListView listView;
    private IconStrListAdapter adapter;
    private ArrayList<IconStrBean> items;
    private TextView nameTv;//会议名称
    private TextView startTimeTv;//开始时间
    private TextView finishTimeTv;//结束时间
    private TextView addressTv;//地点
    private Row meetingRow;
    private Tbl meetingTbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huiwu_list);
        initViews();
        loadMeetingTbl();
        bindMeeting();
        buildItems();
        initAdapter();
        setItemClick();
    }

    private void loadMeetingTbl() {
        // Reads from storage only when the in-memory table is empty.
        meetingTbl = MyApplication.meetingSet.getTable("meetinglist");
        if (meetingTbl.rows.size() == 0) {
            meetingTbl.load();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 绑定数据
     */
    private void bindMeeting() {
        String huiWuRow = getIntent().getStringExtra("perMeetStr");
        // The row is parsed from the "perMeetStr" extra.
        meetingRow = new Row(huiWuRow);

        nameTv.setText(meetingRow.getValue("name"));//名称
        // An empty start time, finish time or place blanks all three fields, and this screen shows
        // no creator.
        if (TextUtils.isEmpty(meetingRow.getValue("startTime")) ||
                TextUtils.isEmpty(meetingRow.getValue("finishTime")) ||
                TextUtils.isEmpty(meetingRow.getValue("chdd"))) {
            startTimeTv.setText("");//会议开始时间
            finishTimeTv.setText("");//结束时间
            addressTv.setText("");//地址
        } else {
            // Keeps the first 16 characters of each time, so a non-empty value shorter than that
            // would throw StringIndexOutOfBoundsException.
            String startTime = meetingRow.getValue("startTime").substring(0, 16);
            startTimeTv.setText(startTime);//会议开始时间
            String finishTime = meetingRow.getValue("finishTime").substring(0, 16);
            finishTimeTv.setText(finishTime);//结束时间
            addressTv.setText(meetingRow.getValue("chdd"));//地址
        }
    }

    /**
     * listView  点击
     */
    private void setItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String rowid1 = meetingRow.getValue("rowid1");
                // Positions follow buildItems: 0 is participants and 1 is meeting materials.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(HuiWuActivityHistory.this, UserMacsShowActivity.class);
                        intent.putExtra("macs", meetingRow.getValue("members"));
                        intent.putExtra("back_text", "参会人员");
                        startActivity(intent);
                        break;
                    case 1:
                        // With no attachment a confirm dialog is shown. The first listener
                        // dismisses it and the second does nothing.
                        if (TextUtils.isEmpty(meetingRow.getValue("attachment"))) {
                            DialogUtil.getInstance().showConfirmDialog(HuiWuActivityHistory.this, "此会议没有相关附件", "确定",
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
                            // The search key is built only when attachments exist; its parts are
                            // joined with Separator.section and KEY_VALUE.
                            String notifyFlag = "MEETINGSET" + Separator.section + "meetinglist"
                                    + Separator.section + "rowid1" + Separator.keyValue + rowid1;
                            Intent materialsIntent = new Intent(HuiWuActivityHistory.this, DataNoTreeActivity.class);
                            materialsIntent.putExtra("back_text", "会议资料");
                            materialsIntent.putExtra("fileNames", meetingRow.getValue("attachment"));
                            // Attachments are looked up under a folder named by the meeting's
                            // rowid1.
                            materialsIntent.putExtra("fileParantPath", "Data/rows/MEETINGSET/attach/" + rowid1);
                            materialsIntent.putExtra("pathType", PathType.pub.value());
                            materialsIntent.putExtra("searchContent", notifyFlag);
                            materialsIntent.putExtra("flag", "meeting");
                            materialsIntent.putExtra("rowid1", rowid1);
                            // Started without a request code, so nothing returned from the
                            // materials screen is handled here.
                            startActivity(materialsIntent);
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
        // ids 0 and 1 line up with the positions handled in setItemClick.
        int[] ids = new int[]{0, 1};
        items = ViewDataCreateUtil.createIconStrList(itemImgsInt, itemStrsString, ids);
    }


    private void initViews() {
        t_back_text.setText("会务详情");
        nameTv = (TextView) findViewById(R.id.tv_name);
        startTimeTv = (TextView) findViewById(R.id.tv_starttime);
        finishTimeTv = (TextView) findViewById(R.id.tv_finishtime);
        addressTv = (TextView) findViewById(R.id.tv_address);
        listView = (ListView) findViewById(R.id.apply_analyze_list);
    }

}
