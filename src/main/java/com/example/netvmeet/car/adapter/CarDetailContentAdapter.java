/*
 * Renders a car-request detail form as a list in which each Row describes one field through string
 * values: "type" picks one of eleven layouts, "cn" and "cn2" give labels, "value" holds the
 * content, and "clickable" set to "0" greys out buttons. getView inflates the layout for a type
 * once, caches its child views in a ViewHolder2 kept as the view's tag, and then rebinds text and
 * listeners for the current row on every call. Edits and radio choices are written straight back
 * into the Row objects, so the caller reads results from the same list it passed in. Three
 * optional callbacks, set through setters, report row taps, button or choice taps by position, and
 * text changes.
 */
package com.example.netvmeet.car.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.AfterTextChangedListener;
import com.example.netvmeet.callback.ChildClickListener;
import com.example.netvmeet.callback.RowSelectListener;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;

public class CarDetailContentAdapter extends BaseAdapter {
	/**
	 * Shared by reference with the caller, so writes made by getView's listeners land in the
	 * caller's rows; getCount treats null as empty.
	 */
	private ArrayList<Row> rows;
	private Context context;
	private HashMap<String,String> tags;
	private LayoutInflater inflater;
	private RowSelectListener itemClickListener;
	private ChildClickListener childClickListener;
	private AfterTextChangedListener textChangeListener;
	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public void setItemClickListener(RowSelectListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	public void setChildClickListener(ChildClickListener childClickListener) {
		this.childClickListener = childClickListener;
	}
	public void setTextChangeListener(
			AfterTextChangedListener textChangeListener) {
		this.textChangeListener = textChangeListener;
	}
	/**
	 * Replaces the list and asks the attached view to redraw; passing null makes getCount return
	 * 0.
	 */
	public void setRows(ArrayList<Row> rows) {
		this.rows = rows;
		this.notifyDataSetChanged();
	}
	public CarDetailContentAdapter(Context context,ArrayList<Row> rows){
		super();
		this.context = context;
		this.rows = rows;
		
		tags = new HashMap<String, String>();
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Each row's "type" value must be the decimal text of an int from 0 to 10. Integer.parseInt
	 * throws NumberFormatException for any other text. A number outside that range matches no
	 * inflate case in getView, so convertView stays null and setTag throws.
	 */
	@Override
	public int getItemViewType(int position) {
	    return Integer.parseInt(rows.get(position).getValue("type"));
	}
	/**
	 * Must equal the number of type codes handled in getView (0 through 10), because the list
	 * pools recycled views by type and expects every type to be below this count.
	 */
	@Override
	public int getViewTypeCount() {
	    return 11;
	}
	@Override
	public int getCount() {
		if(rows == null)
			return 0;
		return rows.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		final Row row = getRow(position);
		final int type = getItemViewType(position);
		// The list hands back only views first created for the same view type, so a recycled
		// view's tag holds a holder whose fields fit this type.
		if (convertView == null) {
			holder = new ViewHolder2();
			switch(type){
			case 0:
				convertView = inflater.inflate(R.layout.cardetail_content_single, parent,false);
				holder.singleHint = (TextView) convertView.findViewById(R.id.content_single_hint);
				holder.singleText = (TextView) convertView.findViewById(R.id.content_single_tv);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.cardetail_content_multi, parent,false);
				holder.multiHint = (TextView) convertView.findViewById(R.id.content_multi_hint);
				holder.multiText = (TextView) convertView.findViewById(R.id.content_multi_tv);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.cardetail_content_comment, parent,false);
				holder.commentHint = (TextView) convertView.findViewById(R.id.content_comment_hint);
				holder.commentEdit = (EditText) convertView.findViewById(R.id.content_comment_edit);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.cardetail_content_selcomment, parent,false);
				holder.agreeButton = (RadioButton) convertView.findViewById(R.id.btn_agree);
				holder.disagreeButton = (RadioButton) convertView.findViewById(R.id.btn_unagree);
				break;
			case 4:
				convertView = inflater.inflate(R.layout.cardetail_content_seluser, parent,false);
				holder.selUserHint = (TextView) convertView.findViewById(R.id.content_seluser_hint);
				holder.selUserText = (TextView) convertView.findViewById(R.id.content_seluser_tv);
				break;
			case 5:
				convertView = inflater.inflate(R.layout.cardetail_content_edit, parent,false);
				holder.editHint = (TextView) convertView.findViewById(R.id.content_edit_hint);
				holder.editText = (EditText) convertView.findViewById(R.id.content_edit_tv);
				break;
			case 6:
				convertView = inflater.inflate(R.layout.cardetail_content_commint, parent,false);
				holder.commitButton = (Button) convertView.findViewById(R.id.btn_commit);
				break;
			// Types 7 and 8 share the user-picker layout with type 4 and are bound the same way
			// below.
			case 7:
			case 8:
				convertView = inflater.inflate(R.layout.cardetail_content_seluser, parent,false);
				holder.selUserHint = (TextView) convertView.findViewById(R.id.content_seluser_hint);
				holder.selUserText = (TextView) convertView.findViewById(R.id.content_seluser_tv);
				break;
			case 9:
				convertView = inflater.inflate(R.layout.cardetail_content_single_go, parent,false);
				holder.singleHint = (TextView) convertView.findViewById(R.id.content_singleGo_hint);
				holder.singleText = (TextView) convertView.findViewById(R.id.content_singleGo_tv);
				break;
			case 10:
				convertView = inflater.inflate(R.layout.cardetail_content_comment_typical, parent,false);
				holder.typicalText = (TextView) convertView.findViewById(R.id.content_comment_typic);
				holder.commentHint = (TextView) convertView.findViewById(R.id.content_comment_hint);
				holder.commentEdit = (EditText) convertView.findViewById(R.id.content_comment_edit);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		// This second switch runs on every call, whether the view is new or recycled, so every
		// field that varies by row must be set here.
		switch(type){
		case 0:
		case 9:
			if(row != null) {
				holder.singleHint.setText(row.getValue("cn"));
				holder.singleText.setText(row.getValue("value"));
			}
			break;
		case 1:
			holder.multiHint.setText(row.getValue("cn"));
			holder.multiText.setText(row.getValue("value"));
			break;
		case 2:
			holder.commentHint.setText(row.getValue("cn"));
			// The holder outlives the row it was built for, so the watcher from the previous
			// binding must come off before setText; otherwise setText would fire it and copy this
			// row's text into the row bound earlier, and watchers would pile up on each rebinding.
			if(holder.watcher != null)
				holder.commentEdit.removeTextChangedListener(holder.watcher);
			holder.commentEdit.setText(row.getValue("value"));
			// Attached only after setText, so loading the stored value is not reported as a user
			// edit; the holder keeps it so the next binding can remove it.
			holder.commentEdit.addTextChangedListener(holder.watcher = new TextWatcher() {
				public void afterTextChanged(Editable arg0) {
					// The row is updated before the callback, so the listener sees the new value
					// already in the row.
					row.setValue("value", arg0.toString());
					if(textChangeListener != null){
						textChangeListener.onAferTextChanged(row,arg0.toString());
					}
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			break;
		case 3:
			holder.agreeButton.setText(row.getValue("cn"));
			holder.disagreeButton.setText(row.getValue("cn2"));
			// A "value" of "1" checks agree and "0" checks disagree; any other text, including
			// empty, leaves both unchecked.
			holder.agreeButton.setChecked("1".equals(row.getValue("value")));
			holder.disagreeButton.setChecked("0".equals(row.getValue("value")));
			// The normal background is set first on every bind, because a recycled view may still
			// carry the grey one from a non-clickable row.
			holder.agreeButton.setBackgroundResource(R.drawable.circle_corner_blue_bg);
			holder.disagreeButton.setBackgroundResource(R.drawable.circle_corner_blue_bg);
			if(row.getValue("clickable").equals("0")){
				holder.agreeButton.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
				holder.disagreeButton.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
			}
			holder.agreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice is stored even when "clickable" is "0"; only the callback is held
					// back.
					row.setValue("value","1");
					if(childClickListener != null && !row.getValue("clickable").equals("0"))
						childClickListener.onChildClick(position);
				}
			});
			holder.disagreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					row.setValue("value","0");
					if(childClickListener != null && !row.getValue("clickable").equals("0"))
						childClickListener.onChildClick(position);
				}
			});
			break;
		case 4:
			holder.selUserHint.setText(row.getValue("cn"));
			holder.selUserText.setText(row.getValue("value"));
			break;
		case 5:
			holder.editHint.setText(row.getValue("cn"));
			// Same watcher swap as type 2, but this watcher only updates the row and never calls
			// textChangeListener.
			if(holder.watcher != null)
				holder.editText.removeTextChangedListener(holder.watcher);
			holder.editText.setText(row.getValue("value"));
			holder.editText.addTextChangedListener(holder.watcher = new TextWatcher() {
				public void afterTextChanged(Editable arg0) {
					row.setValue("value", arg0.toString());
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			break;
		case 6:
			holder.commitButton.setText(row.getValue("cn"));
			// Reset before the clickable test for the same recycling reason as the radio buttons.
			holder.commitButton.setBackgroundResource(R.drawable.circle_corner_blue_bg);
			if(row.getValue("clickable").equals("0")){
				holder.commitButton.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
			}
			holder.commitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(childClickListener != null && !row.getValue("clickable").equals("0"))
						childClickListener.onChildClick(position);
				}
			});
			break;
		case 7:
		case 8:
			holder.selUserHint.setText(row.getValue("cn"));
			holder.selUserText.setText(row.getValue("value"));
			break;
		case 10:
			holder.commentHint.setText(row.getValue("cn"));
			if(holder.watcher != null)
				holder.commentEdit.removeTextChangedListener(holder.watcher);
			holder.commentEdit.setText(row.getValue("value"));
			// Tapping the typical-text view reports the position without checking "clickable",
			// unlike the type 3 and type 6 buttons.
			holder.typicalText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(childClickListener != null)
						childClickListener.onChildClick(position);
				}
			});
			holder.commentEdit.addTextChangedListener(holder.watcher = new TextWatcher() {
				public void afterTextChanged(Editable arg0) {
					row.setValue("value", arg0.toString());
					if(textChangeListener != null){
						textChangeListener.onAferTextChanged(row,arg0.toString());
					}
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			break;
		}

		// A new listener is set on every bind, so a recycled row view reports the row it now shows
		// rather than the one it was created for.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemClickListener != null){
					itemClickListener.onRowSelected(row);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views for every type; only the fields filled for this view's type are
	 * non-null. watcher is the TextWatcher currently attached to this view's EditText.
	 */
	private class ViewHolder2 {
		TextView singleHint;
		TextView singleText;
		TextView multiHint;
		TextView multiText;
		TextView selUserHint;
		TextView selUserText;
		TextView commentHint;
		EditText commentEdit;
		RadioButton agreeButton;
		RadioButton disagreeButton;
		TextView editHint;
		EditText editText;
		Button commitButton;
		TextView typicalText;
		TextWatcher watcher;
	}

}
