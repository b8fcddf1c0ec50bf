/*
 * Lists common words from the "hotworda" table of the ORDERCARA set, loading the local row file
 * when it exists. When the file is missing, it requests a download and checks for the file once
 * more after 500 ms. Tapping a row returns its "hotword" value with RESULT_OK and closes the
 * screen. The head button spins and then reloads the list.
 */
package com.example.netvmeet.quickapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.quickapplication.adapter.HotWordAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;

/**************************************
 *#模块说明: 常用词
 **************************************/

public class HotWordActivity extends BaseActivity {

	/**
	 * Set in initViews and used by showHotWords.
	 */
	private ListView listView;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		// initViews must run first, because loading may call showHotWords, which uses listView.
		initViews();
		loadHotWords();
	}

	private void loadHotWords ( ) {
		// 本地文件存在时直接加载.
		final File file = new File(DataTool
				.getRowFilePath("ORDERCARA", "hotworda"));
		// The table object comes from the shared set, and load fills its rows from the file.
		final Tbl tbl = MyApplication.orderCarASet.getTable("hotworda");
		if (file.exists()) {
			tbl.load();
			showHotWords(tbl.rows);
		} else {
			// 下载数据.
			DataTool
					.downloadRowFile("hotworda", "ORDERCARA", PathType.unit, false);
			//延迟更新.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run ( ) {
					// Only one check is made. If the download has not finished within 500 ms, the
					// list stays empty until the head button triggers a reload.
					if (file.exists()) {
						Log.d("yongche", "initData: if");
						tbl.load();
						showHotWords(tbl.rows);
					}
				}
			}, 500);
		}
	}

	//显示常用词列表.
	private void showHotWords ( ArrayList<Row> rows ) {
		// Each load builds a new adapter, replacing the previous list contents.
		final HotWordAdapter adapter = new HotWordAdapter(this, rows);
		listView.setAdapter(adapter);
		adapter.setClickListener(new RowSelectListener() {
			@Override
			public void onRowSelected ( Row row ) {
				Intent intent = new Intent();
				// The caller reads the chosen word from the "hotword" extra.
				intent.putExtra("hotword", row.getValue("hotword"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initViews ( ) {
		t_back_text.setText("申请类型");
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.listview1);
	}

	@Override
	public void onClick ( View v ) {
		super.onClick(v);
		// The reload is delayed 500 ms, matching the rotation's duration, and runs the same path
		// as the first load.
		if (v.getId() == R.id.t_head) {
			//刷新.
			t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run ( ) {
					loadHotWords();
				}
			}, 500);
		}
	}


}
