/*
 * Shows a name and bitmap passed in the Intent. On confirm it returns DES-encrypted values or
 * sends the user to registration. The result code tells the caller which path ran: 100 with the
 * encrypted extras, 102 if encryption throws, 101 on back, and 103 when registration is not yet
 * checked.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DesUtils;

public class AuthorizeActivity extends BaseActivity {

	private Button sureButton;
	private TextView titleView;
	private ImageView logoView;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize);
		bindViews();
		intent = getIntent();
		t_back.setOnClickListener(this);
		Bundle extras = intent.getExtras();
		if(extras!=null){
			String name = extras.getString("name");
			titleView.setText(name);
			Bitmap bitmap = intent.getParcelableExtra("bitmap");
			logoView.setImageBitmap(bitmap);
		}

	}

	private void bindViews() {
		sureButton = (Button)findViewById(R.id.sure);
		sureButton.setOnClickListener(this);
		logoView = (ImageView) findViewById(R.id.logo_h1);
		titleView = (TextView) findViewById(R.id.wenzi);

	}

	@Override
	public void onClick(View v) {
		// A fresh Intent on each click carries the result extras.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.sure:
			// When registration is checked, the user's "No" value and a constant password string
			// are DES-encrypted into the result extras.
			if(MyApplication.isCheckReg){
				DesUtils des = new DesUtils("YOUR_DES_KEY");
				String src = MyApplication.userName;
				System.out.println("加密前的字符："+src);
				try {
					String No = des.encryptString(MyApplication.myRow.getValue("No"));
					String Pwd = des.encryptString("YOUR_PASSWORD");
					intent.putExtra("No",No);
					intent.putExtra("Pwd",Pwd);
					this.setResult(100,intent);
				} catch (Exception e) {
					e.printStackTrace();
					this.setResult(102,intent);
				}
				this.finish();
			}else {
				// Without a registration check, RegActivity is started with a Firstlog extra and
				// this activity closes.
				intent.setClass(this,RegActivity.class);
				intent.putExtra("Firstlog","wdd");
				this.setResult(103);
				startActivity(intent);
				this.finish();
			}
			break;
		case R.id.t_back:
			// Back returns code 101 with an empty Intent.
			setResult(101,intent);
			finish();

			break;
		}
	}

}
