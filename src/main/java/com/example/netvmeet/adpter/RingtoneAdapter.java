/*
 * Lists the device's notification ringtones for picking, with an extra default entry at position 0
 * ahead of the titles read from a RingtoneManager cursor. The constructor records the starting
 * position and loads the names once. getView then marks as checked the row that matches the
 * "RingtonePosition" int in MyApplication.mainPref, which is 0 when unset. The shown check
 * therefore follows that preference, not selectedPosition or checkedStates.
 */
package com.example.netvmeet.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class RingtoneAdapter extends BaseAdapter {

	// 选中位置及选中状态
	public int selectedPosition;
	public Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	public boolean needsInit = true;

	Context context;

	// 用来查询手机里的所有铃声并存储信息
	public RingtoneManager ringtoneManager;
	public Cursor cursor;
	// 铃声的名称
	public List<String> ringtoneNames;
	public ViewHolder viewHolder;

	public RingtoneAdapter(Context context, int selectedPosition) {
		this.context = context;
		this.selectedPosition = selectedPosition;

		// needsInit is true from its initializer at this point, so this branch runs on every
		// construction and seeds checkedStates with the starting position.
		if (needsInit) {
			needsInit = false;
			checkedStates.put(selectedPosition, true);
		}

		loadRingtones();
	}

	/** 加载铃声数据 */
	public void loadRingtones() {
		ringtoneNames = new ArrayList<String>();
		// The default entry takes index 0, so any list position p above 0 matches cursor row p -
		// 1.
		ringtoneNames.add(context.getString(R.string.setting_appRington_default));

		ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		cursor = ringtoneManager.getCursor();

		// moveToFirst returns false on an empty cursor, which leaves only the default entry.
		if (cursor.moveToFirst()) {
			do {
				ringtoneNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			} while (cursor.moveToNext());
		}
	}

	@Override
	public int getCount() {
		return ringtoneNames.size();
	}

	@Override
	public Object getItem(int position) {
		return ringtoneNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 有布局就直接用,没有布局就inflate一个出来
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ringtone_select_imgebutton, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		viewHolder.titleView.setText(ringtoneNames.get(position));
		// The preference is read on every bind, so after it changes a notifyDataSetChanged call is
		// enough to move the checked icon.
		if (position == MyApplication.mainPref.getInt("RingtonePosition",0))
			viewHolder.iconView.setBackgroundResource(R.drawable.adapter_ringtone_checked);
		else
			viewHolder.iconView.setBackgroundResource(R.drawable.adapter_ringtone_pressed);
		return convertView;
	}

	/** 显示view */
	public static class ViewHolder {
		TextView titleView;
		public ImageView iconView;

		public ViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.select_imagebtn_ring_tv);
			iconView = (ImageView) view.findViewById(R.id.select_imagebtn_btn);
		}
	}
}
