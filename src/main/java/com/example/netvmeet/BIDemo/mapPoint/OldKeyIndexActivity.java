/*
 * Lists the "PowerPlant" table through OldKeyIndexAdapter, built from the table rows and an
 * ordered array of column names that ends with "电厂名称". The title-bar head icon toggles a bottom
 * popup with three choices, and each choice rebuilds the adapter with a different column order.
 * The cancel entry and the dimming mask only close the popup. Clicking a node that has no children
 * opens BIRealTimeActivity. The popup's dismiss listener restores the mask and the head icon, so
 * every way of closing the popup runs the same cleanup.
 */
package com.example.netvmeet.BIDemo.mapPoint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.example.netvmeet.BI.BIRealTimeActivity;
import com.example.netvmeet.BIDemo.mapPoint.adapter.OldKeyIndexAdapter;
import com.example.netvmeet.BIDemo.mapPoint.adapter.OldKeyIndexBaseAdapter.OnNodeClickListener;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

public class OldKeyIndexActivity extends BaseActivity {

	private OldKeyIndexAdapter adapter;
	private ListView listView;
	private Tbl table;
	private PopupWindow popupWindow;
	private ImageView maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_key_index);
		setupViews();
		// setupViews must run first so listView exists, and loadTable must run before the adapter
		// reads table.rows.
		loadTable();
		adapter = new OldKeyIndexAdapter(listView, this, table.rows,
				new String[] { "产业公司名称", "省份名称", "电厂名称" });
		listView.setAdapter(adapter);
		adapter.setOnNodeClickListener(new OnNodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
				// Only leaf nodes navigate; the position argument is not used.
				if (node.hasNoChildren()) {
					startActivity(new Intent(OldKeyIndexActivity.this,BIRealTimeActivity.class));
				}
			}
		});
	}

	private void loadTable() {
		table = MyApplication.chartSet.getTable("PowerPlant");
		// Loads the shared table only when it has no rows yet, so rows already held in
		// MyApplication.chartSet are reused.
		if (table.rows.size() == 0) {
			table.load();
		}
	}

	private void setupViews() {
		// t_back_text and t_head are inherited from BaseActivity, and this class's onClick also
		// calls BaseActivity's first.
		t_back_text.setText("电厂");
		t_head.setBackgroundResource(R.drawable.sandian_bai);
		t_head.setVisibility(View.VISIBLE);
		t_head.setOnClickListener(this);
		// The mask covers the list while the popup is open, and a click on it dismisses the popup
		// through onClick.
		maskView = (ImageView) findViewById(R.id.tree_mask);
		maskView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv);
	}

	/**
	 * 弹出选择框
	 */
	private void showPopupWindow() {
		// Dims the content with the mask, black at 40% opacity, before the popup appears.
		maskView.setVisibility(View.VISIBLE);
		maskView.setBackgroundColor(Color.parseColor("#000000"));
		maskView.setAlpha(0.4f);
		// A new view and a new PopupWindow are created on every call, replacing the previous
		// popupWindow reference.
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.keyindex_popuwindow_layout, null);
		TextView tv_pop_null = (TextView) popupView
				.findViewById(R.id.poupwindow_cancel);
		TextView tv_1 = (TextView) popupView.findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) popupView.findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) popupView.findViewById(R.id.tv_3);
		tv_pop_null.setOnClickListener(this);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		// The popup is MyApplication.metricsWidth wide and is shown at the bottom of the list's
		// window.
		popupWindow = new PopupWindow(popupView, MyApplication.metricsWidth,
					LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(android.R.style.Animation);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
				// Resets the head icon to the same drawable that setupViews sets.
				t_head.setBackgroundResource(R.drawable.sandian_bai);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first, then this switch handles the ids registered in
		// this class.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.t_head:
			// Acts as a toggle: a popup that is showing is dismissed. Otherwise a new one is
			// shown, which includes the first click, when popupWindow is still null.
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}else{
					showPopupWindow();
				}
			}else{
				showPopupWindow();
			}
			
			break;
		case R.id.poupwindow_cancel:
			popupWindow.dismiss();
			break;
		case R.id.tree_mask:
			popupWindow.dismiss();
			break;
		// The three choices differ only in the column order passed to the adapter. Each one
		// replaces the adapter, attaches the same leaf-click listener as onCreate, and closes the
		// popup.
		case R.id.tv_1:
			adapter = new OldKeyIndexAdapter(listView, this, table.rows,
					new String[] { "产业公司名称", "省份名称", "电厂名称" });
			listView.setAdapter(adapter);
			adapter.setOnNodeClickListener(new OnNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					if (node.hasNoChildren()) {
						startActivity(new Intent(OldKeyIndexActivity.this,BIRealTimeActivity.class));
					}
				}
			});
			popupWindow.dismiss();
			break;
		case R.id.tv_2:
			adapter = new OldKeyIndexAdapter(listView, this, table.rows,
					new String[] { "省份名称", "产业公司名称", "电厂名称" });
			listView.setAdapter(adapter);
			adapter.setOnNodeClickListener(new OnNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					if (node.hasNoChildren()) {
						startActivity(new Intent(OldKeyIndexActivity.this,BIRealTimeActivity.class));
					}
				}
			});
			popupWindow.dismiss();
			break;
		case R.id.tv_3:
			adapter = new OldKeyIndexAdapter(listView, this, table.rows,
					new String[] { "发电类型名称", "产业公司名称", "电厂名称" });
			listView.setAdapter(adapter);
			adapter.setOnNodeClickListener(new OnNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					if (node.hasNoChildren()) {
						startActivity(new Intent(OldKeyIndexActivity.this,BIRealTimeActivity.class));
					}
				}
			});
			popupWindow.dismiss();
			break;

		default:
			break;
		}

	}
}
