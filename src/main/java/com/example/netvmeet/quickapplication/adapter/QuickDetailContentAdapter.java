/*
 * Renders a form as a list in which each Row's "type" field picks the item layout. The layouts are
 * read-only label/value pairs, editable comment and text fields, agree/disagree buttons and a
 * commit button. Edits and button choices are written straight back into the Row's "value" field,
 * so the rows list also holds the form state for the caller. Button and typical-text clicks go to
 * the ChildClickListener as the item position, and a click on the whole item goes to the row
 * listener. setRows swaps in a new list and redraws.
 */
package com.example.netvmeet.quickapplication.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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

public class QuickDetailContentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;
	private LayoutInflater inflater;
	
	private HashMap<String, String> valueCache;
	
	private RowSelectListener itemClickListener;
	
	private ChildClickListener childClickListener;
	public void setChildClickListener(ChildClickListener childClickListener) {
		this.childClickListener = childClickListener;
	}

	private AfterTextChangedListener textChangeListener;
	
	public void setRows(ArrayList<Row> rows) {
		this.rows = rows;
		notifyDataSetChanged();
	}

	public QuickDetailContentAdapter(Context context, ArrayList<Row> rows) {
		this.context = context;
		this.rows = rows;
		this.valueCache = new HashMap<String, String>();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (rows == null) {
			return 0;
		}
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Row getRow(int position) {
		return rows.get(position);
	}

	/**
	 * Must cover every "type" value in use, because ListView requires getItemViewType to return a
	 * number from 0 up to this count minus one, here 0 through 10.
	 */
	@Override
	public int getViewTypeCount() {
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		Row r = getRow(position);
		// The "type" field must hold a decimal number; any other text makes parseInt throw
		// NumberFormatException during layout.
		String typeStr = r.getValue("type");
		return Integer.parseInt(typeStr);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContentHolder holder = null;
		final Row row = getRow(position);
		int itemViewType = getItemViewType(position);
		// Inflation depends on the type because ListView only hands back a recycled view of the
		// same type, so a reused holder always has the fields that type needs.
		if (convertView == null) {
			holder = new ContentHolder();
			switch (itemViewType) {
			case 0:
				convertView = inflater.inflate(R.layout.cardetail_content_single, parent, false);
				holder.singleHintText = (TextView) convertView.findViewById(R.id.content_single_hint);
				holder.singleValueText = (TextView) convertView.findViewById(R.id.content_single_tv);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.cardetail_content_multi, parent, false);
				holder.multiHintText = (TextView) convertView.findViewById(R.id.content_multi_hint);
				holder.multiValueText = (TextView) convertView.findViewById(R.id.content_multi_tv);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.cardetail_content_comment, parent, false);
				holder.commentHintText = (TextView) convertView.findViewById(R.id.content_comment_hint);
				holder.commentEdit = (EditText) convertView.findViewById(R.id.content_comment_edit);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.cardetail_content_selcomment, parent, false);
				holder.agreeButton = (RadioButton) convertView.findViewById(R.id.btn_agree);
				holder.disagreeButton = (RadioButton) convertView.findViewById(R.id.btn_unagree);
				break;
			case 4:
				convertView = inflater.inflate(R.layout.cardetail_content_seluser, parent, false);
				holder.selUserHintText = (TextView) convertView.findViewById(R.id.content_seluser_hint);
				holder.selUserValueText = (TextView) convertView.findViewById(R.id.content_seluser_tv);
				break;
			case 5:
				convertView = inflater.inflate(R.layout.cardetail_content_edit, parent, false);
				holder.editHintText = (TextView) convertView.findViewById(R.id.content_edit_hint);
				holder.editValueEdit = (EditText) convertView.findViewById(R.id.content_edit_tv);
				break;
			case 6:
				convertView = inflater.inflate(R.layout.cardetail_content_commint, parent, false);
				holder.commitButton = (Button) convertView.findViewById(R.id.btn_commit);
				break;
			// Types 7 and 8 use the same select-user layout and fields as type 4 and are bound the
			// same way below.
			case 7:
			case 8:
				convertView = inflater.inflate(R.layout.cardetail_content_seluser, parent, false);
				holder.selUserHintText = (TextView) convertView.findViewById(R.id.content_seluser_hint);
				holder.selUserValueText = (TextView) convertView.findViewById(R.id.content_seluser_tv);
				break;
			case 9:
				convertView = inflater.inflate(R.layout.cardetail_content_single_go, parent, false);
				holder.singleHintText = (TextView) convertView.findViewById(R.id.content_singleGo_hint);
				holder.singleValueText = (TextView) convertView.findViewById(R.id.content_singleGo_tv);
				break;
			case 10:
				convertView = inflater.inflate(R.layout.cardetail_content_comment_typical, parent, false);
				holder.typicText = (TextView) convertView.findViewById(R.id.content_comment_typic);
				holder.commentHintText = (TextView) convertView.findViewById(R.id.content_comment_hint);
				holder.commentEdit = (EditText) convertView.findViewById(R.id.content_comment_edit);
				break;

			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ContentHolder) convertView.getTag();
		}

		// The bind step runs on every call, for new and recycled views alike, and fills only the
		// holder fields that belong to this type.
		switch (itemViewType) {
		case 0:
		case 9:
			// Only types 0 and 9 check for a null row; the other types dereference it directly.
			if (row != null) {
				holder.singleHintText.setText(row.getValue("cn"));
				holder.singleValueText.setText(row.getValue("value"));
			}
			break;
		case 1:
			holder.multiHintText.setText(row.getValue("cn"));
			holder.multiValueText.setText(row.getValue("value"));
			break;
		case 2:
			holder.commentHintText.setText(row.getValue("cn"));
			// The previous watcher must be removed before setText. Otherwise setting this row's
			// value would fire the watcher of the row the view showed before and copy this text
			// into that row. The new watcher is stored in the holder so the next bind can remove
			// it.
			holder.commentEdit.removeTextChangedListener(holder.commentWatcher);
			holder.commentEdit.setText(row.getValue("value"));
			holder.commentEdit.addTextChangedListener(holder.commentWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					// Each keystroke writes the full text back into the row, then notifies
					// textChangeListener if one is set.
					row.setValue("value", s.toString());
					if(textChangeListener != null){
						textChangeListener.onAferTextChanged(row, s.toString());
					}
				}
			});
			break;
		case 3:
			holder.agreeButton.setText(row.getValue("cn"));
			holder.disagreeButton.setText(row.getValue("cn2"));
			
			// Both buttons are first reset to the normal background because a recycled view may
			// still carry the disabled look from an earlier row. They get the disabled look only
			// when "clickable" is "0".
			holder.agreeButton.setBackgroundResource(R.drawable.circle_corner_blue_bg);
			holder.disagreeButton.setBackgroundResource(R.drawable.circle_corner_blue_bg);
			if(row.getValue("clickable").equals("0")){
				holder.agreeButton.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
				holder.disagreeButton.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
			}
			holder.agreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice is recorded as "1" even when "clickable" is "0"; only the child
					// callback is held back in that case.
					row.setValue("value", "1");
					if (childClickListener != null){
						if(!row.getValue("clickable").equals("0")){
							childClickListener.onChildClick(position);
						}
					}
				}
			});
			holder.disagreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disagree records "0" and follows the same "clickable" gate as agree.
					row.setValue("value", "0");
					if (childClickListener != null){
						if(!row.getValue("clickable").equals("0")){
							childClickListener.onChildClick(position);
						}
					}
				}
			});
			break;
		case 4:
			holder.selUserHintText.setText(row.getValue("cn"));
			holder.selUserValueText.setText(row.getValue("value"));
			break;
		case 5:
			holder.editHintText.setText(row.getValue("cn"));
			// The watcher is swapped as in the comment case, using its own holder slot, so the old
			// row is not overwritten on recycle. This watcher only updates the row and sends no
			// notification.
			holder.editValueEdit.removeTextChangedListener(holder.editWatcher);
			holder.editValueEdit.setText(row.getValue("value"));
			holder.editValueEdit.addTextChangedListener(holder.editWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					row.setValue("value", s.toString());
				}
			});
			break;
		case 6:
			holder.commitButton.setText(row.getValue("cn"));
			// The commit button is reset to the normal background first, then gets the disabled
			// look when "clickable" is "0", which also blocks its callback.
			holder.commitButton.setBackgroundResource(R.drawable.circle_corner_blue_bg);
			if(row.getValue("clickable").equals("0")){
				holder.commitButton.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
			}
			holder.commitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (childClickListener != null){
						if(!row.getValue("clickable").equals("0")){
							childClickListener.onChildClick(position);
						}
					}
				}
			});
			break;
		case 7:
		case 8:
			holder.selUserHintText.setText(row.getValue("cn"));
			holder.selUserValueText.setText(row.getValue("value"));
			break;
		case 10:
			holder.commentHintText.setText(row.getValue("cn"));
			// Type 10 reuses the comment views and commentWatcher slot. This cannot clash with
			// type 2 because views of different types are never swapped.
			holder.commentEdit.removeTextChangedListener(holder.commentWatcher);
			holder.commentEdit.setText(row.getValue("value"));
			
			holder.typicText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the typical text is passed on as the position regardless of
					// "clickable", unlike the buttons.
					if (childClickListener != null)
						childClickListener.onChildClick(position);				}
			});
			
			holder.commentEdit.addTextChangedListener(holder.commentWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					row.setValue("value", s.toString());
					if(textChangeListener != null){
						textChangeListener.onAferTextChanged(row, s.toString());
					}
				}
			});
			break;
		default:
			break;
		}

		// Set on every bind so the captured Row matches the item now shown; nothing happens while
		// itemClickListener is null.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onRowSelected(row);
			}
		});

		return convertView;
	}

	/**
	 * One holder class serves all eleven types; for a given view only the fields its type looked
	 * up are non-null.
	 */
	private class ContentHolder {
		TextView singleHintText;
		TextView singleValueText;

		TextView multiHintText;
		TextView multiValueText;

		TextView commentHintText;
		EditText commentEdit;
		TextWatcher commentWatcher;

		RadioButton agreeButton;
		RadioButton disagreeButton;

		TextView selUserHintText;
		TextView selUserValueText;
		
		TextView editHintText;
		EditText editValueEdit;
		TextWatcher editWatcher;
		
		Button commitButton;
		
		TextView typicText;
	}
}
