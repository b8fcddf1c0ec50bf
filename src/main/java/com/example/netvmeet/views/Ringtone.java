/*
 * Shows a dialog that lists the device's notification sounds, with a default entry at row 0, and
 * saves the chosen one. Constructing the object opens the dialog at once. Tapping a row saves its
 * position, marks it as the single checked row, plays the sound and remembers its URI. The
 * positive button writes that URI to MyApplication and the main preferences and puts a display
 * name into the status view. Cancel keeps the earlier URI.
 */
package com.example.netvmeet.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.RingtoneAdapter;
import com.example.netvmeet.service.MyApplication;

/**
 * 应用提示音：设置应用提示音
 */
public class Ringtone {
	private RingtoneAdapter adapter;
	public Context context;
	View dialogView;
	TextView statusView;
	/**
	 * The adapter's first checked row is read from key "ring" in this file, while the click
	 * listener writes positions to "RingtonePosition" in the main preferences.
	 */
	SharedPreferences prefs;// 存储交互音选择的标识
	SharedPreferences.Editor prefsEditor;
	ListView ringListView;
	/**
	 * Null until a row is tapped; while it is null, the positive button saves nothing.
	 */
	Uri selectedUri = null;// 用户选择的提示音Uri
	/**
	 * -1 until a row is tapped, then that row's position; 0 makes the status view show the default
	 * label.
	 */
	int selectedPosition = -1;// 选择条目位置标识

	public Ringtone(Context context, TextView statusView) {
		this.context = context;
		this.statusView = statusView;
		showDialog();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
			// The position is saved as soon as a row is tapped, before the positive button, so
			// Cancel does not undo it.
			MyApplication.mainPrefEditor.putInt("RingtonePosition", position);
			MyApplication.mainPrefEditor.commit();
			RingtoneAdapter.ViewHolder holder = new RingtoneAdapter.ViewHolder(parent);
			holder.iconView.setClickable(false);
			// Clearing first and then setting one entry leaves exactly one checked row in the
			// adapter.
			adapter.checkedStates.clear();
			adapter.checkedStates.put(position, true);// 只保证选中一个，其余为flase
			adapter.notifyDataSetChanged();// 通知数据适配器（更改了数据）
			if (position != 0) {
				selectedPosition = position;
				Cursor cursor = null;
				try {
					RingtoneManager manager = new RingtoneManager(context);// 提示音情况管理器
					manager.setType(RingtoneManager.TYPE_NOTIFICATION);// 分类为通知类型
					// RingtoneManager reads its entries by index from this cursor, so the cursor
					// is opened first and closed in finally.
					cursor = manager.getCursor();// 通知音类型游标，提示音为子项
					// List row n maps to manager entry n - 1 because row 0 is the default entry;
					// for example, row 3 plays manager entry 2.
					manager.getRingtone((position - 1)).play();// 提示音列表中默认为Default，故需要让position-1就是对应选项（缺少默认）
					selectedUri = manager.getRingtoneUri(position - 1);// 通过标识获取Uri
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}

			if (position == 0) {// 面临选择默认交互音的情况
				// Row 0 resolves to the system's current default notification sound, not to an
				// entry in the manager's list.
				selectedUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);// 选择默认通知提示音
				final android.media.Ringtone rt = RingtoneManager.getRingtone(context, selectedUri);
				rt.play();
				selectedPosition = position;
			}
		}
	};

	public void showDialog() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.ringtone, null); // 获取Dialog的布局

		prefs = context.getSharedPreferences("ring", Context.MODE_PRIVATE);// 初始化的铃声选择
		prefsEditor = prefs.edit();

		ringListView = (ListView) dialogView.findViewById(R.id.ring_lv);// 对话框的列表
		adapter = new RingtoneAdapter(context, prefs.getInt("ring", 0));// RingtoneAdapter负责配置样式
		ringListView.setAdapter(adapter);// 把适配器绑定到listView
		ringListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 单选
		ringListView.setOnItemClickListener(itemClickListener);// 设置条目点击监听器

		new AlertDialog.Builder(context).setTitle(context.getString(R.string.setting_appRington_setHint)).setView(dialogView).setPositiveButton(context.getText(R.string.ensure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {// 点击确定按钮
				if (selectedUri == null)
					return;
				String title = null;
				MyApplication.ringTonePath = null;
				title = context.getString(R.string.setting_appRington_none);

				if (selectedUri != null) {
					MyApplication.ringTonePath = selectedUri.toString();
					final android.media.Ringtone rt = RingtoneManager.getRingtone(context, selectedUri);
					title = rt.getTitle(context);
				}
				// The choice is saved as a URI string under appRingtone, matching
				// MyApplication.ringTonePath.
				MyApplication.mainPrefEditor.putString("appRingtone", MyApplication.ringTonePath);
				MyApplication.mainPrefEditor.commit();
				// Row 0 shows the default label; any other row shows its sound title shortened by
				// extractRingtoneName.
				statusView.setText(selectedPosition == 0 ? context.getString(R.string.setting_appRington_default) : extractRingtoneName(title));
			}
		}).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	/**
	 * Example: "Chime (Soft)" gives "Soft", "chime_01" gives "chime", and a title containing
	 * neither character is returned unchanged.
	 */
	private String extractRingtoneName(String ringtoneName) {
		if (ringtoneName.contains("(")) {
			return ringtoneName.substring(ringtoneName.indexOf("(") + 1, ringtoneName.lastIndexOf(")"));
		} else if (ringtoneName.contains("_")) {
			return ringtoneName.substring(0, ringtoneName.indexOf("_"));
		} else {
			return ringtoneName;
		}
	}
}
