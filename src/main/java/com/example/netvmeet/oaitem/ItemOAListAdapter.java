/*
 * Binds a list of EmailBean to OA rows, showing the document number, topic and formatted time. The
 * constructor keeps the caller's list reference, so changes to it appear after
 * notifyDataSetChanged. A row click is passed to the OnOAItemClickListener registered through
 * setOnOAItemClickListener.
 */
package com.example.netvmeet.oaitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.example.netvmeet.newoa.bean.EmailBean;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

public class ItemOAListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<EmailBean> emails;
	private Activity context;
	private OnOAItemClickListener listener;

	@Override
	public Object getItem(int position) {
		// Delegates to getEmail, so an index outside the list throws from List.get.
		return getEmail(position);
	}
	
	public void setOnOAItemClickListener(OnOAItemClickListener listener) {
		this.listener = listener;
	}

	public ItemOAListAdapter(Activity context,List<EmailBean> emails) {
		this.emails=emails;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing.
		if(emails==null){
			return 0;
		}
		return emails.size();
	}
	
	public EmailBean getEmail(int index){
		return emails.get(index);
	}

	@Override
	public View getView(int position, View convertvView, ViewGroup parent) {
		ViewHolder2 holder = null;
		if (convertvView == null) {
			convertvView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_oa_item, null);
			holder = new ViewHolder2();
			holder.ordering = (TextView) convertvView.findViewById(R.id.tv_ordering);
			holder.topic = (TextView) convertvView.findViewById(R.id.tv_topic);
			holder.dateTime = (TextView) convertvView.findViewById(R.id.tv_datetime);
			holder.state = (TextView) convertvView.findViewById(R.id.oa_item_state);
			holder.headImage=(ImageView) convertvView.findViewById(R.id.fragmment_message_head_item_image);
			holder.redPoint=(MsgRedPointIndicator) convertvView.findViewById(R.id.indicator);

			convertvView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertvView.getTag();
		}
		EmailBean email = getEmail(position);
		// A null number, the literal text "null", or an empty string all show the "[无文号]"
		// placeholder.
		if(email.getWenhao()==null || email.getWenhao().equals("null") || email.getWenhao().length()==0){
			holder.ordering.setText("[无文号]");
		}else{
			holder.ordering.setText(email.getWenhao());
		}

		holder.topic.setText(email.getName());

		String time = email.getTime();
		// The raw time string goes straight to DateTool.formatTime for display.
		holder.dateTime.setText(DateTool.formatTime(time));

		// The click handler is attached again on every bind, so a recycled view reports its
		// current item. listener is read at click time, so a listener set after binding still
		// receives the click.
		convertvView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onEmailClick(email);
				}
			}
		});

		return convertvView;
	}

	private class ViewHolder2 {
		TextView ordering;//文号
		TextView topic;//主题
		TextView dateTime;//时间
		TextView state;//状态
		ImageView headImage;
		MsgRedPointIndicator redPoint;//红点
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
}
