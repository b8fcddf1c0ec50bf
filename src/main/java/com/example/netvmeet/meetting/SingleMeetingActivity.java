/*
 * Shows one schedule entry that arrives as a serialized Row in the "rowStr" extra. It marks the
 * entry read for the caller, fills a list header with the topic, sender, members and description,
 * and fills a footer with the alarm, start and end times. Attachment names go into the list body
 * between the header and footer. onCreate runs initViews, then loadAttachments, then
 * setupListView, because the list needs the header, footer and filled attachment list at binding
 * time. Tapping an attachment opens a PDF-style viewer. Tapping a header or footer row opens a
 * detail screen through onClick.
 */
package com.example.netvmeet.meetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.callback.RowListListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.activity.UserMacsShowActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.notice.SingleNotice;
import com.example.netvmeet.notice.adapter.SingleNoticeAdapter;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个的日程安排
 *
 */
public class SingleMeetingActivity extends BaseActivity {
	//初始化变量
	private ListView listView;
	private View footerView;
	private View headerView;
	/**
	 * Parsed schedule entry; every view and click path reads its fields by key.
	 */
	private Row row;

	private TextView topicView;//主题
	private TextView senderView;//发送人
	private TextView membersView;//参与人
	private TextView descView;//详细描述
	private TextView alarmTimeView;//提醒时间
	private TextView startTimeView;
	private TextView endTimeView;
	/**
	 * Shared by most onClick branches and reassigned on each tap.
	 */
	private Intent intent;
	
	private List<SingleNotice> attachments;//附件
	/**
	 * Equals "mine" when the local device created the entry, which selects how attachment names
	 * and paths are built.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_meeting);
		t_back_text.setText("日程");
		String rowStr = getIntent().getStringExtra("rowStr");
		row = new Row();
		row.rowStr = rowStr;
		// Only entries created by someone else are marked read, and only once. The updated row
		// goes back as RESULT_OK so the caller can store it. If it is the user's own entry or
		// already read, no result is set.
		if(!row.getValue("rowCreatMac").equals(MyApplication.macAddress)){
			if(!row.getValue("isread").equals("1")){
				row.setValue("isread", "1");
				Intent intent = new Intent();
				intent.putExtra("rowStr", row.rowStr);
				setResult(Activity.RESULT_OK,intent);
			}		
		}
		flag = getIntent().getStringExtra("flag");//标志该日程是不是我创建的
		// The creator check wins over any "flag" extra, so an entry created on this device is
		// always treated as "mine".
		if (row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
			flag = "mine";
		}
		attachments = new ArrayList<SingleNotice>(); 

		initViews();//初始化视图
		//初始化附件数据
		attachments = new ArrayList<SingleNotice>();
		loadAttachments();
		setupListView();//绑定适配器
	}

	//加载附件
	private void loadAttachments() {
		
		// An empty "attachment" field leaves the list empty, and only the header and footer show.
		if (TextUtils.isEmpty(row.getValue("attachment")))
			return;
		if (!TextUtils.isEmpty(flag) && flag.equals("mine")) {
			// For the creator, each name separated by Separator.item becomes one entry,
			// in field order.
			String filenames[] = row.getValue("attachment").split(Separator.item);
			for (String filename : filenames) {
				SingleNotice singleNotice = new SingleNotice();
				singleNotice.setNoticeId(0);
				singleNotice.setTitle(filename);
				attachments.add(singleNotice);
			}
		} else {
			// Other users' attachments come from local storage under
			// userDataDir/attach/<rowid1>/doc. Only subdirectories there become entries, so plain
			// files are skipped. File.list returns null when the folder is missing or unreadable,
			// which also leaves the list empty.
			String pdfDirPath = MyApplication.userDataDir + "attach/"
					+ row.getValue("rowid1") + "/doc";
			File pdfDir = new File(pdfDirPath);
			String[] names = pdfDir.list();
			if(names==null){
			return;
			}
			for (String filename : names) {
				File file1 = new File(MyApplication.userDataDir+
						"attach/" + row.getValue("rowid1") + "/doc/" + filename);
				if (file1.isDirectory()) {
					SingleNotice singleNotice = new SingleNotice();
					singleNotice.setNoticeId(0);
					singleNotice.setTitle(filename);
					attachments.add(singleNotice);

				}
			}
		}
	}

	//绑定适配器
	private void setupListView() {
		// 获取ListView对象
		listView = (ListView) findViewById(R.id.listview_singlemeet);
		// The header takes list position 0, so attachment i sits at position i + 1. The footer
		// sits at attachments.size() + 1.
		listView.setAdapter(new SingleNoticeAdapter(this, attachments));
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (attachments==null) {
				return;
			}
			if (attachments.size()==0) {
				return;
			}
				// 列表有头部视图，附件下标需减一；点击头部或底部时忽略
				if (position - 1 < 0 || position - 1 >= attachments.size()) {
					return;
				}
				// Every entry built in loadAttachments has id 0, so each valid tap opens the
				// viewer.
				if (attachments.get(position - 1).getNoticeId() == 0) {
					Intent intent = new Intent(SingleMeetingActivity.this,
							ScrawlActivityPerPage2.class);
					intent.putExtra("InfoType", "vpdf");
					intent.putExtra("flag", "VpdfActivity");
					if (row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
						flag = "mine";
						
					}
					if (!TextUtils.isEmpty(flag)
							&& flag.equals("mine")) {
						// The creator's path re-splits the "attachment" field with the same index.
						// This matches because the "mine" list was built from that same split in
						// the same order.
						intent.putExtra("path", "doc/"
								+ row.getValue("attachment").split(Separator.item)[position - 1]);
					} else {
						// Other users' path points to the subfolder name found under
						// attach/<rowid1>/doc.
						intent.putExtra("path", "attach/"
								+ row.getValue("rowid1") + "/doc/" + attachments.get(position - 1).getTitle());

					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Inflates the header and footer, fills them from the row, and routes seven detail rows to
	 * onClick. The header holds topic, sender, members and description. The footer holds alarm,
	 * start and end times.
	 */
	private void initViews() {
		
		//初始化布局文件
		footerView = getLayoutInflater().inflate(
				R.layout.listview_singlemeeting_foot, null);
		headerView = getLayoutInflater().inflate(
				R.layout.listview_singlemeeting_head, null);
		topicView = (TextView) headerView.findViewById(R.id.tv_topic);
		senderView = (TextView) headerView.findViewById(R.id.tv_senduser);
		membersView = (TextView) headerView.findViewById(R.id.tv_joinuser);
		descView = (TextView) headerView.findViewById(R.id.tv_noticemsg);
		alarmTimeView = (TextView) footerView.findViewById(R.id.tv_time);
		startTimeView = (TextView) footerView.findViewById(R.id.tv_startTime);
		endTimeView = (TextView) footerView.findViewById(R.id.tv_endTime);
		topicView.setText(row.getValue("topic"));
		alarmTimeView.setText(row.getValue("alarmTime"));
		startTimeView.setText(row.getValue("startTime"));
		endTimeView.setText(row.getValue("EndTime"));
		final String creatorMac = row.getValue("rowCreatMac");
		showUserNames(senderView, creatorMac);
		String desc = row.getValue("desc");
		// An empty description shows a placeholder instead of a blank line.
		if (desc.equals("")) {
			descView.setText("[暂无描述]");
		} else {
			descView.setText(desc);
		}
		final String members= row.getValue("members");
		showUserNames(membersView, members);
		RelativeLayout topic_RelativeLayout = (RelativeLayout) headerView.findViewById(R.id.relative_1);
		RelativeLayout sender_RelativeLayout = (RelativeLayout) headerView.findViewById(R.id.relative_2);
		RelativeLayout member_RelativeLayout = (RelativeLayout) headerView.findViewById(R.id.relative_3);
		RelativeLayout des_RelativeLayout = (RelativeLayout) headerView.findViewById(R.id.relative_4);
		RelativeLayout alarm_RelativeLayout = (RelativeLayout) footerView.findViewById(R.id.relative_5);
		RelativeLayout starttime_relativeLayout = (RelativeLayout) footerView.findViewById(R.id.relative_startTime);
		RelativeLayout endtime_relativeLayout = (RelativeLayout) footerView.findViewById(R.id.relative_endTime);
		// The activity is the listener for all seven rows, and onClick dispatches by view id.
		topic_RelativeLayout.setOnClickListener(this);
		sender_RelativeLayout.setOnClickListener(this);
		member_RelativeLayout.setOnClickListener(this);
		des_RelativeLayout.setOnClickListener(this);
		alarm_RelativeLayout.setOnClickListener(this);
		starttime_relativeLayout.setOnClickListener(this);
		endtime_relativeLayout.setOnClickListener(this);	
	}
	
	//按mac显示用户名
	private void showUserNames(final TextView textView,final String userMacs) {
		// An empty MAC list clears the text and skips the lookup.
		if (TextUtils.isEmpty(userMacs)) {
			textView.setText("");	
			return;
		}
		// The rows passed to the callback are not read. Names are resolved from the MAC string
		// itself, and each unresolved MAC gets the app's unknown-name string.
		DataTool.getRowsByMacs(userMacs, true,
			new RowListListener() {
			@Override
			public void onRows(ArrayList<Row> rows) {
					textView.setText(DataTool
							.getNamesFromMacs(userMacs,getString(R.string.myApp_unknown_name)));	
			}
		});
	}
	@Override
	public void onClick(View v){
		// BaseActivity gets the click first, then this switch handles the rows registered in
		// initViews.
		super.onClick(v);
		switch(v.getId()){
			case R.id.relative_1:
				//点击主题按钮
				intent = new Intent(SingleMeetingActivity.this,MsgTextActivity.class);
				intent.putExtra("msg", topicView.getText());
				startActivity(intent);
				break;
			case R.id.relative_2:
				//点击发起人按钮
				if (senderView.getText().equals("")) {
					return;
				}
				// Looks up the creator's user row by normalized MAC. Inside the callback, `row` is
				// that user row, not the schedule entry. A null result opens nothing.
				DataTool.loadRowCached(DataTool.normalizeMac(row.getValue("rowCreatMac")),true,new RowCallback() {
					@Override
					public void onRowResult(Row row) {
						if (row==null) {
						return;
					}
					 Intent intent = new Intent(SingleMeetingActivity.this,XiangXiActivity.class);
					 intent.putExtra("rowStr", row.rowStr);
					 startActivity(intent);
					}
				});
				
				break;
			case R.id.relative_3:
				//点击参与人按钮
				intent = new Intent(SingleMeetingActivity.this,UserMacsShowActivity.class);
				// Sends the raw members MAC string so the next screen can list each participant.
				intent.putExtra("macs",row.getValue("members"));
				intent.putExtra("back_text","参与人");
				startActivity(intent);
				break;
			case R.id.relative_4:
				//点击描述按钮
				intent = new Intent(SingleMeetingActivity.this,MsgTextActivity.class);
				intent.putExtra("msg", descView.getText());
				startActivity(intent);
				break;
			case R.id.relative_5:
				//点击提醒时间按钮
				intent = new Intent(SingleMeetingActivity.this,MsgTextActivity.class);
				intent.putExtra("msg", alarmTimeView.getText());
				startActivity(intent);
				break;
			case R.id.relative_endTime:
				// The end and start time rows each open the same text viewer as the topic row,
				// showing the displayed time.
				intent = new Intent(SingleMeetingActivity.this,MsgTextActivity.class);
				intent.putExtra("msg", endTimeView.getText());
				startActivity(intent);
				break;
			case R.id.relative_startTime:
				intent = new Intent(SingleMeetingActivity.this,MsgTextActivity.class);
				intent.putExtra("msg", startTimeView.getText());
				startActivity(intent);
				break;
		}
	}
}
