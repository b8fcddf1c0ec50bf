/*
 * Test screen with two buttons, open_doc and open_pdf, that use the activity itself as click
 * listener. onClick runs BaseActivity's handler first and then switches on the view id, with one
 * case for each button.
 */
package com.example.netvmeet.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

public class OpenFileTestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_file_test);
		bindViews();
	}

	private void bindViews() {
		Button open_doc = (Button) findViewById(R.id.open_doc);
		Button open_pdf = (Button) findViewById(R.id.open_pdf);
		
		// Passing this requires BaseActivity to implement View.OnClickListener, and the onClick
		// override below receives both buttons.
		open_doc.setOnClickListener(this);
		open_pdf.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.open_doc:
			
			break;
		case R.id.open_pdf:
			
			break;
		default:
			break;
		}
	}
}
