/*
 * Groups the rows of the shared "notice" table into three sections and shows one summary item per
 * section, each with a preview, a total and an unread count. A row goes to the URL section if its
 * "URL" field is filled, otherwise to the source section if "source" is filled, otherwise to the
 * notice section. Tapping an item opens the matching detail screen with request code 3344. The
 * grouping and summaries are rebuilt in place by loadRows then buildBeans, followed by an adapter
 * refresh; this happens when that request returns OK or when the notice broadcast arrives. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.example.netvmeet.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.notice.adapter.GongGaoAdapter;
import com.example.netvmeet.notice.bean.GonggaoBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class GonggaoActivity extends BaseActivity {
	private ListView listView;
	private Tbl table;
	private List<Row> urlRows;
	private List<Row> sourceRows;
	private List<Row> noticeRows;
	private List<GonggaoBean> beans;
	private GongGaoAdapter adapter;
	private GonggaoReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggao);
		// The result is set before anything else, so the caller receives RESULT_OK however this
		// screen is closed.
		setResult(RESULT_OK);
		receiver=new GonggaoReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("iHN.chng.com.cn.notice");
		registerReceiver(receiver, filter);
		t_back_text.setText("通知公告");
		listView=(ListView) findViewById(R.id.lv_gonggao);
		table = MyApplication.bizSet.getTable("notice");
		// The table is read from storage only when it holds no rows in memory; otherwise the rows
		// already loaded are used as they are.
		if(table.rows.size()==0){
			table.load();
		}
		loadRows();
		buildBeans();
		adapter=new GongGaoAdapter(this, beans);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order in which buildBeans adds items: 0 is the URL section,
				// 1 the source section and 2 the notice section.
				if(position==0){
					Intent intent=new Intent(GonggaoActivity.this, YaoWenActivity.class);
					intent.putExtra("type", "URL");
					startActivityForResult(intent, 3344);
				}else if(position==1){
					Intent intent=new Intent(GonggaoActivity.this, YaoWenActivity.class);
					intent.putExtra("type", "source");
					startActivityForResult(intent, 3344);
				}else if(position==2){
					Intent intent=new Intent(GonggaoActivity.this, NoticeRecordActivity.class);
					intent.putExtra("type", "tongzhi");
					startActivityForResult(intent, 3344);
				}
			}
		});
	}
	private void loadRows(){
		// All three lists are created together on the first call, and later calls clear them and
		// refill them.
		if(urlRows==null&&noticeRows==null&&sourceRows==null){
			urlRows=new ArrayList<Row>();
			noticeRows=new ArrayList<Row>();
			sourceRows=new ArrayList<Row>();
		}else{
			urlRows.clear();
			noticeRows.clear();
			sourceRows.clear();
		}
		for(Row row:table.rows){
			// The URL field takes precedence, so a row with both "URL" and "source" filled is
			// counted only in the URL section.
			if(!TextUtils.isEmpty(row.getValue("URL"))){
				urlRows.add(row);
			}else{
				if(!TextUtils.isEmpty(row.getValue("source"))){
					sourceRows.add(row);
				}else{
					noticeRows.add(row);
				}
			}
		}
	}
	private void buildBeans(){
		if(beans==null){
			beans=new ArrayList<GonggaoBean>();
		}else{
			beans.clear();
		}
		// The order of these three calls fixes the list positions that onItemClick depends on.
		addSectionBean("集团要闻",R.drawable.xinwen,urlRows);
		addSectionBean("生产简报",R.drawable.notice_inner_gg,sourceRows);
		addNoticeBean();
	}
	private void addNoticeBean(){
		GonggaoBean bean=new GonggaoBean();
		bean.setTitle("通知");
		bean.setUnreadNum(0);
		bean.setTotalNum(noticeRows.size());
		bean.setImageId(R.drawable.notice_inner);
		// The last row in table order supplies the preview topic and date; when the list is empty
		// the item keeps only its title, image and zero counts.
		if(noticeRows.size()>0){
			bean.setContent(noticeRows.get(noticeRows.size()-1).getValue("topic"));
			bean.setDate(noticeRows.get(noticeRows.size()-1).getValue("rowCreatTime"));
			for (int i = 0; i < noticeRows.size(); i++) {
				// The unread count is the number of "members" entries, split on ⊥, that equal this
				// device's macAddress, summed over all rows. For example, "A⊥B⊥A" with macAddress
				// A adds 2.
				String[] members = noticeRows.get(i).getValue("members").split("\u22a5");
				for (String member : members) {
					if (member.equals(MyApplication.macAddress)) {
						bean.setUnreadNum(bean.getUnreadNum()+1);
					}
				}
			}
		}
		beans.add(bean);
	}
	private void addSectionBean(String name,int imgId,List<Row> rows){
		GonggaoBean bean=new GonggaoBean();
		bean.setTitle(name);
		bean.setUnreadNum(0);
		bean.setImageId(imgId);
		bean.setTotalNum(rows.size());
		if(rows.size()>0){
			bean.setContent(rows.get(rows.size()-1).getValue("topic"));
			bean.setDate(rows.get(rows.size()-1).getValue("rowCreatTime"));
			int num=0;
			for(Row row:rows){
				// Only an empty isread value counts as unread; "0" does not. For example, isread
				// values "", "1" and "" give 2.
				if (row.getValue("isread").equals("")) {
					num++;
				}
			}
			bean.setUnreadNum(num);
		}
		beans.add(bean);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, and results that are not OK, leave the summaries unchanged.
		if(requestCode==3344&&resultCode==RESULT_OK){
			loadRows();
			buildBeans();
			adapter.notifyDataSetChanged();
		}
	}
	private class GonggaoReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRows();
			buildBeans();
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
}
