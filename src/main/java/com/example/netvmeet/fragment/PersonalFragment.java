/*
 * Personal tab showing the user's avatar, name, employee number and a QR code, with rows that open
 * user info, documents, favorites, settings, the calendar and tasks. createView starts a
 * background thread that asks the server for the user's row by MAC and posts it to the main-thread
 * handler with what == 2, which fills the name and number labels. A badge on settings is toggled
 * from the "update" preference in onResume and again when the update broadcast arrives. That
 * receiver is registered once in onResume and unregistered in onDestroy.
 */
package com.example.netvmeet.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.CollectActivity;
import com.example.netvmeet.activity.SettingActivity;
import com.example.netvmeet.activity.UserInfoActivity;
import com.example.netvmeet.activity.VpdfActivity;
import com.example.netvmeet.material.TaskActivity;
import com.example.netvmeet.meetingcalendar.MeetCalendarActivity;
import com.example.netvmeet.msg.util.DialogDisplay;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.example.netvmeet.zxing.GenerateCode;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

public class PersonalFragment extends Fragment implements android.view.View.OnClickListener {

	private Activity activity;
	private Row userRow;
	private TextView nameView, macView;
	private ImageView avatarView, qrView;
	private TextView maskView;// 我的收藏
	private TextView settingView;
	private TextView calendarView;
	/**
	 * Shared by several click handlers; each one overwrites it before starting its screen.
	 */
	private Intent intent;// 意图
	private View qrDialogView;
	private TextView settingCountView;//有新版本提示
	private UpdateReceiver updateReceiver;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return createView();
	}

	// 监听事件
	@Override
	public void onClick(View v) {
		// Only the task row is routed here; the other rows have their own listeners.
		switch (v.getId()) {
		case R.id.settring_task:
		    startActivity(new Intent(getActivity(), TaskActivity.class));
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The null check registers the receiver once, not on every resume.
		if (updateReceiver == null) {
			updateReceiver = new UpdateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("iHN.chng.com.cn.Action_Update_App");
			activity.registerReceiver(updateReceiver, filter);
		}
		boolean update = MyApplication.mainPref.getBoolean("update", false);
		// The badge shows only when the stored flag is set and Util.isUpdateAvailable also reports
		// true.
		if (update && Util.isUpdateAvailable(activity)) {
			settingCountView.setVisibility(View.VISIBLE);
		} else {
			settingCountView.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateReceiver != null) {
			activity.unregisterReceiver(updateReceiver);
		}
	}
	
	class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			// When isUpdateAvailable is false, the badge keeps its current visibility.
			if (actionString.equals("iHN.chng.com.cn.Action_Update_App") && Util.isUpdateAvailable(activity)) {
				boolean update = MyApplication.mainPref.getBoolean("update", false);
				if (update) {
					settingCountView.setVisibility(View.VISIBLE);
				} else {
					settingCountView.setVisibility(View.GONE);
				}
			}
		}
		
	}
	/**
	 * Created with the fragment on the thread that builds it, so the label updates run there; a
	 * message with what 2 carries the user Row, and a null row yields empty labels.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				Row row = (Row) msg.obj;
				String no = row == null ? "" : row.getValue("No");
				String name = row == null ? "" : row.getValue("name");
				macView.setText(activity.getString(R.string.frag_personal_gongHao)+no);
				nameView.setText(name);
			}
		}
		
	};

	// 初始化控件或变量
	private View createView() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.fragment_personal, null);
		avatarView = (ImageView) view.findViewById(R.id.myspace_img);
		nameView = (TextView) view.findViewById(R.id.myspace_name);
		macView = (TextView) view.findViewById(R.id.myspace_mac);
		qrView = (ImageView) view.findViewById(R.id.myspace_code);
		
		((TextView)view.findViewById(R.id.settring_task)).setOnClickListener(this);
		
		// Must run after qrView is found, because initQrCode attaches its click listener to
		// qrView.
		initQrCode();
		// The request content is two parts joined by Separator.section and is sent as a
		// GetRowByMac message.
		String uris = "H14" + Separator.section + "h14";
		final Msgobj msgObj = new Msgobj();
		msgObj.type = InfoType.GetRowByMac;
		msgObj.content=  uris;
		final Row row = new Row();
		final NetAndData nd = new NetAndData();
		row.setValue("No", MyApplication.employeeNo);
		Thread addThread = new Thread(new Runnable() {
				      @Override
					  public void run() {
					   // The network call blocks, so it runs on this worker thread, and the result
					   // reaches the views only through the handler.
					   String msgReturn = nd.sendMessage(msgObj,MyApplication.macAddress);
					   Row r = new Row(msgReturn);
					   String uris = r.getValue("ws");
					   // The ws column of the reply supplies the host part of the URL.
					   String temUrl = "http://"+uris +  "/WebOfficeFrame/MoaWebMobileTodo.nsf/initTodo";
					   row.setValue("url", temUrl);
					  // The user row is published only when the reply has a ws value; otherwise
					  // the labels keep their layout defaults.
					  if(uris!=null){
						    userRow = r;
						    Message msg =  handler.obtainMessage();
						    msg.what = 2;
						    msg.obj = userRow;
						    handler.sendMessage(msg);
						    Log.e("row",userRow.rowStr);
					   	}
					  }
				   }); 
		  addThread.start();
		view.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(v.getContext(),UserInfoActivity.class);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.vpdf_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    intent = new Intent(activity,VpdfActivity.class);
					    intent.putExtra("back_text", getString(R.string.frag_personal_doc));
					    startActivity(intent);
					}
				});
		maskView = (TextView) view.findViewById(R.id.myspace_mask);
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, CollectActivity.class);
				startActivity(intent);
			}
		});
		
		settingCountView = (TextView) view.findViewById(R.id.settring_count);
		settingView = (TextView) view.findViewById(R.id.myspace_settring);
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(activity, SettingActivity.class);
				startActivity(intent);
			}
		});
		calendarView = (TextView) view.findViewById(R.id.myspace_calendar);
		calendarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						MeetCalendarActivity.class);
				// This screen is started through the host activity rather than the fragment.
				activity.startActivity(intent);
			}
		});

		// The rounded default head is the fallback drawable passed to ShowHead_round, which shows
		// the avatar for this MAC with a corner value of 4.
		Drawable iconResource = ImageShowHelper.getRoundDefaultHeadDrawable(getActivity(), 4);
		ImageShowHelper.ShowHead_round(getActivity(), MyApplication.macAddress, avatarView, iconResource, 4.0F);

		return view;
	}

	private void initQrCode() {
		// The dialog view is built once here and reused on every tap of qrView.
		qrDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_code, null);
		ImageView qrImgView = (ImageView) qrDialogView.findViewById(R.id.code_img);
		// The code is two thirds of the screen width; for example, a width of 1080 gives 720.
		int size = MyApplication.metricsWidth * 2 / 3;
		// The code encodes "USER" and this device's MAC joined by Separator.section.
		String str = "USER" + Separator.section + MyApplication.macAddress;
		Tool.log("showCode ", "uri " + str);
		GenerateCode.createCode(str, qrImgView, size);

		qrView.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            DialogDisplay.showViewInDialog(getActivity(), qrDialogView);
	        }
	    });
	}

	
}
