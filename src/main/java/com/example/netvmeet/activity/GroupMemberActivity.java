/*
 * Lets the user choose group members to mention, from a comma-separated list of addresses passed
 * in the "macs" extra. The device's own address is removed from the list, and the rest are shown
 * in a selectable ContactMacsAdapter. When the confirm button is pressed, the chosen addresses are
 * turned into "@name" mentions and sent back as the "name" result extra.
 */
package com.example.netvmeet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.ContactMacsAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Separator;

public class GroupMemberActivity extends BaseActivity{
	private ListView listView;
	private ContactMacsAdapter adapter;
	private String[] macs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		initViews();
		// Must run after initViews, because loadMacs attaches the adapter to listView.
		loadMacs();
		
	}
	private void initViews(){
		t_back_text.setText(getString(R.string.groupMember_back_text));
		listView = (ListView) findViewById(R.id.groupMember_list);
		btn_ok.setVisibility(android.view.View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The super call handles the other inherited buttons, and only the confirm button returns
		// a result.
		if(v.getId() == R.id.btn_ok){
			Intent intent = new Intent();
			intent.putExtra("name", getSelectedNames());
			setResult(Activity.RESULT_OK,intent);
			finish();
		}
	}	
	
	private String getSelectedNames(){
		// adapter stays null when loadMacs returned early, so nothing was listed.
		if(adapter == null){
			return "";
		}
		String selected_str = adapter.getSelectedText().toString();
		if(TextUtils.isEmpty(selected_str)){
			return "";
		}
		StringBuilder ret = new StringBuilder();
		String[] temp = selected_str.split(",");
		for(String item:temp){
			ret.append("@");
			ret.append(DataTool.getUserName(
					item, 
					getString(R.string.myApp_unknown_name)));
			ret.append(" ");
		}
		if(ret.length() > 0){
			ret.deleteCharAt(0);
		}
		return ret.toString();
	}
	
	private void loadMacs(){
		Intent intent = getIntent();
		String contact_macs = intent.getStringExtra("macs");
		if(TextUtils.isEmpty(contact_macs)){
			return;
		}
		//去除自己
		if(contact_macs.contains(MyApplication.macAddress)){
			// A comma is appended so that the last entry is removed as well.
			contact_macs = (contact_macs+",").replace(MyApplication.macAddress+",", "");
			// If only our own address was passed, no adapter is created.
			if(TextUtils.isEmpty(contact_macs)){
				return;
			}
		}
		macs = contact_macs.split(",");
		adapter = new ContactMacsAdapter(this, macs, true,"", btn_ok);
		listView.setAdapter(adapter);
	}

}
