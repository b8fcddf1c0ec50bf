/*
 * Binds current notices to the shared list item layout. It formats each row's time, shows the
 * unread badge from the isread field and opens a detail screen on tap. On a tap, a URL comes
 * first, then a source, then the plain notice. So a row with both a URL and a source opens the web
 * page. The hosting activity receives the results through startActivityForResult under codes 1314
 * and 1313.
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
import com.example.netvmeet.notice.JianBaoActivity;
import com.example.netvmeet.notice.SingleGongGaoActivity;
import com.example.netvmeet.notice.SingleNoticeActivity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

/**
 * Current notices (NoticeListActivity). A tap opens the web page (URL), the briefing (source) or
 * the notice itself; the first two return the read row (1314), the notice screen only RESULT_OK
 * (1313, the list reloads).
 */
public class NoticeListAdapter extends BaseAdapter {

	private Activity activity;
	private List<Row> rows;

	/**
	 * The caller keeps ownership of the list, and each bind reads it as it is at that moment.
	 */
	public NoticeListAdapter(Activity activity, List<Row> rows) {
		this.activity = activity;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			// A recycled view is reused only when one is passed in. Every field is reset below, so
			// no stale row data remains.
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_yaowen_lv_item, null);
		}
		final Row row = rows.get(position);
		((TextView) convertView.findViewById(R.id.fragmment_message_head_item_title)).setText(row.getValue("topic"));
		((TextView) convertView.findViewById(R.id.fragmment_message_head_item_content)).setText(row.getValue("desc"));
		TextView time = (TextView) convertView.findViewById(R.id.fragmment_message_head_item_time);
		// TextUtils.isEmpty covers both null and "", so formatDate is called only with real text.
		time.setText(TextUtils.isEmpty(row.getValue("dateTime")) ? "" : DateTool.formatDate(row.getValue("dateTime")));
		ImageShowHelper.ShowResourceImage_Center_round(activity, R.drawable.notice_inner,
				(ImageView) convertView.findViewById(R.id.fragmment_message_head_item_image), 4.0F);
		// shown until the row is read (isread "1")
		convertView.findViewById(R.id.fragmment_message_head_item_indicator)
				.setVisibility("1".equals(row.getValue("isread")) ? View.INVISIBLE : View.VISIBLE);
		// The listener is replaced on every bind so that a recycled view opens the row it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// The URL is checked first, so a row with both a URL and a source opens the web
				// page, not the briefing.
				if (!TextUtils.isEmpty(row.getValue("URL"))) {
					intent = new Intent(activity, SingleGongGaoActivity.class);
					intent.putExtra("URL", row.getValue("URL"));
					intent.putExtra("rowStr", row.rowStr);
					// The web page and briefing screens share code 1314, so the activity handles
					// both alike and cannot tell them apart by code.
					activity.startActivityForResult(intent, 1314);
				} else if (!TextUtils.isEmpty(row.getValue("source"))) {
					// The briefing screen gets the whole row string and needs no lookup.
					intent = new Intent(activity, JianBaoActivity.class);
					intent.putExtra("rowStr", row.rowStr);
					activity.startActivityForResult(intent, 1314);
				} else {
					intent = new Intent(activity, SingleNoticeActivity.class);
					// "mine" marks notices created on this device.
					if (row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
						intent.putExtra("flag", "mine");
					}
					intent.putExtra("rowid1", row.getValue("rowid1"));
					intent.putExtra("creater", row.getValue("rowCreatMac"));
					// The notice screen returns under 1313 with no row data, so the activity has
					// to reload the list instead of adding a returned row.
					activity.startActivityForResult(intent, 1313);
				}
			}
		});
		return convertView;
	}
}
