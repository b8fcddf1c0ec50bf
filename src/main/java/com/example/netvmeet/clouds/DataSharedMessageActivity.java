/*
 * Shows one entry of the "docshared" table, found by the "rowid1" extra: the document name, the
 * sharing time, and the names of the sender and the recipients. The first time an unread entry is
 * opened, it is marked read and saved, RESULT_OK is set and the app badge is updated. Each detail
 * row can be tapped: the name and the time open as full text, the sender opens that contact's
 * details, and the recipients open a list of users.
 */
package com.example.netvmeet.clouds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.activity.UserMacsShowActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.callback.RowListListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class DataSharedMessageActivity extends BaseActivity {


    private TextView titleView;
    private TextView nameView;
    private TextView senderView;
    private TextView receiversView;
    private TextView timeView;
    private Row sharedRow;
    private Tbl sharedTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_shared_message);
        t_back_text.setText("分享信息");
        
        sharedTable = MyApplication.docSet.getTable("docshared");
        // The table is loaded from storage only when it has no rows in memory.
        if(sharedTable.rows.size()==0){
            sharedTable.load();
        }
	String rowId = getIntent().getStringExtra("rowid1");
	// rowid1 is the document URI that DataActivity's fillSharedRow stores as the row's key.
	if(!TextUtils.isEmpty(rowId)){
	    sharedRow = sharedTable.rowMap.get(rowId);
	    // An empty isread marks the entry as unread. RESULT_OK is set only when this call changes
	    // that, so the calling screen is told only about a real change.
	    if(TextUtils.isEmpty(sharedRow.getValue("isread"))){//此处->未读设置已读
		   sharedRow.setValue("isread", "1");
		   sharedTable.save();
		   setResult(Activity.RESULT_OK);
		   BadgeUtil.updateBadge(this);
	    }
	}
	initViews();
    }

    private void initViews() {
	// views
	titleView = (TextView) findViewById(R.id.tv_filename1);
	nameView = (TextView) findViewById(R.id.tv_filename2);
	senderView = (TextView) findViewById(R.id.tv_senduser);
	receiversView = (TextView) findViewById(R.id.tv_joinuser);
	timeView = (TextView)findViewById(R.id.tv_time);
	// 设置
	titleView.setText("资料名称");
	nameView.setText(sharedRow.getValue("name"));
	timeView.setText(sharedRow.getValue("sharedTime"));
	
	// macFrom holds a single MAC, while macsTo holds a Separator.item-joined list. Both go through
	// the same name lookup.
	showUserName(sharedRow.getValue("macFrom"),senderView);
	
	showUserName(sharedRow.getValue("macsTo"),receiversView);
	
	// 设置监听器
        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.relative_1);
        RelativeLayout senderLayout = (RelativeLayout) findViewById(R.id.relative_2);
        RelativeLayout receiverLayout = (RelativeLayout) findViewById(R.id.relative_3);
        RelativeLayout timeLayout = (RelativeLayout) findViewById(R.id.relative_4);

        nameLayout.setOnClickListener(this);
        senderLayout.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);

    }
    
    /**
     * An empty MAC string gives empty text, which makes the tap handlers below ignore that row.
     * Otherwise the text is set in the callback, after getRowsByMacs has run, and is built from
     * the MAC string rather than from the returned rows.
     */
    private void showUserName(final String macs, final TextView textView){
	if(TextUtils.isEmpty(macs)){
	    textView.setText("");
	    return;
	}
	 DataTool.getRowsByMacs(macs, true, new RowListListener() {
	     @Override
	     public void onRows(ArrayList<Row> rows) {
		textView.setText(DataTool.getNamesFromMacs(macs, getString(R.string.myApp_unknown_name)));
	     }
	});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {

        case R.id.relative_1://资料名称
            if (TextUtils.isEmpty(nameView.getText())) {
                return;
            }
            intent = new Intent(DataSharedMessageActivity.this, MsgTextActivity.class);
            intent.putExtra("msg", nameView.getText());
            startActivity(intent);
            
            break;
        case R.id.relative_2://分享人
            // showUserName leaves exactly "" when there is no sender MAC, so this check matches
            // the isEmpty checks used for the other rows.
            if (senderView.getText().equals("")){
        	return;
            }
            // The sender's row is looked up by the normalized macFrom value; a null result leaves
            // the tap without effect.
            DataTool.loadRowCached(
                    DataTool.normalizeMac(sharedRow.getValue("macFrom")), true,
                    new RowCallback() {

                        @Override
                        public void onRowResult(Row row) {
                            if (row == null) {
                                return;
                            }
                            Intent intent = new Intent(
                                    DataSharedMessageActivity.this,
                                    XiangXiActivity.class);
                            intent.putExtra("rowStr", row.rowStr);
                            startActivity(intent);
                        }
                    });
            break;
        case R.id.relative_3://被分享人
            if (TextUtils.isEmpty(receiversView.getText())) {
                return;
            }
            intent = new Intent(this, UserMacsShowActivity.class);
            // Passes the raw Separator.item-joined MACs, not the displayed names.
            intent.putExtra("macs", sharedRow.getValue("macsTo"));
            intent.putExtra("back_text", "被分享人");
            startActivity(intent);
            break;
        case R.id.relative_4://时间
            // Empty time text means the row has no sharedTime, so there is nothing to open.
            if (TextUtils.isEmpty(timeView.getText())) {
                return;
            }
            intent = new Intent(this, MsgTextActivity.class);
            intent.putExtra("msg", timeView.getText());
            startActivity(intent);
            break;

        }
    }

}
