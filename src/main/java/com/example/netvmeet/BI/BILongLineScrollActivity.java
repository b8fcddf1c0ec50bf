/*
 * Shows the scrolling real-time layout with a running clock: the Chronometer starts in onCreate
 * and stops in onDestroy.
 */
package com.example.netvmeet.BI;

import android.os.Bundle;
import android.widget.Chronometer;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

/**
 * 数据详细展示界面
 */
public class BILongLineScrollActivity extends BaseActivity {
	
	private Chronometer timer ;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_long_line_scroll);
		
		t_back_text.setText("实时数据");
		timer = (Chronometer) findViewById(R.id.tv_time);
		timer.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the clock counting when the screen is destroyed.
		timer.stop();
	}

}
