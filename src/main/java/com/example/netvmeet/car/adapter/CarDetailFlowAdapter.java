/*
 * Turns one approval record into a vertical list of approval steps. bindRow splits the row's
 * "approver" value on ⊥ into one entry per approver. It then appends the "dispatcher" value as a
 * last entry when that value contains "_". getView splits each entry on "_" into uid, kind,
 * comment and time, and draws the name with a status tag, the comment, the time and a coloured or
 * grey avatar. Dashed connectors are hidden above the first item and below the last, so the steps
 * read as one chain.
 */
package com.example.netvmeet.car.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.views.VerticalDashView;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class CarDetailFlowAdapter extends BaseAdapter {
	private ArrayList<String> approvers;
	private Row row;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Loaded once in the constructor and passed as placeholders to every avatar load, so getView
	 * does not rebuild them per row.
	 */
	private final Drawable defaultHeadDrawable, greyHeadDrawable;
	
	@Override
	public Object getItem(int position) {
		return getApprover(position);
	}
	
	public CarDetailFlowAdapter(Context context, Row row){
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		bindRow(row);
		
		defaultHeadDrawable = ImageShowHelper.getDefaultHeadCircleDrawable(context, false);
		greyHeadDrawable = ImageShowHelper.getDefaultHeadCircleDrawable(context, true);
	}
	
	public void setRow(Row row){
		bindRow(row);
		notifyDataSetChanged();
	}
	
	/**
	 * A null row is ignored, which leaves the previous row and entry list in place.
	 */
	private void bindRow(Row row){
		if(row == null)
			return;
		
		this.row = row;
		// The list is reused and cleared, so getCount counts only the entries of the current row.
		if(approvers == null)
			approvers = new ArrayList<>();
		else
			approvers.clear();
		
		String approver = row.getValue("approver");
		if(!TextUtils.isEmpty(approver)){
			// Example: "A_1_ok_t⊥B⊥" becomes the entries "A_1_ok_t" and "B". An empty middle item,
			// as in "A⊥⊥B", becomes an empty entry, which getView draws blank.
			if(approver.endsWith("⊥"))
				approver = approver.substring(0,approver.length()-1);
			
			final String lists[] = approver.split("⊥");
			for(String item : lists)
				approvers.add(item);
		}
		
		// dispatcher
		if(row.getValue("dispatcher").contains("_")){
			// Only a dispatcher value containing "_" is added, so a bare id without separators
			// never becomes a step; its trailing ⊥ is dropped first.
			String dispatcher = row.getValue("dispatcher");
			if(row.getValue("dispatcher").endsWith("⊥"))
				dispatcher = dispatcher.substring(0,dispatcher.length()-1);
			approvers.add(dispatcher);
		}
	}

	@Override
	public int getCount() {
		if(approvers == null)
			return 0;
		return approvers.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getApprover(int position) {
		return approvers.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_oa_process_item, null);
			holder = new ViewHolder2();
			holder.contentText = (TextView) convertView.findViewById(R.id.process_content_tv);
			holder.timeText = (TextView) convertView.findViewById(R.id.process_time);
			holder.usernameText = (TextView) convertView.findViewById(R.id.process_username);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.process_touxiang);
			holder.topDash = (VerticalDashView) convertView.findViewById(R.id.dash_top);
			holder.bottomDash = (VerticalDashView) convertView.findViewById(R.id.dash_bottom);
			holder.replyButton = (Button) convertView.findViewById(R.id.btn_huiqian);
			
			// 状态
			holder.stateText = (TextView) convertView.findViewById(R.id.process_content_state);	// 同意 不同意
			holder.suggestionIcon = (ImageView) convertView.findViewById(R.id.img_suggesiton_detail);	// 审批意见标志
			// Hidden once when the view is created and not shown again anywhere in this adapter.
			holder.stateText.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		// Reset on every bind because recycled views may carry the state of another position; the
		// dash visibility is decided again at the end.
		holder.suggestionIcon.setVisibility(View.GONE);
		holder.replyButton.setVisibility(View.GONE);
		holder.topDash.setVisibility(View.INVISIBLE);
		holder.bottomDash.setVisibility(View.INVISIBLE);

		// An empty entry gives a blank row and returns before parsing, so the dashes stay
		// invisible for it.
		if(TextUtils.isEmpty(getApprover(position))){
			holder.usernameText.setText("");
			holder.contentText.setText("");
			holder.timeText.setText("");
			holder.avatarView.setImageDrawable(null);
			return convertView;
		}
		
		// uid_种类_评论_时间，种类：同意(1) 不同意(0)
		final String lists[] = approvers.get(position).split("_");
		// The display id drops the first three characters of the uid and prefixes "FF-", so the
		// uid must be at least three characters long; for example, "abc123" gives "FF-123".
		String username = "FF-" + lists[0].substring(3);
		String flag = "";

		// If the step belongs to currentMac, it is tagged 重审 whatever its kind. Otherwise a kind
		// of "1" or "0" picks one of the two labels, and any other kind leaves the flag empty.
		String currentMac = row.getValue("currentMac");
		// An entry with separators must have at least four parts, because lists[2] and lists[3]
		// are read.
		if(lists.length > 1){
			if(currentMac.equals(lists[0]))
				flag = "重审";
			else 
				if(lists[1].equals("1"))
					flag = "同意";
				else if(lists[1].equals("0"))
					flag = "不同意";
			
			holder.usernameText.setText(DataTool.getUserName(username, context.getString(R.string.myApp_unknown_name)) + " [" + flag + "]");
			holder.contentText.setText(lists[2]);
			holder.timeText.setText(DateTool.formatTime(lists[3]));
		}else{
			holder.usernameText.setText(DataTool.getUserName(username, context.getString(R.string.myApp_unknown_name)));
			
			holder.contentText.setText("");
			holder.timeText.setText("");
		}
		
		// 未审批或重审时显示灰色头像
		if(!TextUtils.isEmpty(flag) && !flag.equals("重审")){
			// The coloured avatar is shown only when the flag is set and is not 重审; an undecided
			// or re-review step gets the grey one.
			ImageShowHelper.showHead_circle(context, username, holder.avatarView, defaultHeadDrawable);
		}else{
			ImageShowHelper.showHead_circle_grey(context, username, holder.avatarView, greyHeadDrawable);
		}
		
		// With a single entry, position 0 is also the last, so both dashes stay hidden.
		if (position == 0)
			holder.topDash.setVisibility(View.INVISIBLE);
		else
			holder.topDash.setVisibility(View.VISIBLE);

		if (position == getCount()-1)
			holder.bottomDash.setVisibility(View.INVISIBLE);
		else
			holder.bottomDash.setVisibility(View.VISIBLE);
		return convertView;
	}

	private class ViewHolder2 {
		TextView contentText;
		TextView timeText;
		TextView usernameText;
		TextView stateText;
		ImageView avatarView;
		ImageView suggestionIcon;
		VerticalDashView topDash, bottomDash;
		Button replyButton;
	}

}
