/*
 * Shared base for the chat list adapters over a list of MessageTest objects, each of which wraps a
 * Row. getView asks the subclass's createItemView for the row view, then fills in the parts common
 * to all rows. A timestamp is shown on the first row, or when MsgData.isTimeGap accepts the
 * current time after the previous row's time has been stored in MsgData.lastTime. System infoTypes
 * get a tip line. Ordinary messages get a head image, an optional name and click handlers, with
 * the side chosen by type code. The "userlist" table is loaded at construction and used to look up
 * profile rows when a head is clicked.
 */
package com.example.netvmeet.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.data.UserData;
import com.example.netvmeet.msg.bean.MessageTest;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.List;

public abstract class MessageBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<MessageTest> messages;
	/**
	 * A chatId starting with "FF" is treated as a one-to-one chat. Any other chatId is handled as
	 * a group chat.
	 */
	protected String chatId;
	private int chatType;


	
	/**
	 * Loaded from MyApplication.baseSet and read later by the head click handlers through
	 * UserData.findUserRow.
	 */
	private Tbl userTable;

	/**
	 * Only left-side heads in non-"FF" chats get this listener. Rows bound before it is set get no
	 * long-click handler.
	 */
	private OnRowLongClickListener longClickListener;
	
	public MessageBaseAdapter(Context context, List<MessageTest> messages,
			int chatType, String chatId) {
		this.context = context;
		this.messages = messages;
		this.chatId = chatId;
		this.chatType = chatType;
		inflater = LayoutInflater.from(context);
		
		userTable = MyApplication.baseSet.getTable("userlist");
		// The table is loaded only when it has no rows yet, so an already populated table is not
		// reloaded for each new adapter.
		if(userTable.rows.size()==0){
			userTable.load();
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the wrapped Row. Subclasses and getView cast the result to Row.
		return messages.get(position).getRow();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type code, which is 70 in MessageAdapter. The ListView rejects a
		// getItemViewType result outside 0 to count-1.
		return 100;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).getTypeCode();
	}

	/**
	 * 创建item view
	 * 
	 * @param message
	 * @return
	 */
	public abstract View createItemView(MessageTest message, int position,
			View convertView, ViewGroup parent);

	/**
	 * 根据类型创建相应的ITEM视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Row row = (Row) getItem(position);
		// MsgData.lastTime is a shared static field. It is set to the neighbour's datetime just
		// before isTimeGap is called below. Position 0 gets null, which always shows the
		// timestamp.
		if (position == 0) {
			MsgData.lastTime = null;
		} else {
			MsgData.lastTime = ((Row) getItem(position - 1))
					.getValue("datetime");
		}
		// 显示时间
		final String currentTime = row.getValue("datetime");
		String infoType = row.getValue("infoType");

		TextView timeStampView;
		TextView tipView;
		ImageView headImageView;
		TextView nameView;
		
		// The view is created or recycled first, so the lookups below find the msg_time and
		// msg_remove views in whichever layout was chosen.
		View view = createItemView(messages.get(position), position,
				convertView, parent);
		timeStampView = (TextView) view.findViewById(R.id.msg_time);
		tipView = (TextView) view.findViewById(R.id.msg_remove);
		if (MsgData.lastTime == null || TextUtils.isEmpty(MsgData.lastTime)) {
			timeStampView.setVisibility(View.VISIBLE);
			timeStampView.setText(DateTool.formatTime(currentTime));
		} else {
			if (MsgData.isTimeGap(currentTime)) {
				timeStampView.setVisibility(View.VISIBLE);
				timeStampView.setText(DateTool.formatTime(currentTime));
			} else {
				timeStampView.setVisibility(View.GONE);
			}
		}

		// Recall rows show a hint. If DoT is "send", the hint is the fixed self-recall string.
		// Otherwise it is the quoted sender name followed by the user hint; for example, a
		// senderName of Li gives "Li" in quotes plus the hint text.
		if ("recall".equals(infoType)) {

			tipView.setVisibility(View.VISIBLE);
			String doT = row.getValue("DoT");

			if ("send".equals(doT)) {

				tipView.setText(R.string.msgMain_content_recall_meHint);

			} else {

				String senderName = row.getValue("senderName");

				String hint = "\"" + senderName + "\"";

				hint += context
						.getString(R.string.msgMain_content_recall_userHint);

				tipView.setText(hint);
			}

		} else if ("delmac".equals(infoType)) {

			tipView.setVisibility(View.VISIBLE);

			tipView.setText(row.getValue("msgTxt"));

		} else if ("addmac".equals(infoType)) {

			tipView.setVisibility(View.VISIBLE);

			tipView.setText(row.getValue("msgTxt"));

		} else if ("groupnewname".equals(infoType)) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(row.getValue("msgTxt"));

		} else {

			// Ordinary messages hide the tip. Type codes below 10 are drawn as the other party's
			// message (for example 2), and 10 and above as the user's own (for example 20).
			tipView.setVisibility(View.GONE);

			if (getItemViewType(position) < 10) {
				// 左边
				nameView = (TextView) view.findViewById(R.id.friend_name);
				if (chatId.startsWith("FF")) {// 个人 - 隐藏
					nameView.setVisibility(View.GONE);
				} else {
					nameView.setVisibility(View.VISIBLE);
					String senderName = row.getValue("senderName");
					if (TextUtils.isEmpty(senderName)) {
						senderName = context.getString(R.string.myApp_unknown_name);
					}
					nameView.setText(senderName);
				}

				headImageView = (ImageView) view.findViewById(R.id.friend_head);
				if (chatId.startsWith("FF")) {// 个人发的数据展示个人的图片
					ImageShowHelper.ShowHead(context, chatId, headImageView);
				} else {
					ImageShowHelper.ShowHead(context, row.getValue("sender"),
							headImageView);
					
					//长按点击事件
					if(longClickListener!=null){
						headImageView.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View arg0) {
								longClickListener.onRowLongClick(row);								
								// Returning true consumes the long press, so the head's click
								// handler does not also fire.
								return true;
							}
						});
					}
					
				}
				headImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// rowStr stays empty when no profile row is found, and the detail activity
						// still starts. In a one-to-one chat the profile comes from chatId, but
						// currMac and name always come from this row's sender fields.
						String rowStr = "";

						if (chatId.startsWith("FF")) {//个人

							if (UserData.findUserRow(chatId, userTable) != null) {

								rowStr = UserData.findUserRow(chatId, userTable).rowStr;
								
							}
						} else {//群

							if (UserData.findUserRow(row.getValue("sender"), userTable) != null) {

								rowStr = UserData.findUserRow(row.getValue("sender"), userTable).rowStr;
								
							}

						}

						Intent intent = new Intent(context,
								XiangXiActivity.class);
						intent.putExtra("rowStr", rowStr);
						intent.putExtra("currMac",row.getValue("sender"));
						intent.putExtra("name",row.getValue("senderName"));
						context.startActivity(intent);
					}
				});

			} else {
				// 右边
				headImageView = (ImageView) view.findViewById(R.id.user_head);
				// The right side always shows the local user's head, keyed by
				// MyApplication.macAddress. Its click opens details only if that user is found in
				// userTable.
				ImageShowHelper.ShowHead(context, MyApplication.macAddress,
						headImageView);
				headImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Row r = UserData.findUserRow(
								MyApplication.macAddress, userTable);
						
						if (r != null) {

							Intent intent = new Intent(context,
									XiangXiActivity.class);
							intent.putExtra("rowStr", r.rowStr);
							context.startActivity(intent);
						}
					}
				});
			}
		}
		return view;
	}
	
	
	/**
	 * Affects only rows bound after this call, because getView reads the field when it attaches
	 * the handler.
	 */
	public void setLongClickListener(OnRowLongClickListener l){
		longClickListener = l;
	}
	
	public interface OnRowLongClickListener{
		public void onRowLongClick(Row row);
	}

}
