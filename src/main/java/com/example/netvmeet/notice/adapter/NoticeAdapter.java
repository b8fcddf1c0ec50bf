/*
 * Binds rows of the "notice" table to the shared list item layout. It works out each row's icon
 * and unread badge from its fields and adds a click that opens a detail screen. Detail screens are
 * started with startActivityForResult on the hosting activity, so that activity's onActivityResult
 * must handle request codes 1313 and 1212. The rows list belongs to the caller and is read on each
 * bind.
 */
package com.example.netvmeet.notice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.notice.SingleGongGaoActivity;
import com.example.netvmeet.notice.SingleNoticeActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * Rows of the shared "notice" table. Announcements (URL) open the web page and return the read
 * row (1313); notices open the notice screen (1212). A notice is unread while one of its members
 * entries holds this device's mac without a "_" result.
 */
public class NoticeAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Row> rows;
	// "gonggao", "tongzhi" or null (all rows)
	private String noticeType;

	/**
	 * With a null type, the tap target depends only on whether the row has a URL.
	 */
	public NoticeAdapter(Activity activity, ArrayList<Row> rows) {
		this(activity, rows, null);
	}

	public NoticeAdapter(Activity activity, ArrayList<Row> rows, String noticeType) {
		this.activity = activity;
		this.rows = rows;
		this.noticeType = noticeType;
	}

	@Override
	public int getCount() {
		return (rows == null) ? 0 : rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_yaowen_lv_item, null);
		}
		final Row row = rows.get(position);
		// Worked out once per bind and captured by the click listener below, so a tap uses the
		// same answer as the icon.
		final boolean hasUrl = !TextUtils.isEmpty(row.getValue("URL"));
		((TextView) convertView.findViewById(R.id.fragmment_message_head_item_title)).setText(row.getValue("topic"));
		((TextView) convertView.findViewById(R.id.fragmment_message_head_item_content)).setText(row.getValue("desc"));
		((TextView) convertView.findViewById(R.id.fragmment_message_head_item_time)).setText(row.getValue("rowCreatTime"));
		// Rows with a URL get the news icon and all other rows get the inner notice icon.
		ImageShowHelper.ShowResourceImage_Center_round(activity, hasUrl ? R.drawable.xinwen : R.drawable.notice_inner,
				(ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image), 4.0F);
		// The loop does not stop early. Any matching entry marks the row unread, and the check is
		// a substring match. For example, with macAddress "m1", the entries "m1" and "m2" give
		// unread, while "m1_r" and "m2" do not.
		boolean unread = false;
		for (String member : row.getValue("members").split("\u22a5")) {
			if (member.contains(MyApplication.macAddress) && !member.contains("_")) {
				unread = true;
			}
		}
		convertView.findViewById(R.id.fragmment_message_head_item_indicator)
				.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
		// A new listener is set on every bind because recycled views must open the row now shown,
		// not the row they first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// A "gonggao" adapter always opens the web screen, even for a row whose URL is
				// empty.
				if (hasUrl || "gonggao".equals(noticeType)) {
					intent = new Intent(activity, SingleGongGaoActivity.class);
					intent.putExtra("URL", row.getValue("URL"));
					intent.putExtra("rowStr", row.rowStr);
					// 1313 brings the read row back as rowStr. YaoWenActivity, for example, adds
					// that row and saves it.
					activity.startActivityForResult(intent, 1313);
				} else {
					intent = new Intent(activity, SingleNoticeActivity.class);
					// The "mine" flag is sent only when this device created the row.
					if (row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
						intent.putExtra("flag", "mine");
					}
					intent.putExtra("rowid1", row.getValue("rowid1"));
					intent.putExtra("creater", row.getValue("rowCreatMac"));
					// Only the row id and creator mac are passed. The notice screen finds the rest
					// itself.
					activity.startActivityForResult(intent, 1212);
				}
			}
		});
		return convertView;
	}
}
