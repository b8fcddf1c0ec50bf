/*
 * Lists members a notice has not yet reached. onCreateView looks up the notice row by the "rowid1"
 * argument. loadMembers keeps the "members" entries that have no '_' and leaves out the current
 * device, and UnrecsAdapter shows each remaining id with avatar and name. Tapping a row opens
 * XiangXiActivity for the user's row when one exists. refresh re-parses the same row, so
 * onCreateView must have run first.
 */
package com.example.netvmeet.notice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.data.UserData;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;

/**
 * 公告未送达列表
 *
 */
public class NoticeUnrecsFragment extends Fragment {

	private ListView listView;
	private String[] userIds;
	private UnrecsAdapter adapter;

	private Row notice;//row中包含了members

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void loadMembers() {
		// Entries are separated by ⊥. An entry with '_' has been delivered and is skipped, so each
		// id kept is an entire entry.
		String[] data = notice.getValue("members").split("⊥");
		String members = "";
		for(int i=0; i<data.length; i++){
			if(data[i].contains("_")){
				continue;
			}
			// The current device is matched ignoring the first three characters, so every kept
			// entry needs at least three characters. Example: members "AA-1_x⊥BB-5⊥AA-3" with self
			// "CC-5". AA-1_x is delivered, and BB-5 matches self because "5" equals "5". userIds
			// becomes ["AA-3"].
			if(!data[i].substring(3).equals(MyApplication.macAddress.substring(3))){//不是自己
				if(i==data.length-1){
					members += data[i];
				}else{
					members += data[i]+",";
				}
			}
		}
		// A trailing comma left by a skipped last entry is harmless here, because String.split
		// drops trailing empty strings. An empty result gives [""].
		userIds = members.split(",");
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_listview, null);
		listView = (ListView) view.findViewById(R.id.listview1);
		String id = getArguments().getString("rowid1");
		if(!TextUtils.isEmpty(id)){

		}
		notice = MyApplication.bizSet.getTable("notice").rowMap.get(id);
		
		loadMembers();
		adapter = new UnrecsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tbl epuserlist =  MyApplication.baseSet.getTable("epuserlist");
				// Ids starting with "F" get "FF-" plus the text after their first three
				// characters. Other ids are looked up unchanged, and a miss makes the tap do
				// nothing.
				String username = userIds[position].startsWith("F")?"FF-"+userIds[position].substring(3):userIds[position];
				Row userrow = UserData.findUserRow(username, epuserlist);

				Intent intent = new Intent(getActivity(), XiangXiActivity.class);
				if(userrow!=null){
					intent.putExtra("rowStr", userrow.rowStr);
					startActivity(intent);
				}

			}
		});
		return view;
	}



	public void refresh() {
		loadMembers();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	class UnrecsItemHolder{
		private TextView nameText;
		private ImageView avatar;
	}



	class UnrecsAdapter extends android.widget.BaseAdapter{
		private UnrecsItemHolder holder = null;
		@Override
		public int getCount() {
			// [""] is what splitting an empty member string gives, so it is shown as zero rows.
			if("".equals(userIds[0])){
				return 0;
			}else{
				return userIds.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return userIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			if(convertView==null){
				LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
				convertView = mLayoutInflater.inflate(R.layout.fragment_notice_recs_item, null);
				holder = new UnrecsItemHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
				holder.avatar = (ImageView) convertView.findViewById(R.id.img_touxiang);
				convertView.setTag(holder);
			}else{
				holder = (UnrecsItemHolder) convertView.getTag();
			}

			String userid = userIds[position];//从userIds获取该用户ID

			// The head-image name is "FF-" plus the id from its fourth character on. The default
			// avatar is used when the file is missing.
			String headPath = ImageShowHelper.getHeadImage("FF-" + userid.substring(3));
            if (new File(headPath).exists()) {
                ImageShowHelper.ShowFileImage_Center_round(getContext(), headPath, R.drawable.default_useravatar, R.drawable.default_useravatar, holder.avatar, 4f);
            } else {
                ImageShowHelper.ShowResourceImage_Center_round(getContext(), R.drawable.default_useravatar, holder.avatar, 4f);
            }



			holder.nameText.setText(DataTool.getUserName(userIds[position],getContext().getString(R.string.myApp_unknown_name)));

			return convertView;
		}

	}

}
