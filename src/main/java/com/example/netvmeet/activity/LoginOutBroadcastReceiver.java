/*
 * On receiving its broadcast, finishes every activity held by ActivityStack and then starts
 * RegActivity from the receiver's context.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginOutBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//关闭打开的Activity
		ActivityStack.finishAll();
		//打开登录界面
		Intent i = new Intent(context, RegActivity.class);
		context.startActivity(i);
	}

}
