package com.example.netvmeet.huiwu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Lists meeting rows ordered by alarm time. A date header or time shows only where it differs from
 * the row above.
 */
public class HuiWuMeetingAdapter extends BaseAdapter {

	private List<Row> rows;
	private Context context;
	private Activity activity;
	private int nowIndex = -1;
	private int requestCode = 1212;
	private String creator;
	private HashMap<Integer, String> dayByPosition = new HashMap<Integer, String>();
	private HashMap<Integer, String> timeByPosition = new HashMap<Integer, String>();

	/**
	 * Sorts the caller's list in place, so the caller sees the new order. Every alarmTime must
	 * look like "yyyy-MM-dd ..." because later code splits it on the space and on "-".
	 */
	public HuiWuMeetingAdapter(Context context, List<Row> rows,
			Activity activity, String creator) {
		this.activity = activity;
		this.context = context;
		this.rows = rows;
		this.creator = creator;
		Collections.sort(this.rows, new Comparator() {
			public int compare(Object o1, Object o2) {
				Row p1 = (Row) o1;
				Row p2 = (Row) o2;
				return compareRows(p1, p2);
			}

			public int compareRows(Row row1, Row row2) {
				String time1 = row1.getValue("alarmTime");
				String time2 = row2.getValue("alarmTime");
				long day1 = DateTool.toMillis(time1);
				long day2 = DateTool.toMillis(time2);
				// Ascending order: earlier alarm times come first.
				return DateTool.toCompareResult(day1 - day2);
			}
		});
		// 定位当前时间所在位置
		nowIndex = findNowIndex();
		// 整理lv item是否显示日期、时间
		dayByPosition.clear();
		timeByPosition.clear();
		// Both maps are keyed by list position, so they must be rebuilt after every sort. getView
		// compares each row with the entry at position - 1.
		for (int i = 0; i < this.rows.size(); i++) {
			dayByPosition.put(i, this.rows.get(i).getValue("alarmTime").split(" ")[0]);
			timeByPosition.put(i,
					DateTool.getHourMinute(this.rows.get(i).getValue("alarmTime")));
		}

	}

	/**
	 * Replaces the rows and sorts the new list in place. With isAsc true the comparator uses day2
	 * - day1, which puts later alarm times first. With isAsc false, earlier ones come first.
	 */
	public void refreshRows(List<Row> rows, final boolean isAsc) {
		this.rows = rows;

		Collections.sort(this.rows, new Comparator() {
			public int compare(Object o1, Object o2) {
				Row p1 = (Row) o1;
				Row p2 = (Row) o2;
				return compareRows(p1, p2);
			}

			public int compareRows(Row row1, Row row2) {
				String time1 = row1.getValue("alarmTime");
				String time2 = row2.getValue("alarmTime");
				long day1 = DateTool.toMillis(time1);
				long day2 = DateTool.toMillis(time2);
				long s = 0L;
				s = day2 - day1;
				// 升序降序
				if (!isAsc) {
					s = day1 - day2;
				}

				return DateTool.toCompareResult(s);
			}
		});
		// 定位当前时间所在位置
		nowIndex = findNowIndex();
		// 整理lv item是否显示日期、时间
		dayByPosition.clear();
		timeByPosition.clear();
		for (int i = 0; i < this.rows.size(); i++) {
			dayByPosition.put(i, this.rows.get(i).getValue("alarmTime").split(" ")[0]);
			timeByPosition.put(i, DateTool
					.getHourMinute(this.rows.get(i).getValue("alarmTime")));
		}
		// This runs after the maps are rebuilt, so getView never reads position keys from the old
		// order.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder2;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.huiwu_meeting_listview_item, parent, false);
			viewHolder2 = new ViewHolder2();
			viewHolder2.dayPrefix = (TextView) convertView
					.findViewById(R.id.event_day_prefix);
			viewHolder2.timeText = (TextView) convertView
					.findViewById(R.id.event_day_time);
			viewHolder2.topicText = (TextView) convertView
					.findViewById(R.id.event_topic);
			viewHolder2.descText = (TextView) convertView
					.findViewById(R.id.event_desc);
			viewHolder2.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.meetingRow);
			viewHolder2.monthText = (TextView) convertView
					.findViewById(R.id.event_day_month);
			viewHolder2.dayText = (TextView) convertView
					.findViewById(R.id.event_day);
			viewHolder2.unreadDot = (ImageView) convertView
					.findViewById(R.id.greenpoint);
			convertView.setTag(viewHolder2);
		} else {
			viewHolder2 = (ViewHolder2) convertView.getTag();
		}
		// Views are recycled, so the dot is hidden first. It is shown only for rows created under
		// another MAC whose isread is empty.
		viewHolder2.unreadDot.setVisibility(View.GONE);
		Row row = getRow(position);
		if (!row.getValue("rowCreatMac").equals(MyApplication.macAddress)) {
			if (row.getValue("isread").equals("")) {
				viewHolder2.unreadDot.setVisibility(View.VISIBLE);
			}
		}

		// The listener is set on every bind and reads rows at click time. After refreshRows it
		// opens whatever row now sits at this position.
		viewHolder2.rowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						HuiWuSingleMeetingActivity.class);
				intent.putExtra("rowStr", rows.get(position).rowStr);
				intent.putExtra("creater", creator);
				if (rows.get(position).getValue("rowCreatMac")
						.equals(MyApplication.macAddress)) {
					intent.putExtra("flag", "mine");
				}

				// The result returns to the host activity under requestCode 1212.
				activity.startActivityForResult(intent, requestCode);
			}
		});

		String time = row.getValue("alarmTime");

		// Clears reused text and visibility so a recycled view keeps nothing from its previous
		// row.
		viewHolder2.dayPrefix.setText("");
		viewHolder2.monthText.setText("");
		viewHolder2.dayText.setText("");
		viewHolder2.dayPrefix.setVisibility(View.GONE);
		viewHolder2.monthText.setVisibility(View.GONE);
		viewHolder2.dayText.setVisibility(View.GONE);

		String relative = getRelativeDay(time.split(" ")[0]);
		if (relative.equals("0")) {
			viewHolder2.dayText.setVisibility(View.VISIBLE);
			viewHolder2.dayText.setText("昨天");
		} else if (relative.equals("1")) {
			viewHolder2.dayText.setVisibility(View.VISIBLE);
			viewHolder2.dayText.setText("今天");
		} else if (relative.equals("2")) {
			viewHolder2.dayText.setVisibility(View.VISIBLE);
			viewHolder2.dayText.setText("明天");
		} else {
			viewHolder2.dayPrefix.setVisibility(View.VISIBLE);
			viewHolder2.monthText.setVisibility(View.VISIBLE);
		}

		// Only the first row of each day gets a date header. Later rows of the same day keep the
		// empty texts from the reset above. After split("-"), index 2 is the day and index 1 is
		// the month.
		if (position > 0) {
			if (!time.split(" ")[0].equals(dayByPosition.get(position - 1))) {
				viewHolder2.dayPrefix.setText(time.split(" ")[0].split("-")[2]);
				viewHolder2.monthText.setText(monthName(time.split(" ")[0]
						.split("-")[1]));
			} else {
				viewHolder2.dayText.setText("");
			}
		} else {
			viewHolder2.dayPrefix.setText(time.split(" ")[0].split("-")[2]);
			viewHolder2.monthText.setText(monthName(time.split(" ")[0]
					.split("-")[1]));
		}

		viewHolder2.topicText.setText(row.getValue("topic"));
		viewHolder2.descText.setText(row.getValue("desc"));

		// 设置时间
		if (time.length() != 0) {
			String hourAndMin = DateTool.getHourMinute(time);
			String nowDay = time.split(" ")[0];
			// At position 0 the key -1 is absent, so get returns null and equals is false. The
			// first row therefore always shows its time.
			if (nowDay.equals(dayByPosition.get(position - 1))) {
				if (position > 0) {
					// Within one day, an hour and minute equal to the previous row's is left
					// blank.
					boolean flag = !timeByPosition.get(position - 1).equals(
							hourAndMin);
					if (flag) {
						viewHolder2.timeText.setText(hourAndMin);
					} else {
						viewHolder2.timeText.setText("");
					}
				} else {
					viewHolder2.timeText.setText(hourAndMin);
				}
			} else {
				viewHolder2.timeText.setText(hourAndMin);
			}
		}

		return convertView;
	}

	/**
	 * "03" parses to 3 and gives "三月". Numbers outside 1 to 12 give null, and non-numeric input
	 * throws NumberFormatException.
	 */
	private String monthName(String month) {
		int monthN = Integer.parseInt(month);
		String rtn = null;
		switch (monthN) {
		case 1:
			rtn = "一月";
			break;
		case 2:
			rtn = "二月";
			break;
		case 3:
			rtn = "三月";
			break;
		case 4:
			rtn = "四月";
			break;
		case 5:
			rtn = "五月";
			break;
		case 6:
			rtn = "六月";
			break;
		case 7:
			rtn = "七月";
			break;
		case 8:
			rtn = "八月";
			break;
		case 9:
			rtn = "九月";
			break;
		case 10:
			rtn = "十月";
			break;
		case 11:
			rtn = "十一月";
			break;
		case 12:
			rtn = "十二月";
			break;
		}
		return rtn;
	}

	// 返回 "0" 昨天, "1" 今天, "2" 明天, "3" 其他日期
	private String getRelativeDay(String d) {
		long nowTime = System.currentTimeMillis();
		String nowDay = DateTool.formatDate(nowTime);
		String nowDate = nowDay.split("-")[0] + "-" + nowDay.split("-")[1];
		int nowDays = Integer.parseInt(nowDay.split("-")[2]);
		String compDate = d.split("-")[0] + "-" + d.split("-")[1];
		if (compDate.equals(nowDate)) {
			int y = Integer.parseInt(d.split("-")[2]);
			if (y == nowDays) {
				return "1";
			} else if ((y - nowDays) == 1) {
				return "2";
			} else if ((y - nowDays) == -1) {
				return "0";
			} else {
				return "3";
			}
		} else {
			return "3";
		}
	}

	/**
	 * Returns the first row in sorted order whose alarm hour is 13 or later, skipping empty times.
	 * Returns -1 if there is none.
	 */
	private int findNowIndex() {
		for (int i = 0; i < rows.size(); i++) {
			String time = rows.get(i).getValue("alarmTime");
			if (TextUtils.isEmpty(time)) {
				continue;
			}
			if (DateTool.getHour(time) < 13) {
				continue;
			}
			return i;
		}
		return -1;
	}

	private class ViewHolder2 {
		TextView dayPrefix, timeText, topicText, descText, monthText, dayText;
		RelativeLayout rowLayout;
		ImageView unreadDot;
	}

}
