/*
 * Shows the PowerPlant table as an expandable tree in a ListView, and lets the user regroup it
 * from a bottom popup menu. onCreate loads the table only if it has no rows. It then builds an
 * OldKeyIndexAdapter over those rows with a three-string condition, and the adapter attaches
 * itself to listView's item clicks. The header button t_head toggles the popup, and a dimmed mask
 * stays behind it until it is dismissed. Picking tv_1, tv_2 or tv_3 replaces the adapter with one
 * built from the same rows and a reordered condition, registers the leaf-click listener again and
 * closes the popup.
 */
package com.example.netvmeet.oldkeyindex;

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
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

public class OldKeyIndexActivity extends BaseActivity {
	/**
	 * Full-screen overlay that dims the list while the popup is open; clicking it dismisses the
	 * popup.
	 */
	private ImageView maskView;
	/**
	 * Null until t_head is first clicked, and replaced by a new instance each time showPopupWindow
	 * runs.
	 */
	private PopupWindow popupWindow;
	private OldKeyIndexAdapter adapter;
	/**
	 * Shared table taken from MyApplication.chartSet; its rows list is passed straight into every
	 * adapter built here.
	 */
	private Tbl dataTable;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_key_index);
		t_back_text.setText("电厂");
		t_head.setBackgroundResource(R.drawable.sandian_bai);
		t_head.setVisibility(View.VISIBLE);
		t_head.setOnClickListener(this);
		maskView = (ImageView) findViewById(R.id.tree_mask);
		maskView.setOnClickListener(this);

		// The table is loaded only when it holds no rows, so rows already in memory are reused on
		// later visits.
		dataTable = MyApplication.chartSet.getTable("PowerPlant");
		if (dataTable.rows.size() == 0) {
			dataTable.load();
		}
		listView = (ListView) findViewById(R.id.lv);
		// Building the adapter also sets listView's OnItemClickListener, so the adapter must be
		// built with this listView before any click can reach it.
		adapter = new OldKeyIndexAdapter(listView, this, dataTable.rows, new String[] { "产业公司名称",
				"省份名称", "电厂名称" });
		listView.setAdapter(adapter);
		adapter.setItemClickListener(new OldKeyIndexBaseAdapter.OnNodeClickListener() {

			@Override
			public void onClick(Node node, int position) {
				// Only leaves open BIRealTimeActivity; the adapter has already expanded or
				// collapsed a branch before this listener runs.
				if (node.hasNoChildren()) {
					startActivity(new Intent(OldKeyIndexActivity.this,
							BIRealTimeActivity.class));
				}
			}
		});
	}

	/**
	 * Dims the screen with maskView at 40% black, then shows the menu; the dismiss listener hides
	 * the mask again however the popup closes.
	 */
	private void showPopupWindow() {
		maskView.setVisibility(View.VISIBLE);
		maskView.setBackgroundColor(Color.parseColor("#000000"));
		maskView.setAlpha(0.4f);
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.keyindex_popuwindow_layout, null);
		TextView cancelTextView = (TextView) popupView
				.findViewById(R.id.poupwindow_cancel);
		cancelTextView.setOnClickListener(this);
		TextView tv_1 = (TextView) popupView.findViewById(R.id.tv_1);
		tv_1.setOnClickListener(this);
		TextView tv_2 = (TextView) popupView.findViewById(R.id.tv_2);
		tv_2.setOnClickListener(this);
		TextView tv_3 = (TextView) popupView.findViewById(R.id.tv_3);
		tv_3.setOnClickListener(this);

		// A new PopupWindow is built on each show, as wide as MyApplication.metricsWidth, and
		// anchored to the bottom over listView.
		popupWindow = new PopupWindow(popupView, MyApplication.metricsWidth,
				LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		popupWindow.setAnimationStyle(android.R.style.Animation);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
				t_head.setBackgroundResource(R.drawable.sandian_bai);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// BaseActivity's onClick receives every click first, before the cases below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.poupwindow_cancel:
			popupWindow.dismiss();
			break;
		case R.id.tree_mask:
			popupWindow.dismiss();
			break;
		case R.id.t_head:
			// Acts as a toggle: a showing popup is dismissed, otherwise a fresh one is built and
			// shown, including on the first click while popupWindow is still null.
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					showPopupWindow();
				}
			} else {
				showPopupWindow();
			}
			break;
		case R.id.tv_1:
			// The condition array is fixed when an adapter is built, so each menu choice builds a
			// new adapter, and the listener must be set again because it is held per adapter.
			adapter = new OldKeyIndexAdapter(listView, this, dataTable.rows,
					new String[] { "产业公司名称", "省份名称", "电厂名称" });
			listView.setAdapter(adapter);
			adapter.setItemClickListener(new OldKeyIndexBaseAdapter.OnNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					if (node.hasNoChildren()) {
						startActivity(new Intent(OldKeyIndexActivity.this,
								BIRealTimeActivity.class));
					}
				}
			});
			popupWindow.dismiss();
			break;
		case R.id.tv_2:
			// Same rows with the first two condition strings swapped.
			adapter = new OldKeyIndexAdapter(listView, this, dataTable.rows,
					new String[] { "省份名称", "产业公司名称", "电厂名称" });
			listView.setAdapter(adapter);
			adapter.setItemClickListener(new OldKeyIndexBaseAdapter.OnNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					if (node.hasNoChildren()) {
						startActivity(new Intent(OldKeyIndexActivity.this,
								BIRealTimeActivity.class));
					}
				}
			});
			popupWindow.dismiss();
			break;
		case R.id.tv_3:
			// Same rows, with a different first condition string.
			adapter = new OldKeyIndexAdapter(listView, this, dataTable.rows,
					new String[] { "发电类型名称", "产业公司名称", "电厂名称" });
			listView.setAdapter(adapter);
			adapter.setItemClickListener(new OldKeyIndexBaseAdapter.OnNodeClickListener() {

				@Override
				public void onClick(Node node, int position) {
					if (node.hasNoChildren()) {
						startActivity(new Intent(OldKeyIndexActivity.this,
								BIRealTimeActivity.class));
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
