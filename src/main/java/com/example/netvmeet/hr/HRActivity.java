/*
 * Shows the HR menu as an icon list and opens a screen for the tapped entry. onCreate finds the
 * list, builds the items, binds the adapter and only then adds the click listener. The positions
 * the listener handles follow the label order built in loadItems.
 */
package com.example.netvmeet.hr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.IconStrListAdapter;
import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.util.ViewDataCreateUtil;

import java.util.ArrayList;

public class HRActivity extends BaseActivity {

	private ArrayList<IconStrBean> items;
	private ListView listView;
	private IconStrListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_analyze);
		initViews();
		loadItems();
		bindAdapter();
		bindClickListener();
	}
	
	private void bindClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 opens WagesActivity, 1 opens WagesBIActivity, 2 opens JiaQiActivity
				// and 3 opens VocationActivity. Any other position does nothing, so adding a label
				// in loadItems also needs a case here.
				switch (position) {
				case 0:
					Intent intent = new Intent(HRActivity.this,WagesActivity.class);
					HRActivity.this.startActivity(intent);
					break;
				case 1:
					intent = new Intent(HRActivity.this,WagesBIActivity.class);
					HRActivity.this.startActivity(intent);
					break;
			 case 2:
					intent = new Intent(HRActivity.this,JiaQiActivity.class);
					HRActivity.this.startActivity(intent);
					break;
		 case 3:
					intent = new Intent(HRActivity.this,VocationActivity.class);
					HRActivity.this.startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void bindAdapter() {
		adapter = new IconStrListAdapter(this, items);
		listView.setAdapter(adapter);
	}
	
	/** 装载条目 */
	private void loadItems() {
		// The three arrays are read side by side, one entry per item, so they must keep the same
		// length and order. All four entries use the same icon and 0 as the third value.
		items = ViewDataCreateUtil.createIconStrList(
				new int[] { R.drawable.hr_inner, R.drawable.hr_inner, R.drawable.hr_inner,
						R.drawable.hr_inner},
				new String[] { "工资查询", "工资分析","假期查询","线上请假" },
				new int[] { 0,0,
						0,0});
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.apply_analyze_list);
		t_back_text.setText("人资");
	}

}
