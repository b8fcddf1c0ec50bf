/*
 * Edits one field of the current user's row, chosen by the "key" extra ("name", "department" or
 * "position"), and saves it when the OK button is pressed. The row is looked up in
 * MyApplication.rowMap by MyApplication.macAddress, and onResume refills the edit box from it each
 * time the activity comes to the front. A name change also updates MyApplication.userName, its
 * stored preference, and the row's "py" and "alpha" values.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.Helper4Code;
import com.fentara.netsocket.data.Row;

public class UserInfoDetailActivity extends BaseActivity {
	private String key;
	private EditText inputEdit;
	private Row userRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_detail);

		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("保存");
		btn_ok.setOnClickListener(this);
		
		// Null when this device's MAC has no row in rowMap; then the box starts empty and only a
		// name change is kept, in the preferences.
		userRow = MyApplication.rowMap.get(MyApplication.macAddress);
		

		inputEdit = (EditText) findViewById(R.id.userinfo);

		Intent data = getIntent();
		key = data.getStringExtra("key");
		if ("name".equals(key))
			t_back_text.setText("更改名字");
		else if ("department".equals(key))
			t_back_text.setText("更改部门");
		else if ("position".equals(key))
			t_back_text.setText("更改职位");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any other key leaves the box as it is.
		if ("name".equals(key))
			inputEdit.setText(userRow == null ? null:userRow.getValue("name"));
		else if ("department".equals(key))
			inputEdit.setText(userRow == null ? null:userRow.getValue("department"));
		else if ("position".equals(key))
			inputEdit.setText(userRow == null ? null:userRow.getValue("position"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_ok) {
			String value = inputEdit.getText().toString();

			if ("name".equals(key) && !TextUtils.isEmpty(value)) {
				// alpha is the first character of the normalized value; substring(0, 1) throws if
				// normalize returns an empty string.
				String py = Helper4Code.normalize(value);
				String alpha = py.substring(0, 1);

				MyApplication.userName = value;
				MyApplication.mainPrefEditor.putString("myUserName",MyApplication.userName);
				MyApplication.mainPrefEditor.commit();
				
				if (userRow != null) {
					userRow.setValue("py", py.toUpperCase());
					userRow.setValue("alpha", alpha.toUpperCase());
				}
			}
			
			// An empty value saves nothing and leaves the activity open.
			if (TextUtils.isEmpty(value))
				return;
			
			// The row field named by key gets the value, and the row's whole table is then saved.
			if(userRow != null)
				userRow.setValue(key, value);
			
			if (userRow != null)
				userRow.tbl.save();
			this.finish();
		}
	}
}
