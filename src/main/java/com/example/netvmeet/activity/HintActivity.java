/*
 * Shows two hint lines from the intent extras. Whenever it is dismissed, by a click or by being
 * destroyed, it writes false into the shared preference named by the "shareParams" extra.
 */
package com.example.netvmeet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;

public class HintActivity extends Activity implements View.OnClickListener{
	
	private String hintText1, hintText2;
	
	private String shareParams;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint);
		
		readIntent();
		initViews();
	}
	
	private void initViews(){
		TextView tv1 = (TextView) findViewById(R.id.hint_tv1);
		TextView tv2 = (TextView) findViewById(R.id.hint_tv2);
		Button btn1 = (Button) findViewById(R.id.hint_know);
		LinearLayout con = (LinearLayout) findViewById(R.id.hint_con);
		
		// Both the container and the button dismiss the hint the same way.
		con.setOnClickListener(this);
		btn1.setOnClickListener(this);
		
		tv1.setText(hintText1);
		tv2.setText(hintText2);
	}
	
	private void readIntent(){
		Intent intent = getIntent();
		hintText1 = intent.getStringExtra("hintStr1");
		hintText2 = intent.getStringExtra("hintStr2");
		shareParams = intent.getStringExtra("shareParams");
	}
	
	private void onExit(){
		MyApplication.mainPrefEditor.putBoolean(shareParams, false);
		MyApplication.mainPrefEditor.commit();
	}
	/**
	 * Clearing the flag here as well covers leaving by the back key, which skips onClick.
	 */
	protected void onDestroy() {
		super.onDestroy();
		onExit();
	}

	public void onClick(View v) {
		// onExit runs here and again in onDestroy after finish; the second write stores the same
		// value.
		onExit();
		finish();
	}

}
