/*
 * Looks up user rows in a Tbl keyed by mac and returns a placeholder name when none is found. User
 * rows are added either directly or after an asynchronous fetch.
 */
package com.example.netvmeet.data;

import android.content.Intent;
import android.text.TextUtils;

import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

public class UserData {
	public static Row findUserRow(String mac, Tbl tbl) {
		if (tbl.rows.size() == 0)
			tbl.load();
		return tbl.rowMap.get(mac);
	}
	
	public static String getUserName(String userMac, Tbl userTbl){
		String name;
		Row userRow = UserData.findUserRow(userMac, userTbl);
		if (userRow == null) {
			name = "未知姓名";
		} else {
			name = userRow.getValue("name");
		}
		return name;
	}
	
	public static void fetchUserInfo(final Row msgRow, String userMac,
			final Tbl userTbl) {
		// The callback runs later. If no row comes back, a row is built from the message's sender
		// and senderName, using the placeholder name when senderName is empty. In both cases the
		// table is saved and a user-list broadcast is sent.
		DataTool.loadRowCached(userMac, false,
				new RowCallback() {
					@Override
					public void onRowResult(Row row) {
						if (row != null) {
							userTbl.addRow(row);
							userTbl.save();
						} else {
							String name = msgRow.getValue("senderName");
							if (name.equals("")) {
								name = "未知姓名";
							}
							Row serverRow = ServiceHelper.buildUserRow(
									msgRow.getValue("sender"), name);
							userTbl.addRow(serverRow);
							userTbl.save();
						}
						Intent i = new Intent(
								"iHN.chng.com.cn.socket_userlist");
						MyApplication.appContext.sendBroadcast(i);
					}
				});
	}
	
	public static void addUserRow(String sender, Tbl userTbl) {
		// A null or empty sender is ignored, so no empty row is added.
		if (TextUtils.isEmpty(sender)) {
			return;
		}
		Row row = new Row(sender);
		userTbl.addRow(row);
		userTbl.save();
	}
}
