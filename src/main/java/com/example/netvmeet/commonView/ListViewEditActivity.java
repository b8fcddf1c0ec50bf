/*
 * Shows fifteen single-line edit rows backed by ListEditAdapter, which writes typed text back into
 * each Row's "value". A scroll listener hides the soft keyboard as soon as the user starts
 * dragging the list, so it does not stay open while the focused field scrolls away.
 */
package com.example.netvmeet.commonView;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.commonView.adapter.ListEditAdapter;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.util.SystemHepler;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class ListViewEditActivity extends Activity {

	private ArrayList<Row> rows;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		
		// Runs before setupAdapter because the adapter is set on listView.
		findViews();
		loadRows();
		
		setupAdapter();
		
	}


	// 设置适配器
	private void setupAdapter() {
		ListEditAdapter adapter = new ListEditAdapter(ListViewEditActivity.this, rows);
		listView.setAdapter(adapter);
	}

	// 加载数据
	private void loadRows() {
		rows = new ArrayList<Row>();
		
		// Builds rows "主题0" through "主题14", each with type 0 and an empty value.
		for (int i = 0; i < 15; i++) {
			Row row=Row2ListUtil.buildRow(0, "singleEdit", "主题"+i, "");
			rows.add(row);			
		}
	}
	
	private void findViews() {
		listView = (ListView) findViewById(R.id.lv);
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Only a finger drag hides the keyboard; flings and the return to idle do nothing.
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					SystemHepler.hideKeyboard(ListViewEditActivity.this);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
	}
	
}
