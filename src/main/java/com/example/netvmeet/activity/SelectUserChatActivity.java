/*
 * Extends the picker for forwarding. On confirm it reads the gallery selection and the matching
 * names. It forwards according to the "action" extra, where 1 sends the current message and 2
 * sends either the current message or a file described by "fileRow". It then sets a result with
 * macs and names and broadcasts "LongClickRefresh". The chat extras and the recent-chat table are
 * read after super.onCreate, so the inherited list is already built by then.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

public class SelectUserChatActivity extends SelectUserActivity{

	private Tbl msgTable;
	private int action;
    private String fileRow;
    private boolean isMsgTrans;
    public String selectedNames2 = "";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readChatExtras();
		loadMsgTable();
		
	}
	private void loadMsgTable() {
		msgTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		if (msgTable.rows.size() == 0) {
			msgTable.load();
		}
	}

	private void readChatExtras() {
		Intent intent = getIntent();
		action  = intent.getIntExtra("action", 0);
		fileRow = intent.getStringExtra("fileRow");
		// isMsgTrans defaults to true, so action 2 forwards Shared.currentRow unless the caller
		// sets it to false.
		isMsgTrans = intent.getBooleanExtra("isMsgTrans", true);
		if (fileRow == null) {
			fileRow = "";
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.t_head_text) {
			selectedMacs = galleryAdapter.getSelectedNames();
			selectedNames2 = DataTool.getNamesFromMacs(selectedMacs, getString(R.string.myApp_unknown_name));
			// Any action other than 1 or 2 forwards nothing, but still sets the result and
			// broadcasts.
			if(action == 1){
				forwardCurrentMsg();
			}else  if (action == 2){
				forwardToSelected();
			}  
			// 转发列表
			Intent i = new Intent();
			i.putExtra("macs", selectedMacs);
			i.putExtra("names", selectedNames2);
			setResult(SelectUserActivity.RESULT_FIRST_USER, i);

			sendBroadcast(new Intent("LongClickRefresh"));
			finish();
		}
	}
	
	private void forwardToSelected() {
		if (selectedMacs.length() > 0) {
			// Drops the trailing comma, so "A,B," becomes "A,B". The shortened string is also what
			// goes into the "macs" result extra.
			selectedMacs = selectedMacs.substring(0, selectedMacs.length()-1);
			Row row = null;
			if(isMsgTrans){
				row = MsgData.buildPdfRow(Shared.currentRow, selectedMacs.toString(), "" , "", "");
			}else{
				// fileRow is parsed as a Row string, and its srvPath, fileName and fileSize are
				// copied into the new row.
				Row fRow = new Row(fileRow);
				String srvPath = fRow.getValue("srvPath");  
				String fileName = fRow.getValue("fileName");
				String fileSize = fRow.getValue("fileSize"); 
				row = MsgData.buildPdfRow(null, selectedMacs.toString(), srvPath,fileName,fileSize);
			}
			// The row is sent to the selected macs and then passed to forwardToRecipients with the
			// recent-chat and user tables.
			MsgData.sendRow(row, selectedMacs.toString());
			MsgData.forwardToRecipients(row, selectedMacs.toString(), msgTable, userTable);
		}
	}
	private void forwardCurrentMsg() {
		if (selectedMacs.length() > 0) {
			selectedMacs = selectedMacs.substring(0, selectedMacs.length()-1);
			Row row = MsgData.buildPdfRow(Shared.currentRow, selectedMacs.toString(), "" , "", "");
			MsgData.sendRow(row, selectedMacs.toString());
			MsgData.forwardToRecipients(row, selectedMacs.toString(), msgTable, userTable);
		}
	}
}
