/*
 * Shows a confirmation screen for a login request from another client, titled by the Ren extra. On
 * confirm it sends a message to a target address derived from the device's own address. Confirm
 * starts the send and closes at once, and the send result arrives later as a toast. The back icon
 * is hidden, so the screen closes only through the close text or the confirm button.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.tool.ResultCallback;

public class PCLogConfirmActivity extends BaseActivity {

	private Intent intent;
	private String Ren, targetMac;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pclog_confirm);
		intent = getIntent();
		Ren = intent.getStringExtra("Ren");
		initViews();

	}

	private void initViews() {
		t_back.setVisibility(View.GONE);
		Button bt = findViewById(R.id.log_confirm);
		tv = findViewById(R.id.log_tv);
		// Only the exact text 人资上线请求 selects the HR title and the 1B- prefix; any other value is
		// treated as a PC login.
		if (Ren.equals("人资上线请求")) {
			tv.setText("人资登录确认");
		}else {
			tv.setText("PC端登录确认");
		}
		bt.setOnClickListener(this);
		t_back_text.setText("关闭");
		t_back_text.setOnClickListener(this);

	}

	private void sendLoginConfirm() {

		String myMac = MyApplication.macAddress;
		if (Ren.equals("人资上线请求")) {
			// Only the first "FF-" in the own address is replaced. For example, "FF-12-34" becomes
			// "1B-12-34" here, or "F0-12-34" for a PC request; an address without "FF-" is used
			// unchanged.
			targetMac = myMac.replaceFirst("FF-","1B-");
		}else {
			targetMac = myMac.replaceFirst("FF-","F0-");
		}
		// The payload is "mac@" followed by the target address, sent through the host, port and
		// socket of the shared socket object.
		MessageObj obj = new MessageObj(InfoType.Msg, System.currentTimeMillis(), MyApplication.macAddress, targetMac,
				"mac@" + targetMac, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj);
		SocketUtil.sendMessage(obj,new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				showSuccess((String) result);
			}

			@Override
			public void onFailure(Object result) {
				showFailure((String) result);
			}

			public void showSuccess(String result) {
				Tool.showToast(PCLogConfirmActivity.this, result, Toast.LENGTH_SHORT);
			}

			public void showFailure(String result) {
				Tool.showToast(PCLogConfirmActivity.this, result, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.log_confirm:
			// finish runs right after the send starts, so the result toast appears after this
			// screen is gone.
			sendLoginConfirm();
			finish();
			break;
		case R.id.t_back_text:
			finish();
			break;

		default:
			break;
		}
	}
}
