/*
 * Edits a list of expense rows held in the caller's list, which is stored by reference, so every
 * edit lands in those same Row objects. Each item has a type picker, a date-time picker, amount
 * and remark fields, add and delete buttons, and a horizontal strip of image paths. After a change
 * to the list or to a picked value, notifyDataSetChanged redraws the items. Image paths live in
 * the row's "filePaths" value as one comma-joined string. The photo picker starts a camera or
 * gallery activity for a result, then tells the listener which row the pick is for.
 */
package com.example.netvmeet.baoxiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.callback.StringCallback;
import com.example.netvmeet.callback.StringListListener;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.CameraActivity;
import com.example.netvmeet.activity.ShowImageActivity;
import com.example.netvmeet.listener.EditTextChangeListener;
import com.example.netvmeet.notice.adapter.NoticeRecylerAdapter;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.List;

public class ReimburseAdapter extends BaseAdapter{
	/**
	 * Replaced on every getView call; it only holds whichever item was bound last.
	 */
	private ReimburseViewHolder holder;
	private Activity activity;
	private List<Row> rows;
	/**
	 * Told which row a photo option was chosen for; it may be null.
	 */
	private RowSelectListener listener;
	/**
	 * The hosting activity gets gallery results back with this code, and camera results with the
	 * next one.
	 */
	private final int requestCodeImage = 234;
	private final int requestCodeCamera = 1234;

	/**
	 * The fixed choices offered by the type picker; the chosen text is stored unchanged in
	 * "expenseType".
	 */
	private ArrayList<String> expenseTypes;

	public ReimburseAdapter(Activity activity,List<Row> rows) {
		super();
		this.activity = activity;
		this.rows=rows;

		expenseTypes=new ArrayList<>();
		expenseTypes.add("飞机票");
		expenseTypes.add("火车票");
		expenseTypes.add("的士费");
		expenseTypes.add("住宿费");
		expenseTypes.add("餐饮费");
		expenseTypes.add("礼品费");
		expenseTypes.add("活动费");
		expenseTypes.add("通讯费");
		expenseTypes.add("补助");
		expenseTypes.add("其他");
	}
	
	public void setListener(RowSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return rows == null ? 0 : rows.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public Row getRow(int position){
        return rows.get(position);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder=null;
		// The text watchers are added only when a view is first inflated, so each field keeps
		// exactly one pair of watchers through recycling. They write to the holder's current row
		// instead of a captured one.
		if (convertView == null) {
			holder = new ReimburseViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_expense, null);
			holder.explainText = (TextView) convertView.findViewById(R.id.tv_baoxiaomingxi);
			holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.typeText=(TextView) convertView.findViewById(R.id.tv_hintfylx);
			holder.timeText=(TextView) convertView.findViewById(R.id.tv_hintfssj);
			holder.addView=(TextView)convertView.findViewById(R.id.tv_tjmx);
			holder.amountEdit=(EditText) convertView.findViewById(R.id.et_hintfyje);
			holder.remarkEdit=(EditText) convertView.findViewById(R.id.et_fysm);
			// The watchers capture this final copy, because the holder field is replaced on each
			// call.
			final ReimburseViewHolder shown = holder;
			holder.amountEdit.addTextChangedListener(new EditTextChangeListener(new StringCallback() {
				@Override
				public void onResult(String result) {
					shown.row.setValue("expenseAmount", result);
				}
			}));
			holder.remarkEdit.addTextChangedListener(new EditTextChangeListener(new StringCallback() {
				@Override
				public void onResult(String result) {
					shown.row.setValue("expenseRemark", result);
				}
			}));
			holder.timeLayout=convertView.findViewById(R.id.layout_fashengshijian);
			holder.typeLayout=convertView.findViewById(R.id.layout_feiyong);
			holder.addImage=(ImageView) convertView.findViewById(R.id.img_add);
			holder.imagesRecycler=(RecyclerView) convertView.findViewById(R.id.imgs_RecyclerView);
			convertView.setTag(holder);
		} else {
			holder = (ReimburseViewHolder) convertView.getTag();
		}
		
		//解析获取数据；
		final Row row = getRow(position);

		// Click listeners are set again on every bind so they capture this position's row;
		// setOnClickListener replaces the previous one.
		holder.typeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showPickDialog(activity, expenseTypes, new StringResultListener() {
					@Override
					public void onStringResult(String typeName) {
						row.setValue("expenseType",typeName);
						// The redraw puts the new type into typeText.
						notifyDataSetChanged();
					}
				});
			}
		});
		holder.typeText.setText(row.getValue("expenseType"));

		holder.timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.showDateTimePicker(activity, new StringResultListener() {
					@Override
					public void onStringResult(String resultStr) {
						row.setValue("expenseTime",resultStr);
						notifyDataSetChanged();
					}
				});
			}
		});
		holder.timeText.setText(row.getValue("expenseTime"));

		// The text watchers write typed text to the row shown now, so it is set before the row's own
		// text is put back.
		holder.row = row;
		holder.amountEdit.setText(row.getValue("expenseAmount"));
		holder.remarkEdit.setText(row.getValue("expenseRemark"));

		holder.addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new row gets the current time in milliseconds as its rowid1; this id later
				// names the row's photo folder.
				Row row = new Row();
				row.setValue("rowid1", ""+System.currentTimeMillis());
				rows.add(row);
				notifyDataSetChanged();
			}
		});
		
		// Example with three rows: the titles are numbered 1 to 3, and every item has delete.
		// Positions 0 and 1 hide add, and position 2 shows it. Position 9 always hides add, so no
		// add button is offered once there are ten items. A single row has an unnumbered title, no
		// delete, and add shown.
		if (getCount() > 1) {
			holder.explainText.setText("报销明细" + (position+1));
			holder.deleteView.setVisibility(View.VISIBLE);
			if (position<getCount() - 1||position==9) {
				holder.addView.setVisibility(View.GONE);
			}else {
				holder.addView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.explainText.setText("报销明细");
			holder.deleteView.setVisibility(View.GONE);
			holder.addView.setVisibility(View.VISIBLE);
		}

		holder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Removes the bound row object, not the position, so the click stays right
						// after other items shift.
						rows.remove(row);
						notifyDataSetChanged();
					}
				});
		// A new layout manager and image adapter are made on each bind, built from this row's
		// paths.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		holder.imagesRecycler.setLayoutManager(linearLayoutManager);
		NoticeRecylerAdapter noticeRecylerAdapter = new NoticeRecylerAdapter(activity, splitPaths(row.getValue("filePaths")));
		holder.imagesRecycler.setAdapter(noticeRecylerAdapter);
		noticeRecylerAdapter.setListener(new StringListListener() {
												@Override
												public void onStrings(ArrayList<String> paths) {
													// Changes from the strip are written back into the
													// row as a joined string.
													row.setValue("filePaths",joinPaths(paths));
												}
											});
		holder.addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoPicker(row);
			}
		});
		
		return convertView;
	}

	/**
	 * Each non-empty path is followed by a comma, so ["a","b"] gives "a,b,"; null or empty input
	 * gives "".
	 */
	private String joinPaths(ArrayList<String> paths){
		if(paths==null){
			return "";
		}
		if(paths.size()==0){
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		for(String path:paths){
			if(TextUtils.isEmpty(path)){
				continue;
			}
			stringBuilder.append(path).append(",");
		}

		return stringBuilder.toString();
	}

	/**
	 * Splits on commas, keeps order, and drops empty and duplicate entries: "a,,b,a," gives [a,
	 * b]. A path containing a comma would be split, so paths must not contain commas.
	 */
	private ArrayList<String> splitPaths(String pathsStr){
		ArrayList<String> paths = new ArrayList<>();
		if(TextUtils.isEmpty(pathsStr)){
			return paths;
		}
		for(String path:pathsStr.split(",")){
			if(TextUtils.isEmpty(path)||paths.contains(path)){
				continue;
			}
			paths.add(path);
		}
		return paths;
	}

	private void showPhotoPicker(final Row row){

		// The custom view is put on the window only after show(), once the dialog has built its
		// own layout, so the list replaces that layout.
		final Dialog dialog = new AlertDialog.Builder(activity).create();
		dialog.getWindow().setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(activity).inflate(R.layout.tree_poupwindow_layout, null);
		ListView poupwindow_lv = (ListView) view.findViewById(R.id.poupwindow_lv);
		final String[] list = {"拍照", "从手机相册中选择"};
		// A folder path unique to the row through its rowid1; only the camera receives it.
		final String attachPath = "attach/"+row.getValue("rowid1")+"/img";
		poupwindow_lv.setAdapter(new ArrayAdapter<>(activity,R.layout.tree_poupwindow_item, list));
		poupwindow_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Option 0 starts the camera with the row's folder, and option 1 starts the
				// gallery. Both dismiss the dialog first and pass flag -1. An exception while
				// starting the camera is ignored.
				switch (position) {
					case 0:
						dialog.dismiss();
						Intent camera = new Intent(activity, CameraActivity.class);
						try {
							camera.putExtra("flag", -1);
							camera.putExtra("noticepath", attachPath);
							activity.startActivityForResult(camera,requestCodeCamera);
						} catch (Exception e) {
						}

						break;
					case 1:
						dialog.dismiss();
						Intent intent_phone = new Intent(activity, ShowImageActivity.class);
						intent_phone.putExtra("flag", -1);
						activity.startActivityForResult(intent_phone,requestCodeImage);
						break;
				}
				// Called after either option starts its activity, so the host knows which row the
				// coming result belongs to.
				if (listener != null) {
					listener.onRowSelected(row);
				}
			}

		});
		// Cancel only closes the dialog; the listener is not told.
		TextView cancelTextView = (TextView) view.findViewById(R.id.poupwindow_cancel);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * row is the row bound at the moment, which the text watchers write to.
	 */
	class ReimburseViewHolder {
		TextView explainText, deleteView,typeText,timeText,addView;
		EditText amountEdit,remarkEdit;
		Row row;
		View timeLayout,typeLayout;
		ImageView addImage;
		RecyclerView imagesRecycler;
	}
}
