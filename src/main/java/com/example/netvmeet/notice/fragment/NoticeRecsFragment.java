/*
 * Lists who a notice has reached. onCreateView finds the notice row in the "notice" table by the
 * "rowid1" argument. loadMembers turns that row's "members" field into userIds, and RecsAdapter
 * shows one avatar and name per id. Tapping a row opens XiangXiActivity with the matching user
 * row. refresh re-parses the same row and notifies the adapter, so it relies on onCreateView
 * having set notice first.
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
 * 公告已送达列表
 *
 */
public class NoticeRecsFragment extends Fragment{

	private ListView listView;
	private String[] userIds;
	private RecsAdapter adapter;

	private Row notice;//row中包含了members

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//将自己、创建人和已送达的成员放入userIds中
	private void loadMembers() {
		// Entries are separated by ⊥. Only an entry containing '_' counts as delivered, and its
		// user id is the text before the first '_'.
		String[] data = notice.getValue("members").split("⊥");
		String members = "";

		for(int i=0; i<data.length; i++){
			if(TextUtils.isEmpty(data[i]) || !data[i].contains("_")){
				continue;
			}
			// The creator is compared without the first three characters, so ids that differ only
			// in that prefix still match. The current device is compared exactly. Both ids need at
			// least three characters, or substring throws.
			if(!data[i].split("_")[0].substring(3).equals(notice.getValue("rowCreatMac").substring(3))
					&&  !data[i].split("_")[0].equals(MyApplication.macAddress)){
				// A comma is left off only at the last index. If that last entry is skipped, a
				// trailing comma remains and is removed below.
				if(i==data.length-1){
					members += data[i].split("_")[0];
				}else{
					members += data[i].split("_")[0]+",";
				}
			}
		}
		// The current device always comes first, and the creator second unless it is the creator.
		// Example: members "AA-1_x⊥AA-2_y⊥AA-3", creator AA-9, self AA-5. AA-3 has no '_' and is
		// skipped, giving "AA-1,AA-2,". The result becomes "AA-5,AA-9,AA-1,AA-2,", and after
		// trimming userIds holds 4 ids.
		if(!MyApplication.macAddress.substring(3).equals(notice.getValue("rowCreatMac").substring(3))){
			members=MyApplication.macAddress+","+notice.getValue("rowCreatMac")+","+members;
		}else{
			members=MyApplication.macAddress+","+members;
		}
		if(members.endsWith(",")){
			members = members.substring(0, members.length()-1);
		}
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
		adapter = new RecsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Tbl epuserlist =  MyApplication.baseSet.getTable("epuserlist");
				// An id starting with "F" is rewritten to "FF-" plus everything after its first
				// three characters before the lookup. Any other id is looked up as is.
				String username = userIds[position].startsWith("F")?"FF-"+userIds[position].substring(3):userIds[position];
				Row userrow = UserData.findUserRow(username, epuserlist);

				Intent intent = new Intent(getActivity(), XiangXiActivity.class);
				// When no user row matches, the tap does nothing.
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

	class RecsItemHolder{
		private TextView nameText;
    	private ImageView avatar;
	}



	class RecsAdapter extends android.widget.BaseAdapter{
		/**
		 * One holder field is shared by all rows and reassigned on every getView, so it is only
		 * valid within a single call.
		 */
		private RecsItemHolder holder = null;

		@Override
		public int getCount() {
			// Splitting an empty string yields [""], so this case reports zero rows instead of one
			// blank row.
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
				holder = new RecsItemHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
				holder.avatar = (ImageView) convertView.findViewById(R.id.img_touxiang);
				convertView.setTag(holder);
			}else{
				holder = (RecsItemHolder) convertView.getTag();
			}


            String userid = userIds[position];//从userIds获取该用户ID
			// The avatar file name always uses "FF-" plus the id from its fourth character on. The
			// default drawable is shown when that file does not exist.
			String headPath = ImageShowHelper.getHeadImage("FF-" + userid.substring(3));
            if (new File(headPath).exists()) {
                ImageShowHelper.ShowFileImage_Center_round(getContext(), headPath, R.drawable.default_useravatar, R.drawable.default_useravatar, holder.avatar, 4f);
            } else {
                ImageShowHelper.ShowResourceImage_Center_round(getContext(), R.drawable.default_useravatar, holder.avatar, 4f);
            }

			// DataTool resolves the display name, with the localized unknown-name string as
			// fallback.
			holder.nameText.setText(DataTool.getUserName(userIds[position],getContext().getString(R.string.myApp_unknown_name)));

			return convertView;
		}

	}
}
