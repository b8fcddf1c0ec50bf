package com.example.netvmeet.adpter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.DaiBanActivity;
import com.example.netvmeet.car.activity.CarActivity;
import com.example.netvmeet.clouds.DataSharedActivity;
import com.example.netvmeet.hr.HRActivity;
import com.example.netvmeet.huiwu.HuiWuListActivity;
import com.example.netvmeet.material.MaterialManagmentActivity;
import com.example.netvmeet.meetingcalendar.MeetCalendarActivity;
import com.example.netvmeet.notice.NoticeListActivity;
import com.example.netvmeet.oversea.MapActivity;
import com.example.netvmeet.pingjia.PJListActivity;
import com.example.netvmeet.quickapplication.activity.QuickActivity;
import com.example.netvmeet.tbl.activity.AppAnalyzeActivity;
import com.example.netvmeet.tianbao.TianBaoMainActivity;
import com.example.netvmeet.util.ApplyFragUtil;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;

public class AppFragentAdapter extends BaseAdapter {
	private Activity activity;
	private Fragment fragment;
	private ArrayList<Row> rows;
	private String titleKey;
	private int position = 0;
	private Tbl table;
	private HashMap<String,Row> rowsByName;
	private final GestureDetector gestureDetector;
	private final MenuGestureListener gestureListener;
	private String TAG = "AppFragentAdapter";

	public AppFragentAdapter(Activity activity,Fragment fragment,ArrayList<Row> rows,String titleKey,Tbl table) {
		this.activity = activity;
		this.titleKey = titleKey;
		this.fragment = fragment;
		this.rows = rows;
		this.table = table;
		rowsByName = new HashMap<String, Row>();
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			if(row.getValue("visible").equals("1") && (row.getValue("cn").equals("我的工作")
					|| row.getValue("cn").equals("通知公告") || row.getValue("cn").equals("快速申请")
					|| row.getValue("cn").equals("用车申请") || row.getValue("cn").equals("会务")
					|| row.getValue("cn").equals("资料") || row.getValue("cn").equals("评价")
					|| row.getValue("cn").equals("日程"))){
				rowsByName.put(row.getValue("cn"), row);
				updateReadCount(row.getValue("cn"));
				row.setValue("read", updateReadCount(row.getValue("cn")));

			}
		}
		table.save();
		if (rows.size() % 3 != 0) {
			addPlaceholders(3 - (rows.size() % 3));
		}
		gestureListener = new MenuGestureListener();
		gestureDetector = new GestureDetector(activity, gestureListener);
	}
	
	public void refreshItem(String name){
		updateReadCount(name);
		notifyDataSetChanged();
	}

	public String updateReadCount(String name) {
		String count = "";
		Row row = table.rowMap.get(name);
		if (name.equals("我的工作")) {
			count = count + ApplyFragUtil.getMyWorkCount();
			row.setValue("read", ApplyFragUtil.getMyWorkCount() + "");
		} else if (name.equals("快速申请")) {
			count = count + ApplyFragUtil.getQuickApplyCount();
			row.setValue("read", ApplyFragUtil.getQuickApplyCount() + "");
		} else if (name.equals("用车申请")) {
			count = count + ApplyFragUtil.getCarApplyCount();
			row.setValue("read", ApplyFragUtil.getCarApplyCount() + "");
		} else if (name.equals("通知公告")) {
			count = count + ApplyFragUtil.getNoticeCount();
			row.setValue("read", ApplyFragUtil.getNoticeCount() + "");
		} else if (name.equals("会务")) {
			count = count + ApplyFragUtil.getMeetingCount();
			row.setValue("read", ApplyFragUtil.getMeetingCount() + "");
		} else if (name.equals("资料")) {
			count = count + ApplyFragUtil.getDocumentCount();
			row.setValue("read", ApplyFragUtil.getDocumentCount() + "");
		} else if (name.equals("评价")) {
			count = count + ApplyFragUtil.getEvaluationCount();
			row.setValue("read", ApplyFragUtil.getEvaluationCount() + "");
		} else if (name.equals("日程")) {
			count = count + ApplyFragUtil.getScheduleCount();
			row.setValue("read", ApplyFragUtil.getScheduleCount() + "");
		}
		table.addRow(row);
		table.save();
		if(rowsByName.get(name)!=null){
			rowsByName.get(name).setValue("read",count);	
		}
		return count;
	}

	private void addPlaceholders(int removedCount) {
		for (int i = 0; i < removedCount; i++) {
			rows.add(null);
		}
	}

	@Override
	public int getCount() {
		if (rows == null)
			return 0;
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder h = null;

		if (convertView == null) {
			h = new GridItemHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_find_app_grid_item, null);
			h.icon = (ImageView) convertView.findViewById(R.id.grid_item_image);
			h.title = (TextView) convertView.findViewById(R.id.grid_item_tv);
			h.badge = (TextView) convertView.findViewById(R.id.grid_item_redCount);
			convertView.setTag(h);
		} else {
			h = (GridItemHolder) convertView.getTag();
		}

		final Row row = rows.get(position);
		if (row != null) {
			h.icon.setImageResource(Integer.parseInt(row.getValue("src")));
			h.title.setText(row.getValue(titleKey));
			
			h.badge.setVisibility(View.GONE);
			String readCount = row.getValue("read");
			if(!TextUtils.isEmpty(readCount) && !readCount.equals("0")){
				String rc = readCount;
				if(readCount.length() > 2){
					rc = "...";
				}
				h.badge.setText(""+rc);
				h.badge.setVisibility(View.VISIBLE);
			}
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureListener.setTarget(row.getValue("cn"));
					gestureDetector.onTouchEvent(event);
					return true;
				}

			});

		}
		return convertView;

	}

	private class GridItemHolder {
		ImageView icon;
		TextView title;
		TextView badge;

	}

	private class MenuGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		private String target;

		public void setTarget(String target) {
			this.target = target;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			launchTarget();
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			launchTarget();
			return false;
		}

		private void launchTarget() {

			if (target.equals("我的工作")) {
				Intent intent = new Intent(activity, DaiBanActivity.class);
				fragment.startActivityForResult(intent,
						1116);
			} else if (target.equals("经营分析")) {
				Intent intent = new Intent(activity, AppAnalyzeActivity.class);
				activity.startActivity(intent);
			} else if (target.equals("通知公告")) {
				Intent intent = new Intent(activity, NoticeListActivity.class);
				fragment.startActivityForResult(intent,
						1216);
			} else if (target.equals("会务")) {
				Intent intent = new Intent(activity,
						com.example.netvmeet.huiwu.HuiWuListActivity.class);
				fragment.startActivityForResult(intent,
						1217);
			} else if (target.equals("资料")) {
				Intent intent = new Intent(activity,
						com.example.netvmeet.clouds.DataSharedActivity.class);
				fragment.startActivityForResult(intent,
						1218);
			} else if (target.equals("外卖")) {
				Intent intent = new Intent(activity,
						MaterialManagmentActivity.class);
				intent.putExtra("material", "goods");
				intent.putExtra("backtext", "外卖");
				activity.startActivity(intent);
			} else if (target.equals("食堂")) {
				Intent intent = new Intent(activity,
						MaterialManagmentActivity.class);
				intent.putExtra("material", "food");
				intent.putExtra("backtext", "食堂");
				activity.startActivity(intent);
			} else if (target.equals("用车申请")) {
				Intent intent = new Intent(activity,
						com.example.netvmeet.car.activity.CarActivity.class);
				fragment.startActivityForResult(intent,
						1126);
			} else if (target.equals("快速申请")) {
				Intent intent = new Intent(
						activity,
						com.example.netvmeet.quickapplication.activity.QuickActivity.class);
				fragment.startActivityForResult(intent,
						1127);
			}else if (target.equals("日程")) {
				Intent intent = new Intent(
						activity,MeetCalendarActivity.class);
				fragment.startActivityForResult(intent,
						1220);
			}else if (target.equals("评价")) {
				Intent intent = new Intent(
						activity,
						PJListActivity.class);
				fragment.startActivityForResult(intent,
						1219);
			}else if (target.equals("人资")) {
						
						Intent intent = new Intent(activity,HRActivity.class);
					
						activity.startActivity(intent);
			}else if (target.equals("填报")) {
				Intent intent = new Intent(activity,TianBaoMainActivity.class);
				activity.startActivity(intent);
			}else if (target.equals("境外安全")) {
				Intent intent = new Intent(activity,MapActivity.class);
				activity.startActivity(intent);
			}

		}

	}
}
