/*
 * ListView adapter that renders each Row with one of ten layouts chosen by its "type" field, which
 * runs from 0 to 10 with 2 and 3 sharing the time layout. The layouts cover editable text, time
 * and user rows, a user image strip, a send button, read-only text, an image, a head avatar with
 * name and a title. For new views getView inflates the layout and fills a ViewHolder2; otherwise
 * it reuses the holder stored as the tag. It then sets the divider, binds the row and attaches a
 * whole-row click that reports the row and its type to itemClickListener. Edit fields and the
 * image strip write changes back into the row's "value", so the Row list keeps the data as views
 * are recycled.
 */
package com.example.netvmeet.commonView.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.adpter.GalleryNameDeleteAdapter;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

public class CommonListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;
	/**
	 * Holder of the view being bound; setDevider reads it, so it is valid only during a getView
	 * call.
	 */
	private ViewHolder2 holder;
	
	private ItemClickListener itemClickListener;//点击监听器
	
	@Override
	public Object getItem(int position) {
		return getRow(position);
	}
	
	public CommonListAdapter(Context context, ArrayList<Row> rows) {
		super();
		this.context = context;
		this.rows = rows;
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
		// Parses "type", e.g. "5" gives 5; values must lie in 0 to getViewTypeCount()-1 for
		// ListView to recycle by type, and a non-numeric type throws NumberFormatException.
		return Integer.parseInt(rows.get(position).getValue("type"));
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);

		final Row row = getRow(position);//该行的数据源
		
		// Because view types are reported, a recycled convertView has the layout of this type, and
		// its holder holds the matching fields.
		if (convertView == null) {// 获取新布局，但在返回时，和convertView一起
			holder = new ViewHolder2();
			switch (itemViewType) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_single_topic, parent, false);
				holder.topicHint=(TextView) convertView.findViewById(R.id.common_singleTopic_hint);
				holder.topicEdit=(EditText) convertView.findViewById(R.id.common_singleTopic_edit);
				holder.divider=convertView.findViewById(R.id.common_singleTopic_divider);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_multi_edit, parent, false);
				holder.multiHint=(TextView) convertView.findViewById(R.id.common_multiEdit_hint);
				holder.multiEdit=(EditText) convertView.findViewById(R.id.common_multiEdit_edit);
				holder.divider=convertView.findViewById(R.id.common_multiEdit_divider);
				break;
			case 2:
			case 3:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_sel_time, parent, false);
				holder.timeHint=(TextView) convertView.findViewById(R.id.common_selTime_hint);
				holder.timeText=(TextView) convertView.findViewById(R.id.common_selTime_time);
				holder.timeContainer=(RelativeLayout) convertView.findViewById(R.id.common_selTime_con);
				holder.divider=convertView.findViewById(R.id.common_selTime_devider);
				break;
			case 4:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_sel_user_str, parent, false);
				holder.userStrHint=(TextView) convertView.findViewById(R.id.common_selUserStr_hint);
				holder.userStrUser=(TextView) convertView.findViewById(R.id.common_selUserStr_user);
				holder.divider=convertView.findViewById(R.id.common_selUserStr_devider);
				break;
			case 5:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_sel_user_img, parent, false);
				holder.userImgHint=(TextView) convertView.findViewById(R.id.common_selUserImg_hint);
				holder.userImgAdd=(ImageView) convertView.findViewById(R.id.common_selUserImg_add);
				holder.userImgRecycler=(RecyclerView) convertView.findViewById(R.id.common_selUserImg_recycler);
				holder.divider=convertView.findViewById(R.id.common_selUserImg_devider);
				break;
			case 6:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_btn_send, parent, false);
				holder.sendButton=(Button) convertView.findViewById(R.id.common_btnSend_send);
				holder.divider=convertView.findViewById(R.id.common_btnSend_devider);
				break;
			case 7:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_single_show, parent, false);
				holder.showHint=(TextView) convertView.findViewById(R.id.common_singleShow_hint);
				holder.showText=(TextView) convertView.findViewById(R.id.common_singleShow_tv);
				holder.divider=convertView.findViewById(R.id.common_singleShow_divider);
				break;
			case 8:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_img_show, parent, false);
				holder.imageView=(ImageView) convertView.findViewById(R.id.common_imgShow_iv);
				holder.divider=convertView.findViewById(R.id.common_imgShow_devider);
				break;
			case 9:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_head_show, parent, false);
				holder.divider=convertView.findViewById(R.id.common_showHead_divider);
				holder.avatarView=(ImageView) convertView.findViewById(R.id.common_showHead_avatar);
				holder.nameText=(TextView) convertView.findViewById(R.id.common_showHead_name);
				break;
			case 10:
				convertView = LayoutInflater.from(context).inflate(R.layout.common_title_show, parent, false);
				holder.divider=convertView.findViewById(R.id.common_titleShow_divider);
				holder.titleHint=(TextView) convertView.findViewById(R.id.common_titleShow_hint);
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
		case 0:
			// The position tag must be set before setText below, since setText fires the watcher,
			// which writes to the row found through this tag; with a stale tag the new text would
			// land in the previous row.
			holder.topicEdit.setTag(position);
			holder.topicHint.setText(row.getValue("cn"));
			// Drops any focus the recycled field may still hold from the row it showed before.
			holder.topicEdit.clearFocus();
			// Adds at most one watcher per EditText; later binds reuse it, and it follows the
			// position tag.
			attachEditWatcher(holder.topicEdit);
			holder.topicEdit.setText(row.getValue("value"));
			holder.topicEdit.setHint(row.getValue("cn2"));
			break;
		case 1:
			holder.multiEdit.setTag(position);
			holder.multiHint.setText(row.getValue("cn"));
			holder.multiEdit.clearFocus();
			attachEditWatcher(holder.multiEdit);
			holder.multiEdit.setText(row.getValue("value"));
			break;
		case 2:
		case 3:
			holder.timeHint.setText(row.getValue("cn"));
			holder.timeText.setText(row.getValue("value"));
			break;
		case 4:
			holder.userStrHint.setText(row.getValue("cn"));
			// Converts the row's "value" into display names, passing the unknown-name string as
			// the second argument.
			holder.userStrUser.setText(DataTool.getNamesFromMacs(row.getValue("value"),context.getString(R.string.myApp_unknown_name)));
			break;
		case 5:
			holder.userImgHint.setText(row.getValue("cn"));
			
			// The strip is rebuilt on every bind: a new horizontal layout manager and a new
			// adapter from the row's current value.
			LinearLayoutManager layoutManager=new LinearLayoutManager(context);//layoutManager是水平添加视图，LayoutManager是布局内容
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.userImgRecycler.setLayoutManager(layoutManager);// 控件布局管理器
			
			final GalleryNameDeleteAdapter adapter = new GalleryNameDeleteAdapter(context,row.getValue("value"));
			holder.userImgRecycler.setAdapter(adapter);
			adapter.setListener(new StringResultListener() {
				@Override
				public void onStringResult(String remainStr) {
					adapter.setSelectedNames(remainStr);
					row.setValue("value", remainStr);
				}
			});
			
			break;
		case 6:
			holder.sendButton.setText(row.getValue("cn"));
			break;
		case 7:
			holder.showHint.setText(row.getValue("cn"));
			holder.showText.setText(row.getValue("value"));
			break;
		case 8:
			// Decodes the file at the path in "value" on the calling thread; if decoding fails,
			// decodeFile returns null and the ImageView is cleared.
			Bitmap bitmap = BitmapFactory.decodeFile(row.getValue("value"));
			holder.imageView.setImageBitmap(bitmap);
			break;
		case 9:
			holder.nameText.setText(DataTool.getNamesFromMacs(row.getValue("value"),context.getString(R.string.myApp_unknown_name)));
			
			// The row's "value" gives both the displayed name and, through ImageShowHelper, the
			// document id of the head image; default_useravatar is passed for both placeholder
			// arguments.
			String documentID=ImageShowHelper.getHeadImage(row.getValue("value"));
			ImageShowHelper.ShowFileImage_Center_Circle(context, documentID, R.drawable.default_useravatar, R.drawable.default_useravatar, holder.avatarView);
			break;
		case 10:
			holder.titleHint.setText(row.getValue("cn"));
			break;
		}
		// 点击整行，回调该行数据和类型
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickListener!=null) {
					// The type is read again for this position when clicked; e.g. a type 2 row
					// reports (row, 2), which CommonListActivity turns into a date-time picker.
					itemClickListener.onItemClick(row, getItemViewType(position));
				}
			}
		});
		
		return convertView;
	}
	
	public void attachEditWatcher(EditText editText){
		// A keyed tag guards against adding a second watcher. The key is a resource id, as
		// setTag(int, Object) requires, and it leaves the plain tag free for the position.
		if (editText.getTag(R.id.common_singleTopic_edit) instanceof EditWatcher) {
			return;
		}
		EditWatcher editWatcher=new EditWatcher(editText);
		editText.addTextChangedListener(editWatcher);
		editText.setTag(R.id.common_singleTopic_edit, editWatcher);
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

	private void setDevider(Row row) {
		// "1" shows the divider; any other value hides it with GONE, so it takes no height.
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
		// Must exceed the largest type value, 10; 12 gives slots 0 to 11.
		return 12;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Holds fields for every layout; for a given view only those set in the matching inflate case
	 * are non-null.
	 */
	private class ViewHolder2 {//列表每行内容
		//编辑
		TextView topicHint;
		EditText topicEdit;
		TextView multiHint;
		EditText multiEdit;
		
		//时间
		TextView timeHint;
		TextView timeText;
		RelativeLayout timeContainer;
		
		//选人
		TextView userStrHint;
		TextView userStrUser;
		
		TextView userImgHint;
		ImageView userImgAdd;
		RecyclerView userImgRecycler;
		
		//按钮发送
		Button sendButton;
		
		//显示文本和图片
		ImageView imageView;
		TextView showHint;
		TextView showText;
		
		ImageView avatarView;
		TextView nameText;
		
		TextView titleHint;
		View divider;//分割线
	}

}
