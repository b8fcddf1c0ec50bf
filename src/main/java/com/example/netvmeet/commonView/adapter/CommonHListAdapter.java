/*
 * ListView adapter for Rows whose "type" field picks one of three layouts: 6 a send button, 7 a
 * label with horizontal text, and 11 an image strip in a RecyclerView. For a new view getView
 * inflates the layout; otherwise it reuses the ViewHolder2 stored as the tag. It then sets the
 * divider, binds the row's fields and attaches click handlers. Whole-row clicks go to
 * itemClickListener with the row and its type, while taps on the image strip or its add icon go to
 * actionListener. Changes made in the image strip are written back into the row's "value", so a
 * rebind shows them.
 */
package com.example.netvmeet.commonView.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.RecylerImgAdapter;
import com.example.netvmeet.callback.RowIndexListener;
import com.example.netvmeet.callback.StringListListener;
import com.example.netvmeet.commonView.util.CommenAdapterUtil;
import com.example.netvmeet.util.DialogUtil;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class CommonHListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Row> rows;
	private String TAG = "CarSendAdapter";
	/**
	 * Holder of the view being bound right now; reassigned at the start of each getView and read
	 * by setDevider in the same call.
	 */
	private ViewHolder2 holder;
	
	private ItemClickListener itemClickListener;//点击监听器
	
	/**
	 * Receives the row and its type when the image strip or its add icon is tapped.
	 */
	private RowIndexListener actionListener;//点击图片区域的监听器
	
	@Override
	public Object getItem(int position) {
		return getRow(position);
	}
	public CommonHListAdapter(Activity ac, ArrayList<Row> rows) {
		super();
		this.activity = ac;
		this.rows = rows;
	}
	
	public void setActionListener(RowIndexListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public int getCount() {
		if (rows == null) {
			return 0;
		}

		return rows.size();
	}

	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Parses the row's "type" string, e.g. "11" gives 11; the value must stay below
		// getViewTypeCount (15) so ListView can recycle views by type.
		return Integer.parseInt(rows.get(position).getValue("type"));
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemViewType = getItemViewType(position);

		final Row row = getRow(position);//该行的数据源
		
		// ListView only hands back a convertView of the same type, so a reused holder already has
		// the fields this type binds.
		if (convertView == null) {// 获取新布局，但在返回时，和convertView一起
			holder = new ViewHolder2();
			switch (itemViewType) {
			case 6://发送
				convertView = LayoutInflater.from(activity).inflate(R.layout.common_btn_send, parent, false);
				holder.sendButton=(Button) convertView.findViewById(R.id.common_btnSend_send);
				holder.divider=convertView.findViewById(R.id.common_btnSend_devider);
				break;
			case 7://显示文本，水平
				convertView = LayoutInflater.from(activity).inflate(R.layout.common_single_show_h, parent, false);
				holder.hint=(TextView) convertView.findViewById(R.id.common_singleShow_hint_h);
				holder.text=(TextView) convertView.findViewById(R.id.common_singleShow_tv_h);
				holder.divider=convertView.findViewById(R.id.common_singleShow_divider_h);
				break;
			case 11://选人头像
				convertView = LayoutInflater.from(activity).inflate(R.layout.common_sel_user_img, parent, false);
				holder.userHint=(TextView) convertView.findViewById(R.id.common_selUserImg_hint);
				holder.addImage=(ImageView) convertView.findViewById(R.id.common_selUserImg_add);
				holder.recycler=(RecyclerView) convertView.findViewById(R.id.common_selUserImg_recycler);
				holder.divider=convertView.findViewById(R.id.common_selUserImg_devider);
				break;
			}
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder2) convertView.getTag();// 获取ViewHolder对象
		}
		//设置分割线
		setDevider(row);
		
		// 绑定数据
		switch (itemViewType) {
		case 6:
			holder.sendButton.setText(row.getValue("cn"));
			break;
		case 7:
			holder.hint.setText(row.getValue("cn"));
			holder.text.setText(row.getValue("value"));
			break;
		case 11://选人，头像
			holder.userHint.setText(row.getValue("cn"));
			
			RecyclerView.LayoutManager layoutManager = null;
			boolean fillWidth = false;
			String viewType = row.getValue("direction");
			String vNum = row.getValue("vNum");
			// A grid needs "direction" equal to "grid" and a "vNum" starting with a digit. For
			// example "grid" with "3" gives a 3-column grid with fillWidth true; anything else
			// gives a single horizontal row.
			if (viewType.equals("grid")&&Character.isDigit(vNum.charAt(0))) {
				int spanCount=Integer.parseInt(vNum);
				layoutManager = new GridLayoutManager(activity, spanCount);
				fillWidth=true;
			}else {
				layoutManager=new LinearLayoutManager(activity);//layoutManager是水平添加视图，LayoutManager是布局内容
				((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
			}
			holder.recycler.setLayoutManager(layoutManager);// 控件布局管理器
			
			// A new image adapter is built on every bind, from the comma-separated "value" split
			// into a list.
			RecylerImgAdapter adapter = new RecylerImgAdapter(activity,CommenAdapterUtil.splitCommaToList(row.getValue("value")),fillWidth,row.getValue("isOnlyShow"));
			holder.recycler.setAdapter(adapter);
			adapter.setImageListListener(new StringListListener() {
				@Override
				public void onStrings(ArrayList<String> list) {
					// Joins the changed list back with commas into the row, so the data outlives
					// view recycling.
					row.setValue("value", CommenAdapterUtil.joinWithComma(list));
				}
			});
			
			holder.recycler.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener!=null) {
						actionListener.onRowAt(row, itemViewType);
					}
				}
			});
			//小相机，弹出dialog
			holder.addImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the image dialog for the row's "viewImgPath" first, then notifies
					// actionListener.
					DialogUtil.getInstance().showImageDialog(activity,row.getValue("viewImgPath"));
					if (actionListener!=null) {
						actionListener.onRowAt(row, itemViewType);
					}
				}
			});
			break;
		}
		// 点击整行，回调该行数据和类型
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickListener!=null) {
					// The type is read again for this position at click time.
					itemClickListener.onItemClick(row, getItemViewType(position));
				}
			}
		});
		
		return convertView;
	}
	
	
	/*
	 * 编辑内容，需要更新到数据源中
	 */
	class EditWatcher implements TextWatcher{
		private EditText editText;
		public EditWatcher(EditText editText) {
			this.editText=editText;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@SuppressWarnings("unchecked")
		@Override
		public void afterTextChanged(Editable s) {
			int index=(Integer) editText.getTag();
			
			Row row = rows.get(index);
			row.setValue("value", s.toString());
		}

	}

	/**
	 * "1" shows the divider; any other value hides it with GONE, so it takes no space. Must be
	 * called only after holder is set for the current view.
	 */
	private void setDevider(Row row) {
		if (row.getValue("dividerType").equals("1")) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Upper bound for type values; 15 leaves room above the highest type used here, 11.
		return 15;
	}

	private class ViewHolder2 {//列表每行内容
		//显示文本与图片
		TextView userHint;
		ImageView addImage;
		RecyclerView recycler;
		
		View divider;//分割线
		TextView hint;
		TextView text;
		Button sendButton;
	}

}
