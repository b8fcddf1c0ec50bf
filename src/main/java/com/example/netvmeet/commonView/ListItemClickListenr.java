/*
 * Reusable row-click handler that opens a viewer for display rows. Type 8 starts ImageActivity
 * with the row's "value" as an image path, type 7 starts MsgTextActivity with the value as the
 * message, and every other type is ignored.
 */
package com.example.netvmeet.commonView;

import android.content.Context;
import android.content.Intent;

import com.example.netvmeet.ImageActivity;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.commonView.adapter.ItemClickListener;
import com.fentara.netsocket.data.Row;

public class ListItemClickListenr implements ItemClickListener {

	/**
	 * Used both to build the Intents and to start the activities.
	 */
	private Context context;
	
	public ListItemClickListenr(Context context) {
		this.context=context;
	}
	
	@Override
	public void onItemClick(Row row, int type) {
		Intent intent;
		switch (type) {
		case 8:
			intent=new Intent(context, ImageActivity.class);
			intent.putExtra("back_text", "我的信息");
			intent.putExtra("imgType", "path");
			intent.putExtra("path",row.getValue("value"));
			context.startActivity(intent);
			break;
		case 7:
			intent=new Intent(context,MsgTextActivity.class);
			intent.putExtra("msg", row.getValue("value"));
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

}
