/*
 * Shows the ORDERCAR hotword table as a list and returns the tapped row's hotword value to the
 * caller. The table file is read from local storage when present. Otherwise a download is started
 * and the file is checked once after a delay. The header button repeats the whole load.
 */
package com.example.netvmeet.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.car.adapter.HotWordAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;

public class HotWordActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initView();
		loadHotWords();
	}

	private void loadHotWords() {
		final Tbl tbl = MyApplication.orderCarSet.getTable("hotword");
		final File file=new File(DataTool.getRowFilePath("ORDERCAR", "hotword"));
		if(file.exists()){
			tbl.load();
			showHotWords(tbl.rows);
		}
		else{
			// 本地没有表文件时先下载，稍后再读取
			DataTool.downloadRowFile("hotword", "ORDERCAR",
					PathType.unit,true);
			// The file is checked only once, after 500 ms. If it has not arrived by then, nothing
			// is shown until the header button is tapped again.
			Handler han=new Handler();		
			han.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(file.exists()){
						tbl.load();
						showHotWords(tbl.rows);
					}
				}
			}, 500);
		}
		
	}

	private void showHotWords(ArrayList<Row> rows) {
		HotWordAdapter adapter = new HotWordAdapter(HotWordActivity.this, rows);
		listView.setAdapter(adapter);

		// A new adapter and listener are built on every load, and a single tap ends the activity
		// with RESULT_OK.
		adapter.setListener(new RowSelectListener() {

			@Override
			public void onRowSelected(Row row) {
				Intent in = new Intent();
				in.putExtra("hotword", row.getValue("hotword"));
				setResult(RESULT_OK, in);
				finish();
			}
		});
	}

	private void initView() {
		t_back_text.setText("是否长途");
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_head.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.listview1);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			loadHotWords();
			break;
		}
	}
}
