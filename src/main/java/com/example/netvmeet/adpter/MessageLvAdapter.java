/*
 * Shows the recent-conversation list held in a Tbl, newest first, building each item's avatar,
 * title, preview text, unread badge and time from the row's string fields. Nothing is listed until
 * refresh() points rows at the table's rows and redraws. Each item falls into one of four cases:
 * single chat, group chat, the fixed shared-news id, or anything else, which shows as the message
 * center. Tapping an item opens MsgMain with the conversation id and title. Long-pressing offers
 * to toggle top, delete the row or clear the whole table. Each of these saves the table and sends
 * the message-data broadcast.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.myImageutil.helper.ImageHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.msg.MsgMain;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DisplayUtil;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class MessageLvAdapter extends BaseAdapter {
	private Context context;
	private Tbl table;
	/**
	 * After refresh() this is the same list object as table.rows, not a copy, so changes made
	 * through the table show up at the next notifyDataSetChanged.
	 */
	public ArrayList<Row> rows;
	private Drawable defaultHead ;
	private ImageHelper imageHelper ;

	public MessageLvAdapter(Context context, Tbl table) {
		super();
		this.context = context;
		this.table = table;
		defaultHead = ImageShowHelper.getRoundDefaultHeadDrawable(context,4);
		imageHelper = new ImageHelper();
	}

	/**
	 * Must be called after the table changes, because getCount reads rows, not the table.
	 */
	public void refresh() {
		rows = table.rows;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (rows == null) {
			return 0;
		}
		return rows.size();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	// 列表倒序显示，最新的在最上面
	public Row getRow(int position) {
		if (rows == null) {
			return null;
		}
		// Index is reversed so the last stored row comes first, e.g. with 5 rows position 0 reads
		// index 4 and position 4 reads index 0.
		return rows.get(getCount() - position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One holder field is reassigned on every getView call; the click listeners below capture the
	 * final row, not this field.
	 */
	private MessageItemHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MessageItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_message_item, null);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.all);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.msg_item);
			holder.unreadCount = (TextView) convertView
					.findViewById(R.id.msgCounts);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.msgTime);
			convertView.setTag(holder);
		} else {
			holder = (MessageItemHolder) convertView.getTag();
		}
		// Reset to white first because a recycled view may still carry the grey background of a
		// pinned row shown earlier.
		holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));

		final Row row = getRow(position);
		String rowid1 = row.getValue("rowid1");
		String unreadCounts = row.getValue("isRead");
		String title = "";
		String senderName = "";
		// "0" or empty hides the badge; a count longer than two characters, e.g. "100", is shown
		// as "..." so the badge stays small.
		if (!unreadCounts.equals("0") && !unreadCounts.equals("")) {
			holder.unreadCount.setVisibility(View.VISIBLE);
			if(unreadCounts.length() > 2){
				unreadCounts = "...";
			}
			holder.unreadCount.setText(""+unreadCounts);
		} else {
			holder.unreadCount.setVisibility(View.GONE);
		}
		if (row.getValue("isTop").equals("true")) {
			holder.itemLayout.setBackgroundColor(Color.parseColor("#ebebeb"));
		}
		// Single chat: the title comes from the name lookup on the normalized mac. Only for
		// received messages, and only when that lookup returned the unknown-name string, the row's
		// own "name" is used instead; sent messages use the local user name as sender.
		if (row.getValue("chatType").equals("single")) {
			String userMac = DataTool.normalizeMac(rowid1);
			String remarkName = DataTool.getUserName(userMac,context.getString(R.string.myApp_unknown_name));
			title = remarkName;
			if ("send".equals(row.getValue("DoT"))) {
				senderName = MyApplication.userName;
			} else {
				if(title.equals(context.getString(R.string.myApp_unknown_name))){
					String tempName = row.getValue("name");
					if(!TextUtils.isEmpty(tempName)){
						title = tempName ;
					}
				}
				senderName = title;
			}

			ImageShowHelper.ShowHead_round(context, userMac, holder.avatarView, defaultHead, 4.0F);

		} else if (row.getValue("chatType").equals("group")) {
			//调整群组名字获取和显示头像
			//加载头像
			title = row.getValue("name");

			ImageShowHelper.ShowGroupHead(imageHelper,rowid1,holder.avatarView,4);

			// 没有群名称时用成员姓名拼接
			if(TextUtils.isEmpty(row.getValue("name"))){
				title = resolveNames(row.getValue("sendMac"));
			}

			// senderName stays empty when the last sender is the local user; the preview code
			// below reads an empty senderName as "sent by me".
			if(!MyApplication.userName.equals(row.getValue("senderName"))){
				if(TextUtils.isEmpty(row.getValue("senderName"))){
					senderName = "";
				}else{
					senderName = row.getValue("senderName");
				}
			}

		} else if ("FF-FF-FF-FF-FF-FF".equals(rowid1)) {
			holder.avatarView.setImageResource(R.drawable.skin_header_icon_news);
			title = context.getString(R.string.fra_message_shareNews);
		} else {
			holder.avatarView.setImageResource(R.drawable.skin_head_msg);
			title = context.getString(R.string.fra_message_MessageCenter);
		}

		// Title is limited to one third of the screen width so the time view keeps room on the
		// same line.
		ViewGroup.LayoutParams lp = holder.titleView.getLayoutParams();
		lp.width = MyApplication.metricsWidth/3;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		holder.titleView.setLayoutParams(lp);

		holder.titleView.setText(title);
		// Preview text is chosen in this order: card, notice, recall, then plain group or single
		// text; the first matching flag wins.
		if (row.getValue("isCard").equals("true")) // 是否是名片
		{
			holder.contentView.setText(senderName
					+ context.getString(R.string.fra_message_recommend)
					+ row.getValue("cardName"));
		} else if (row.getValue("isNotice").equals("true")) {
			holder.contentView
					.setText(senderName
							+ "["
							+ context
									.getString(R.string.fra_message_notice)
							+ "]" + row.getValue("noticeTopic"));
		} else if ("recall".equals(row.getValue("infoType"))) {

			// A recall by the local user, or by an unknown sender, shows the "me" hint; otherwise
			// the name is quoted, e.g. Li becomes "Li" followed by the user hint.
			if(TextUtils.isEmpty(senderName) || MyApplication.userName.equals(senderName)) {
				holder.contentView.setText(R.string.msgMain_content_recall_meHint);
			}else{
				String quotedName = "\""+senderName+"\"";
				holder.contentView.setText(quotedName+context.getString(R.string.msgMain_content_recall_userHint));
			}

		} else if ("group".equals(row.getValue("chatType"))) {
			if (TextUtils.isEmpty(senderName)) // 自己的情况
			{
				// With unread messages that contain "@" and the local user name, the text gets a
				// six-character marker prefix, and the span 0 to 6 colors exactly that prefix red.
				if(unreadCounts.equals("0")||unreadCounts.equals("")){
					holder.contentView.setText(row.getValue("msgTxt"));
				}else if(row.getValue("msgTxt").contains("@")&&row.getValue("msgTxt").contains(MyApplication.userName)){
					holder.contentView.setText("[有人@我]"+row.getValue("msgTxt"));
					SpannableStringBuilder style = new SpannableStringBuilder(holder.contentView.getText());
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.contentView.setText(style);
				}else{
					holder.contentView.setText(row.getValue("msgTxt"));
				}
			} else {
				// A read group message by someone else shows as "sender: text"; unread ones fall
				// through to the same @ check or plain text.
				if(unreadCounts.equals("0")||unreadCounts.equals("")){
					holder.contentView.setText(senderName + ": "
							+ row.getValue("msgTxt"));
				}else if(row.getValue("msgTxt").contains("@")&&row.getValue("msgTxt").contains(MyApplication.userName)){
					holder.contentView.setText("[有人@我]"+row.getValue("msgTxt"));
					SpannableStringBuilder style = new SpannableStringBuilder(holder.contentView.getText());
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.contentView.setText(style);
				}else{
					holder.contentView.setText(row.getValue("msgTxt"));
				}
			}
		} else if ("single".equals(row.getValue("chatType"))) {
			holder.contentView.setText(row.getValue("msgTxt"));
		}

		holder.timeView.setText(DateTool.formatTime(row.getValue("datetime")));

		// The title is stored as the tag because the click handler reads it back to decide whether
		// to open a chat and to pass it as the name.
		holder.itemLayout.setTag(title);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				if (! tag.equals(context.getString(R.string.fra_message_shareNews))) {
					Intent it = new Intent(context, MsgMain.class);
					// currmac表示的是 当前对话的用户 或者 群类标识 名称在后文中name中获取
					// name 会话的名称 如果是群聊 则是群名称 如果是单聊 则是用户姓名
					it.putExtra("currmac", row.getValue("rowid1"));
					// For groups a "name" extra is put here, but the later put of the tag under
					// the same key replaces it, so MsgMain always receives the displayed title.
					if(row.getValue("chatType").equals("group")){
						it.putExtra("sendMac", row.getValue("sendMac"));
						it.putExtra("name", row.getValue("name"));
						it.putExtra("rowCreatMac", row.getValue("rowCreatMac"));
					}
					// 如果是单人消息 则使用昵称（备注名称 优先级最高）
					// 如果是新消息通知 使用对应的名称
					// 如果是群消息 使用群名称
					it.putExtra("name", tag);
					context.startActivity(it);
				}
			}
		});

		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press so no click fires after it.
				showItemMenu(v, row);
				return true;
			}
		});
		return convertView;
	}

	private class MessageItemHolder {
		RelativeLayout itemLayout;

		ImageView avatarView;

		TextView unreadCount;
		TextView titleView;
		TextView contentView;
		TextView timeView;
	}

	/**
	 * Maps each comma-separated id to a user name and appends a comma after each, e.g. "a,b" gives
	 * "NameA,NameB,"; an id with no known name gives the unknown-name string.
	 */
	private String resolveNames(String ids) {
		if (TextUtils.isEmpty(ids)) {
			return "";
		}

		String[] userIdArray = ids.split(",");
		String userList = "";

		for (String userId : userIdArray) {
			userList += DataTool.getUserName(userId, context.getString(R.string.myApp_unknown_name)) + ",";
		}

		return userList;
	}

	/**
	 * The first option reads "top" or "untop" depending on the row's isTop flag. Both arrays share
	 * indexes: 0 toggles top, 1 deletes, 2 clears.
	 */
	private void showItemMenu(View item, final Row row) {
		CharSequence[] menuOptions = new CharSequence[] {
				context.getString(R.string.fra_message_top),
				context.getString(R.string.delete),
				context.getString(R.string.fra_message_clear) };
		CharSequence[] notDisMenuOptions = new CharSequence[] {
				context.getString(R.string.fra_message_unTop),
				context.getString(R.string.delete),
				context.getString(R.string.fra_message_clear) };
		DialogInterface.OnClickListener onItemMenuListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					if (row.getValue("isTop").equals("true")) {
						row.setValue("isTop", "false");
						MsgData.sortByTop(table);
					} else {
						MsgData.saveRow(row, table);
						row.setValue("isTop", "true");
					}
					// Each case saves the table and broadcasts; this adapter does not refresh its
					// rows here, so the list updates only when something calls refresh().
					table.save();
					Intent iTop = new Intent("iHN.chng.com.cn.Action_Msg_Data");
					context.sendBroadcast(iTop);
					break;
				case 1:
					// Removes just this row; case 2 below empties every conversation in the table.
					row.delete();
					table.save();
					Intent iDel = new Intent("iHN.chng.com.cn.Action_Msg_Data");
					context.sendBroadcast(iDel);
					break;
				case 2:
					// rows and rowMap are cleared together so the index never points at rows
					// that are gone.
					table.rows.clear();
					table.rowMap.clear();
					table.save();
					Intent iClear = new Intent("iHN.chng.com.cn.Action_Msg_Data");
					context.sendBroadcast(iClear);
					break;
				}
			}
		};
		DisplayUtil.showItemsDialog(context,
				(row.getValue("isTop").equals("true") ? notDisMenuOptions
						: menuOptions), onItemMenuListener);
	}
}
