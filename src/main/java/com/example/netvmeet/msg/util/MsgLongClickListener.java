/*
 * Shows a menu of message actions when a chat bubble is long-pressed, then applies the chosen
 * action to the stored message tables. The constructor loads the shared recent-message table and
 * the user table if they are empty. onLongClick picks one of four option lists by the row's
 * infoType, adds a recall option for sent messages and shows the list in a dialog. DialogItemClick
 * maps the tapped label back to an action by comparing it with the resource strings, so every
 * label must be distinct. Clear, delete and recall send a "LongClickRefresh" broadcast; forward
 * hands the row over through Shared.currentRow.
 */
package com.example.netvmeet.msg.util;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.SelectUserChatActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DisplayUtil;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天框长按事件的监听器
 */
public class MsgLongClickListener implements View.OnLongClickListener {
	private String infoType = "";
	private String direction = "";
	/**
	 * Static, so all listener instances share one table and each new listener reassigns it; clear,
	 * delete and recall all act on it.
	 */
	public static Tbl messageTable;
	private Tbl userTable;
	private Tbl collectTable;
	public Row row;
	private Context context;

	private String peerId;

	public MsgLongClickListener(Row row) {
		this.row = row;
		messageTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		// Loads from storage only when nothing is in memory, so later listeners reuse the rows
		// already loaded.
		if (messageTable.rows.size() == 0) {
			messageTable.load();
		}
		userTable = MyApplication.baseSet.getTable("userlist");
		if (userTable.rows.size() == 0) {
			userTable.load();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Fetched on every long press; the Collection action adds its copy of the row to this
		// table.
		collectTable = MyApplication.msgSet.getTable("collectList");
		if (v instanceof TextView) {
			((TextView)v).setLinksClickable(false);
		}
		// Kept in a field because DialogItemClick needs it after the dialog has opened.
		context = v.getContext();
		infoType = row.getValue("infoType");
		direction = row.getValue("DoT");
		// Group messages use groupMac as the peer; one-to-one messages use the recipient when sent
		// and the sender when received.
		if(TextUtils.isEmpty(row.getValue("groupMac"))){
			if(row.getValue("DoT").equals("send")){
				peerId = row.getValue("recs");
			}else {
				peerId = row.getValue("sender");
			}
		}else{
			peerId = row.getValue("groupMac");
		}
		List<String> list = new ArrayList<String>();
		list.add(context.getString(R.string.msgMain_content_clear));
		list.add(context.getString(R.string.delete));
		list.add(context.getString(R.string.msgMain_content_Collection));
		list.add(context.getString(R.string.transpond));
		list.add(context.getString(R.string.msgMain_content_copy));

		List<String> listDefault = new ArrayList<String>();
		listDefault.add(context.getString(R.string.msgMain_content_clear));
		listDefault.add(context.getString(R.string.delete));
		listDefault.add(context.getString(R.string.msgMain_content_Collection));
		listDefault.add(context.getString(R.string.transpond));

		List<String> listCard = new ArrayList<String>();
		listCard.add(context.getString(R.string.msgMain_content_clear));
		listCard.add(context.getString(R.string.delete));
		listCard.add(context.getString(R.string.transpond));

		List<String> listSpk = new ArrayList<>();
		listSpk.add(context.getString(R.string.msgMain_content_clear));
		listSpk.add(context.getString(R.string.delete));
		listSpk.add(context.getString(R.string.msgMain_content_Collection));


		// Recall is inserted at index 2 before the reversal, so for a sent txt message [clear,
		// delete, recall, collect, forward, copy] is shown as [copy, forward, collect, recall,
		// delete, clear].
		if("send".equals(direction)){
			//发送的消息可以撤回
			list.add(2, context.getString(R.string.remove));
			listDefault.add(2, context.getString(R.string.remove));
			listCard.add(2, context.getString(R.string.remove));
			listSpk.add(2,context.getString(R.string.remove));
		}
		// Reversing puts the last-added option at the top of the dialog.
		Collections.reverse(list);
		Collections.reverse(listDefault);
		Collections.reverse(listCard);
		Collections.reverse(listSpk);
		// txt is the only type offered copy; card has no collect, spk has no forward, and any
		// other type gets every option except copy.
		if (row.getValue("infoType").equals("txt")) {
			String[] str = list.toArray(new String[list.size()]);
			DisplayUtil.showItemsDialog(context, str, new DialogItemClick(str, row));
		} else if (row.getValue("infoType").equals("card")) {
			String[] str = listCard.toArray(new String[listCard.size()]);
			DisplayUtil.showItemsDialog(context, str, new DialogItemClick(str, row));
		} else if (row.getValue("infoType").equals("spk")) {
			String[] str = listSpk.toArray(new String[listSpk.size()]);
			DisplayUtil.showItemsDialog(context, str, new DialogItemClick(str, row));
		}else{
			String[] str = listDefault.toArray(new String[listDefault.size()]);
			DisplayUtil.showItemsDialog(context, str, new DialogItemClick(str, row));
		}
		// Returning true consumes the long press, so the bubble's click listener does not also
		// fire when the press is released.
		return true;
	}

	/**
	 * Holds the exact array shown in the dialog, so the clicked position indexes straight into it.
	 */
	private class DialogItemClick implements DialogInterface.OnClickListener {

		private String[] items;
		private Row row;
		private String infoType = "";
		private String direction = "";
		private String target;

		public DialogItemClick(String[] items, Row row) {
			this.items = items;
			this.row = row;
			infoType = row.getValue("infoType");
			direction = row.getValue("DoT");
			// Same peer rule as in onLongClick: groupMac for groups, otherwise recs for sent and
			// sender for received messages.
			if(TextUtils.isEmpty(row.getValue("groupMac"))){
				if(row.getValue("DoT").equals("send")){
					target = row.getValue("recs");
				}else {
					target = row.getValue("sender");
				}
			}else{
				target = row.getValue("groupMac");
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The position is turned back into its label, and the label is matched against each
			// resource string in turn.
			String item = items[which];
			if (context.getString(R.string.msgMain_content_clear).equals(item)) {
				// Removes the whole conversation with target, not just this row.
				MsgData.deleteConversation(row.tbl, target, messageTable);
				Intent broadCast = new Intent("LongClickRefresh");
				context.sendBroadcast(broadCast);
			} else if ((context.getString(R.string.delete)).equals(item)) {
				MsgData.deleteOneMsg(row, target,
						messageTable, userTable);
				Intent broadCast = new Intent("LongClickRefresh");
				context.sendBroadcast(broadCast);
			} else if ((context.getString(R.string.transpond)).equals(item)) {
				Intent intent = new Intent(context, SelectUserChatActivity.class);
				intent.putExtra("back_text", context.getString(R.string.tree_back_text1));
				// Card and default messages both use action 1; vpdf uses action 2 and also passes
				// msgTxt as pdfName. Shared.currentRow is a static handoff that the opened
				// activity can read.
				if(infoType.equals("card")){
					intent.putExtra("action", 1);
					Shared.currentRow = row;

				}else if(infoType.equals("vpdf")){
					intent.putExtra("action", 2);
					intent.putExtra("pdfName", row.getValue("msgTxt"));
					Shared.currentRow = row;

				}else{
					intent.putExtra("action", 1);
					Shared.currentRow = row;
				}
				context.startActivity(intent);
			} else if ((context.getString(R.string.msgMain_content_Collection)).equals(item)) {
				// Copies the raw row text into a new collectTable row, stamps datetime with the
				// current time, and saves the table at once.
				Row r = new Row();
				r.tbl = collectTable;
				r.rowStr = row.rowStr;
				r.setValue("datetime", DateTool.formatTime(System.currentTimeMillis()));
				collectTable.addRow(r);
				collectTable.save();

			} else if ((context.getString(R.string.msgMain_content_copy)).equals(item)) {
				// Places the message text on the system clipboard.
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(row.getValue("msgTxt"));

			} else if ((context.getString(R.string.remove)).equals(item)) {
				removeMessage(row);

			}
		}

		/**
		 * 消息撤回，超过两分钟的消息不能撤回
         */
		private void removeMessage(final Row row){
			// rowid1 is read as the message's send time in milliseconds.
			long now = System.currentTimeMillis();
			String rowid1 = row.getValue("rowid1");
			long msgTime = 0;
			// An empty or non-numeric rowid1 makes recall do nothing, with no notice to the user.
			if(TextUtils.isEmpty(rowid1) || !TextUtils.isDigitsOnly(rowid1)){
				return;
			}
			msgTime = Long.parseLong(rowid1);
			// The limit is 2*60*1000 = 120000 ms; a message with rowid1 = now - 130000 is past it
			// and only gets the notice dialog.
			if(now - msgTime > 2 * 60 * 1000){
				//消息时间超过两分钟，只弹出提示框
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				// The layout is set after show(), replacing the dialog's default content, and the
				// confirm button is then looked up in that window.
				dialog.getWindow().setContentView(R.layout.msg_remove_diolog);
				View ensureView = dialog.getWindow().findViewById(R.id.msgRemove_ensure);
				ensureView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}else{
				//时间没超过两分钟，撤回消息
				MsgData.recallMsg(row, target, messageTable);
				Intent broadCast = new Intent("LongClickRefresh");
				context.sendBroadcast(broadCast);
			}

		}
	}

}
