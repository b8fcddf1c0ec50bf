/*
 * Shows a two-entry storage menu and opens the chat-history or file storage screen for the tapped
 * entry. onCreate must find the list view before building the menu and adapter, and the click
 * handler maps positions straight to buildMenu's order.
 */
package com.example.netvmeet.storage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.StrListAdapter;
import com.example.netvmeet.bean.StrBean;
import com.example.netvmeet.util.ViewDataCreateUtil;

import java.util.ArrayList;

public class ManageStorageActivity extends BaseActivity {
	private ListView listView;
	private ArrayList<StrBean> strBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initViews();
		buildMenu();
		setAdapter();
		setItemClickListener();
	}

	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 follow the order of labels in buildMenu, so reordering the
				// menu means swapping these cases too; other positions do nothing.
				switch (position) {
				case 0:// 聊天缓存
					Intent chatActivity = new Intent(
							ManageStorageActivity.this,
							ChatStorageActivity.class);
					startActivity(chatActivity);
					break;
				case 1:// 存储文件
					Intent fileActivity = new Intent(
							ManageStorageActivity.this,
							FileStorageActivity.class);
					startActivity(fileActivity);
					break;
				}
			};
		});
	}

	private void setAdapter() {
		StrListAdapter adapter = new StrListAdapter(this,
				strBeans);
		listView.setAdapter(adapter);
	}

	/**
	 * The int array is passed alongside the labels, one value per entry, in the same order.
	 */
	private void buildMenu() {
		strBeans = ViewDataCreateUtil
				.createStrList(new String[] {
						getString(R.string.storage_chat),
						getString(R.string.storage_file) }, new int[] { 1, 0 });
	}

	private void initViews() {
		t_back_text.setText(R.string.setting_manage_storage);
		listView = (ListView) findViewById(R.id.listview1);
	}

}
