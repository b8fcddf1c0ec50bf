/*
 * Shows the "daiban" business table as a to-do list and opens a matching screen when a row is
 * tapped. The row's rowid1 value picks the screen, which is started for result with its own
 * request code. When that screen returns RESULT_OK, or when one of the registered broadcasts
 * arrives, DaiBanUtil.refresh() runs and the adapter redraws. The adapter is built over
 * daibanTable.rows itself, so each redraw shows whatever that list holds at the time. onCreate
 * must call initViews before loadData, because loadData attaches the adapter to listView. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.adpter.DaiBanAdapter;
import com.example.netvmeet.car.activity.CarRecordActivity;
import com.example.netvmeet.quickapplication.activity.QuickRecordActivity;
import com.example.netvmeet.doubleOA.OAListActivity1;
import com.example.netvmeet.doubleOA.PwdDilogActivity1;
import com.example.netvmeet.newemail.EmailListActivity;
import com.example.netvmeet.newerp.ERPListActivity;
import com.example.netvmeet.newfawu.FWListActivity;
import com.example.netvmeet.newoa.activity.OAItem1Activity;
import com.example.netvmeet.newoa.serch.SerchListActivity;
import com.example.netvmeet.oldOA.activity.OAListActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DaiBanUtil;
import com.example.netvmeet.util.DialogUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 我的工作
 */
public class DaiBanActivity extends BaseActivity {

	private String tag = "DaiBanActivity";
	/**
	 * Backs the list: a tapped position is used directly as an index into this table's rows.
	 */
	private Tbl daibanTable;
	private DaiBanAdapter adapter;
	/**
	 * Handler cases 2 and 4 append one drawable id here, and case 6 appends two.
	 */
	private List<Integer> iconResIds = new ArrayList<>();
	private ListView listView;
	private DaiBanReceiver receiver;
	private IntentFilter receiverFilter;

	/**
	 * Reused for each launch of the password screen in the oalist1 branch.
	 */
	private Intent launchIntent;
	/* ========================================================================================= */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 5 only redraw. Codes 2, 4 and 6 add icons first. Code 3 shows the
			// no-permission dialog; openOaList posts it from its worker thread, because dialogs
			// must be shown on the main thread.
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 2:
				iconResIds.add(R.drawable.app_oa);
				adapter.notifyDataSetChanged();
				break;
				
			case 3:
				// The confirm button only dismisses the dialog. The second button has an empty
				// label and a listener that does nothing.
				DialogUtil.getInstance().showConfirmDialog(DaiBanActivity.this,"您的OA使用权限未开通！","确定","",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}	
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				break;
			case 4:
				iconResIds.add(R.drawable.email);
				adapter.notifyDataSetChanged();
				break;
			case 5:
				adapter.notifyDataSetChanged();
				break;
			case 6:
				iconResIds.add(R.drawable.app_oa);
				iconResIds.add(R.drawable.app_oa);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	/* ========================================================================================= */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daiban);
		initViews();
		registerActionReceiver();

		// Runs after initViews because it needs listView, and before refresh so the adapter exists
		// when the data changes.
		loadData();
		
		DaiBanUtil.refresh();
		
		// Marks this screen's result as OK from the start, so the caller gets OK even if the user
		// leaves at once.
		setResult(RESULT_OK);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Any rowid1 value not listed below does nothing on tap.
				String rowid = daibanTable.rows.get(position).getValue("rowid1");
				switch (rowid) {

				case "oalist1":
					// Session state for OA is kept per device in the oasession table of oaSet1.
					Tbl wdoatbl = MyApplication.oaSet1.getTable("oasession");
					wdoatbl.load();
					if (wdoatbl == null) {
						launchIntent = new Intent(DaiBanActivity.this,
								PwdDilogActivity1.class);
						startActivity(launchIntent);
						return;
					}
					// The session row is keyed by this device's mac address. Only status "1" goes
					// straight to the list, with an empty sessionid. Any other status, or no row
					// at all, opens the password screen. Both paths use request code 957.
					Row rr = wdoatbl.rowMap.get(MyApplication.macAddress);
					if (rr != null) {
						String status = rr.getValue("status");
						if (status.equals("1")) {
							Intent intent = new Intent(DaiBanActivity.this,
									OAListActivity1.class);
							intent.putExtra("sessionid", "");
							startActivityForResult(intent, 957);
							
						} else {
							launchIntent = new Intent(DaiBanActivity.this,
									PwdDilogActivity1.class);
							startActivityForResult(launchIntent, 957);
						}
					} else {
						launchIntent = new Intent(DaiBanActivity.this,
								PwdDilogActivity1.class);
						startActivityForResult(launchIntent, 957);

					}

					break;
				case "oalist":
					
					openOaList();
					break;
				case "oalist2":
					
					// Each target screen has its own request code; onActivityResult treats all of
					// them the same way.
					Intent oaItemIntent = new Intent(DaiBanActivity.this, OAItem1Activity.class);
					startActivityForResult(oaItemIntent,958);
					
					break;
				case "oalist4":
					
					Intent searchIntent = new Intent(DaiBanActivity.this, SerchListActivity.class);
					startActivityForResult(searchIntent,959);
					
					break;
				case "oalist3":
					
					Intent emailIntent = new Intent(
							DaiBanActivity.this, EmailListActivity.class);
					startActivityForResult(emailIntent,945);
					
					break;
				case "erplist":
					
					Intent erpIntent = new Intent(
							DaiBanActivity.this, ERPListActivity.class);
					startActivityForResult(erpIntent,960);
					
					break;
				case "fawulist":
					
					Intent fawuIntent = new Intent(
							DaiBanActivity.this, FWListActivity.class);
					startActivityForResult(fawuIntent,961);
					
					break;
				case "order": // car to-dos pushed by MyServiceZHY
					startActivityForResult(new Intent(DaiBanActivity.this, CarRecordActivity.class).putExtra("flag", "danBan"), 962);
					break;
				case "ordera": // quick application to-dos
					startActivityForResult(new Intent(DaiBanActivity.this, QuickRecordActivity.class).putExtra("flag", "danBan"), 963);
					break;
				}

			}
		});

	}
	
	/**
	 * If userHost is non-blank, the old OA list opens at once with attachmentCode as fjbs.
	 * Otherwise a worker thread asks the server for the configuration row and opens the list only
	 * if that row's url is non-blank.
	 */
	private void openOaList()
	{
		// Final so the worker thread below can use it.
		final NetAndData netAndData = new NetAndData();
		
		if (MyApplication.userHost != null && MyApplication.userHost.trim().length() != 0) {
			Intent intent = new Intent(DaiBanActivity.this,
					OAListActivity.class);
			intent.putExtra("fjbs", MyApplication.attachmentCode);
			startActivityForResult(intent,946);
		}else{
			 new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The row id is "H14", the section separator, then "h14", and it is sent
						// as the content of a GetRowByMac request.
						String rowid = "H14" + Separator.section + "h14";
						Msgobj msgobj = new Msgobj();
						msgobj.type = InfoType.GetRowByMac;
						msgobj.content = rowid;
						String response = netAndData.sendMessage(msgobj,
								MyApplication.macAddress);
						// A null response ends the thread with no dialog and no screen.
						if (response != null) {
							Row row = new Row(response);
							String nuri = row.getValue("url");
							String fjbs = row.getValue("fjbs");
							Log.e("sdjfffkdd", row.rowStr);
							if (nuri != null && nuri.trim().length() != 0) {
								Intent intent = new Intent(DaiBanActivity.this,
										OAListActivity.class);
								intent.putExtra("fjbs", fjbs);
								startActivityForResult(intent,946);
							}else
							{
								// A blank url means OA access is not set up. The dialog must
								// appear on the main thread, so it goes through the handler as
								// code 3.
								Message message = handler.obtainMessage();
								message.what = 3;
								handler.sendMessage(message);
							}
						}
						
					}
				}).start();
		}
	}

	/* ========================================================================================= */
	private void registerActionReceiver() {
		// The first four actions always trigger a refresh. General.delRow is filtered by its
		// extras in the receiver.
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("iHN.chng.com.cn.OA");
		receiverFilter.addAction("iHN.chng.com.cn.car");
		receiverFilter.addAction("iHN.chng.com.cn.quick");
		receiverFilter.addAction("iHN.chng.com.cn.daiban.delRow");
		receiverFilter.addAction("iHN.chng.com.cn.General.delRow");
		receiver = new DaiBanReceiver();
		registerReceiver(receiver, receiverFilter);
	}

	/* ========================================================================================= */
	private void loadData() {
		// load() fills rows before the adapter wraps them.
		daibanTable = MyApplication.bizSet.getTable("daiban");
		daibanTable.load();

		adapter = new DaiBanAdapter(this, daibanTable.rows);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/* ========================================================================================= */
	private void initViews() {
		t_back_text.setText("我的工作");
		listView = (ListView) findViewById(R.id.fragment_message_lv_head_lv);
	}

	/* ========================================================================================= */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/* ========================================================================================= */
	class DaiBanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// General.delRow refreshes only when setName is "OASET" and tblName is "oalist". Every
			// other registered action refreshes unconditionally.
			if (intent.getAction().equals("iHN.chng.com.cn.General.delRow")) {
					
				String setName = intent.getStringExtra("setName");
				String tblName = intent.getStringExtra("tblName");
				// The literals are on the left, so missing extras simply fail the test.
				if("OASET".equals(setName)&&"oalist".equals(tblName))
				{
					DaiBanUtil.refresh();
					adapter.notifyDataSetChanged();
				}
				
			}
			else 
			{
				DaiBanUtil.refresh();
				adapter.notifyDataSetChanged();
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens leave the list as it is.
		if(resultCode!=RESULT_OK)
			return;
		// Every request code handled below does the same three steps: keep this screen's result
		// OK, refresh the to-do data, then redraw.
		if (requestCode == 944) {
			setResult(RESULT_OK);
			DaiBanUtil.refresh();
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 945) {
			setResult(RESULT_OK);
			DaiBanUtil.refresh();
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 946) {
			setResult(RESULT_OK);
			DaiBanUtil.refresh();
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 957) {
			setResult(RESULT_OK);
			DaiBanUtil.refresh();
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 958) {
			setResult(RESULT_OK);
			DaiBanUtil.refresh();
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 959) {
			setResult(RESULT_OK);
			DaiBanUtil.refresh();
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 960) {
			setResult(RESULT_OK);
			DaiBanUtil.refresh();
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 961 || requestCode == 962 || requestCode == 963) {
			setResult(RESULT_OK);
			DaiBanUtil.refresh();
			adapter.notifyDataSetChanged();
		}
	}

}
