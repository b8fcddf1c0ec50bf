/*
 * FragmentActivity base that binds the same custom title bar as BaseActivity under different field
 * names. It hides the head icon and routes every bar click to onClick, where only the back icon
 * acts, by finishing. It has no swipe-to-close, broadcast receiver, history icon or ActivityStack
 * tracking.
 */
package com.example.netvmeet.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	public ImageView backIcon;
	public TextView backText;
	public TextView headText;
	public TextView titleText;
	public ImageView headIcon;
	public ImageView headLeftIcon;
	public Button okButton;
    public ImageView operateIcon;
    private String tag = "BaseFragmentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom view is installed first so the lookups below can find the bar's views.
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		backIcon = (ImageView) findViewById(R.id.t_back);
		backText = (TextView) findViewById(R.id.t_back_text);
		titleText = (TextView) findViewById(R.id.title_text);
		headIcon = (ImageView) findViewById(R.id.t_head);
		headLeftIcon = (ImageView) findViewById(R.id.t_head_left);
        operateIcon = (ImageView) findViewById(R.id.t_operate);
		okButton = (Button) findViewById(R.id.btn_ok);
		headText = (TextView) findViewById(R.id.t_head_text);
		headIcon.setVisibility(View.GONE);
		backIcon.setOnClickListener(this);
		okButton.setOnClickListener(this);
		headText.setOnClickListener(this);
		headIcon.setOnClickListener(this);
		headLeftIcon.setOnClickListener(this);
		operateIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Subclasses override this and call super to keep the back handling.
		switch (v.getId()) {
		case R.id.t_back:
			finish();
			break;
		default:
			break;
		}
	}
}
