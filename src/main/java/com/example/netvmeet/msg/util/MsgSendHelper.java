/*
 * Creates, stores and sends outgoing chat rows for each message kind, then reloads the rows for
 * peerMac into the list adapter. A peerMac that does not start with "F" goes through the group row
 * builders; any other peerMac goes through the one-to-one builders. Kinds backed by files register
 * the row in MsgData.rowsByAlias under a name, and some also record a file count in
 * SocketUtil.fileCountMap. Each map is locked on itself while written. Every method casts the
 * adapter to MessageAdapter, so another adapter type fails with ClassCastException.
 */
package com.example.netvmeet.msg.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.adapter.MessageAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.SendFileInfo;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.List;

public class MsgSendHelper {
	
	/**
	 * recordName is both the row alias and the rowsByAlias key, while the file passed to sendFile
	 * is thunName.
	 */
	public void sendSight(final BaseAdapter adapter, final String sendMac,
			final String peerMac, String meMac,final Tbl recentList,final String myName,
			String recordName, String thunName, final Tbl userItemTable, final Tbl groupItemTable) {
			// A null sendMac, the literal text "null" or an empty sendMac stores and sends nothing.
			if(sendMac == null || sendMac.equals("null") || TextUtils.isEmpty(sendMac)){
				return;
			}
			// Used as the directory name in the SendFileInfo.
			String dirName = "sight/";
			Row r ;
			if(!peerMac.startsWith("F")){
				r = MsgData.newSendGroupRow(recordName, "sight", "", sendMac, meMac,
						peerMac, myName, recentList, userItemTable, groupItemTable);
			}else{
				r = MsgData.newSendTextRow(recordName, "sight", "", peerMac, recentList, userItemTable, groupItemTable);
			}
			// Both maps are filled before the transfer starts; other code touching them must lock
			// the same map objects.
			synchronized (MsgData.rowsByAlias) {
				MsgData.rowsByAlias.put(recordName, r);
			}
			synchronized (SocketUtil.fileCountMap) {
				SocketUtil.fileCountMap.put(recordName, 1);
			}
			// The row is saved before the file send, so the message is stored even if the transfer
			// does not finish.
			MsgData.persistRow(r , recentList);
			SendFileInfo fileInfo = new SendFileInfo(thunName, dirName, peerMac,
					 InfoType.vedio, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, 
					 MyApplication.socketObj);
			// Builds the transfer from the shared socket object's host and port, with peerMac as
			// the address and a count of 1; no second argument is passed to sendFile.
			SocketUtil.sendFile(fileInfo, null);
			// Reloads every row for peerMac and replaces the adapter's list, rather than adding
			// one row.
			List<Row> rows = MsgData.findRowsByKey(peerMac, recentList);
			((MessageAdapter) adapter).setMessages(rows);
		
	}
	
	/**
	 * Unlike sendSight, thunName is the alias and key here and recordName is the file that is
	 * sent; the address passed is sendMac, not peerMac.
	 */
	public void sendVoice(final BaseAdapter adapter, final String sendMac,final String peerMac, String meMac,
			final Tbl recentList, final String myName,String thunName, String recordName, int Time,final Tbl userItemTable, final Tbl groupItemTable ) {
		if(sendMac == null || sendMac.equals("null") || TextUtils.isEmpty(sendMac)){
			return;
		}
		String dirName = "voice/";
		Row r1 ;
		if(!peerMac.startsWith("F")){
			r1 = MsgData.newSendGroupRow(thunName, "spk", "", sendMac, meMac,
					peerMac, myName, recentList, userItemTable, groupItemTable);
		}else{
			r1 = MsgData.newSendTextRow(thunName, "spk", "", peerMac, recentList, userItemTable, groupItemTable);
		}
		
		
			// Time is in milliseconds and is rounded to whole seconds by integer division plus
			// one: 2500 gives 3, 3000 gives 4, 0 gives 1.
			r1.setValue("duration", "" + (Time / 1000 + 1));
			MsgData.persistRow(r1 , recentList);
			synchronized (MsgData.rowsByAlias) {
				MsgData.rowsByAlias.put(thunName, r1);
			}
			synchronized (SocketUtil.fileCountMap) {
				SocketUtil.fileCountMap.put(thunName, 1);
			}
			// Here the adapter is refreshed before the voice file is sent, whereas sendSight
			// refreshes after.
			List<Row> rows = MsgData.findRowsByKey(peerMac, recentList);
			((MessageAdapter) adapter).setMessages(rows);
			SendFileInfo fileInfo = new SendFileInfo(recordName, dirName, sendMac,
					 InfoType.voice, MyApplication.socketObj.getHost(),
					 MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
			SocketUtil.sendFile(fileInfo, null);
		
	}
	
	/**
	 * Guards on msg instead of sendMac, and keeps no rowsByAlias or fileCountMap entry, since no
	 * file is involved.
	 */
	public void sendText(Context context, final BaseAdapter adapter, String thunName, Tbl recentList, String msg,
			String peerMac, String meMac, String myName, final Tbl userItemTable, final Tbl groupItemTable) {
		
		if(msg == null || msg.equals("null") || TextUtils.isEmpty(msg)){
			return;
		}
		Row r = null;
		// In the group case the text goes in the builder's fourth argument, where the other
		// methods pass sendMac.
		if(!peerMac.startsWith("F")){
			 r = MsgData.newSendGroupRow(thunName, "txt", "", msg, meMac,
					peerMac, myName, recentList, userItemTable, groupItemTable);
		}else{
			 r = MsgData.newSendTextRow(thunName, "txt", "", peerMac, recentList, userItemTable, groupItemTable);
		}
		
		MsgData.persistRow(r, recentList);
		// The row is saved first, then sent with the message text.
		MsgData.sendRow(r, msg);
		List<Row> rows = MsgData.findRowsByKey(peerMac, recentList);
		((MessageAdapter) adapter).setMessages(rows);
		
	}
	
	public void sendPdf(final BaseAdapter adapter, final String sendMac, String peerMac, String meMac,
			final Tbl recentList, String myName, String thunName, final String FileName, String pdfName, final Tbl userItemTable, final Tbl groupItemTable) {
		
		if(sendMac == null || sendMac.equals("null") || TextUtils.isEmpty(sendMac)){
			return;
		}
		Row r  = null;
		// An empty thunName creates and sends nothing, but the adapter is still reloaded.
		if (!TextUtils.isEmpty(thunName)) {

			if(!peerMac.startsWith("F")){
				r = MsgData.newSendGroupFileRow(thunName, FileName, pdfName, "vpdf", sendMac, meMac,
						peerMac, myName, recentList, userItemTable, groupItemTable);
			}else{
				r = MsgData.newSendFileRow(thunName, FileName, pdfName, "vpdf", peerMac, recentList, userItemTable, groupItemTable);
			}
			MsgData.persistRow(r, recentList);
			// Unlike sendText, the second argument to sendRow here is sendMac.
			MsgData.sendRow(r, sendMac);
		}
		List<Row> rows = MsgData.findRowsByKey(peerMac, recentList);
		((MessageAdapter) adapter).setMessages(rows);
	}
	
	public void sendImage(final BaseAdapter adapter,
			final String sendMac, String peerMac, String meMac,
			 final Tbl recentList, String myName,String thunName, String imgNumStr, final Tbl userItemTable, final Tbl groupItemTable) {
		
		if(sendMac == null || sendMac.equals("null") || TextUtils.isEmpty(sendMac)){
			return;
		}
		// Stores and registers the row only; no file transfer starts and no fileCountMap entry is
		// made here.
		Row r = null;
		if(!peerMac.startsWith("F")){
			 // The row alias has an "img/" prefix, but the rowsByAlias key below uses the bare
			 // thunName.
			 r = MsgData.newSendGroupRow("img/" + thunName, "img",
					"" + imgNumStr, sendMac, meMac, peerMac, myName, recentList, userItemTable, groupItemTable);
		}else{
			 r = MsgData.newSendTextRow("img/" + thunName, "img",
						"" + imgNumStr, peerMac, recentList, userItemTable, groupItemTable);
		}
		
		MsgData.persistRow(r, recentList);
		synchronized (MsgData.rowsByAlias) {
			MsgData.rowsByAlias.put(thunName, r);
		}
		List<Row> rows = MsgData.findRowsByKey(peerMac, recentList);
		((MessageAdapter) adapter).setMessages(rows);
		
	}
	
	public void sendImageWithFirstPath(final BaseAdapter adapter,
			final String sendMac, String peerMac, String meMac,
			 final Tbl recentList, String myName,String thunName, String imgNumStr, String firstImgPath, final Tbl userItemTable, final Tbl groupItemTable) {
		
		if(sendMac == null || sendMac.equals("null") || TextUtils.isEmpty(sendMac)){
			return;
		}
		// Same as sendImage, but the row also carries the path of the first image.
		Row r = null;
		if(!peerMac.startsWith("F")){
			 r = MsgData.newSendGroupRow("img/" + thunName, "img",
					"" + imgNumStr, sendMac, meMac, peerMac, myName, recentList, userItemTable, groupItemTable);
		}else{
			 r = MsgData.newSendTextRow("img/" + thunName, "img",
						"" + imgNumStr, peerMac, recentList, userItemTable, groupItemTable);
		}
		
		synchronized (MsgData.rowsByAlias) {
			MsgData.rowsByAlias.put(thunName, r);
		}
		// Set before persistRow, so the stored row includes firstpath.
		r.setValue("firstpath", firstImgPath);
		
		MsgData.persistRow(r, recentList);
		List<Row> rows = MsgData.findRowsByKey(peerMac, recentList);
		((MessageAdapter) adapter).setMessages(rows);
		
	}
	
	public void sendImageWithIndex(final BaseAdapter adapter,
			final String sendMac, String peerMac, String meMac,
			 final Tbl recentList, String myName,String thunName, int index, final Tbl userItemTable, final Tbl groupItemTable) {
		
		if(sendMac == null || sendMac.equals("null") || TextUtils.isEmpty(sendMac)){
			return;
		}
		// index is used as both the row's extra value and the file count; index 3 gives an extra
		// of "3" and a count of 3.
		Row r = null;
		if(!peerMac.startsWith("F")){
			r = MsgData.newSendGroupRow("img/" + thunName, "img", index
			+ "", sendMac, meMac, peerMac, myName, recentList, userItemTable, groupItemTable);
		}else{
			 r = MsgData.newSendTextRow("img/" + thunName, "img",
						"" + index, peerMac, recentList, userItemTable, groupItemTable);
		}
		
		synchronized (MsgData.rowsByAlias) {
			MsgData.rowsByAlias.put(thunName, r);
		}
		synchronized (SocketUtil.fileCountMap) {
			SocketUtil.fileCountMap.put(thunName, index);
		}
		// The image folder send starts before the row is saved, after both maps are filled.
		MsgData.sendImageFolder(thunName, index);
		MsgData.persistRow(r, recentList);
		List<Row> rows = MsgData.findRowsByKey(peerMac, recentList);
		((MessageAdapter) adapter).setMessages(rows);
	}
	
	/**
	 * Nothing is built or sent until the user confirms; cancel only closes the dialog.
	 */
	public void sendCardWithConfirm(final Context context,final String cardRowStr,final BaseAdapter adapter,
			final String sendMac, final String peerMac, final String meMac,
			final Tbl recentList,final  String myName, final Tbl userItemTable, final Tbl groupItemTable) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.hint))
				.setMessage(context.getString(R.string.msgMain_card_sendHint))
				.setPositiveButton(context.getString(R.string.ensure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// r parses cardRowStr; its rowid1 is read as the new row's alias before
								// being overwritten with the current time.
								Row r = new Row();
								Row row = null;
								r.rowStr = cardRowStr;
						
								// The sendMac check runs inside the confirm click, so an invalid sendMac
								// closes the dialog without sending anything.
								if(sendMac == null || sendMac.equals("null") || TextUtils.isEmpty(sendMac)){
									return;
								}
								if(!peerMac.startsWith("F")){
									row = MsgData.newSendGroupRow(
											r.getValue("rowid1"), "card", "", sendMac, meMac, peerMac,
											myName, recentList, userItemTable, groupItemTable);
								}else{
									row = MsgData.newSendTextRow(r.getValue("rowid1"), "card", "", peerMac, recentList, userItemTable, groupItemTable);
								}
								// The card's own rowid1 is replaced with the current time, so the
								// stored card text gets a new id.
								r.setValue("rowid1", "" + System.currentTimeMillis());
								// The card's fields come first, followed by the new message row's
								// own fields.
								row.rowStr = r.rowStr + row.rowStr;
								MsgData.persistRow(row, recentList);
								if (!TextUtils.isEmpty(sendMac)
										&& !sendMac.equals("null")) {
									// The recent-chat entry for peerMac is added or updated before
									// the card row is sent to sendMac.
									MsgData.addOrUpdateRecent(row, peerMac,
											userItemTable, groupItemTable);
									MsgData.sendRow(row, sendMac);
								} else {
									Toast.makeText(
											context,
											context.getString(R.string.msgMain_card_failHint),
											Toast.LENGTH_LONG).show();
								}
								// Runs on every confirm that passed the sendMac check, reloading
								// the conversation with the new card.
								List<Row> rows = MsgData.findRowsByKey(peerMac, recentList);
								((MessageAdapter) adapter)
										.setMessages(rows);
							}

						}).setNegativeButton(context.getString(R.string.cancel),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).create();
		dialog.show();
	}
}
