/*
 * Shows one message text on its own screen under a "详情" back label. A "msg" extra is rendered
 * through EmojiHelper and centred when it fits on one line; otherwise a "desc" extra is shown
 * plain and left-aligned. If both extras are empty, the view keeps its layout text.
 */
package com.example.netvmeet.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.emoj.EmojiHelper;

public class MsgTextActivity extends BaseActivity{
	
	private TextView msgTextView;
	private SpannableString msgText;
	private ScrollView msgScrollView;
	private int lineCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// t_back_text comes from BaseActivity and is ready once its onCreate has run.
		t_back_text.setText("详情");
		setContentView(R.layout.activity_msgtext);
		msgTextView = (TextView) findViewById(R.id.tv_msg);
		msgScrollView = (ScrollView) findViewById(R.id.scrollView);
		
		String MsgTextDetail = getIntent().getStringExtra("msg");//短消息
		
		String AlterDetail = getIntent().getStringExtra("desc");//提醒
		
		if (!TextUtils.isEmpty(MsgTextDetail)) {
			// Posted so the line count is read after onCreate returns and the emoji text set below
			// is in place; reading it straight after setText would not see a laid-out result.
			msgTextView.post(new Runnable() {
				@Override
				public void run() {
					lineCount = msgTextView.getLineCount();
					if (lineCount == 1) {
						msgTextView.setGravity(Gravity.CENTER);
					} else {
						msgTextView.setGravity(Gravity.CENTER_VERTICAL);
					}
				}
			});
			// The final argument 1 is passed to EmojiHelper as given.
			msgText = EmojiHelper.getInstance(this).toSpannable(this, MsgTextDetail, 1);
			msgTextView.setText(msgText);
		} else if(!TextUtils.isEmpty(AlterDetail)){
			msgTextView.setText(AlterDetail);
			msgTextView.setGravity(Gravity.LEFT);
		}
	}
}
