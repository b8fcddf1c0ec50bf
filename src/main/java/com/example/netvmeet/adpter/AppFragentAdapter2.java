/*
 * Binds app entries to a three-column grid and turns taps on a cell into launching that entry. The
 * constructor pads the row list with null cells so its size is a multiple of three. getView fills
 * each cell's icon, label and badge. Its icon click listener picks a target activity by testing
 * the entry's label and url in a fixed order. Touches on a cell go to a GestureDetector whose
 * listener reruns that same icon click. For reimbursement entries, fetchKey runs on a worker
 * thread and fills the shared orgCode field, which is appended to the entry's url.
 */
package com.example.netvmeet.adpter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.BIDemo.AppAnalyzeActivityDemo;
import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.FentaraSDK.FentaraWebActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DesUtils;
import com.example.netvmeet.dravevo.BrowserActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.Tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AppFragentAdapter2 extends BaseAdapter {
	private Activity activity;
	private Fragment fragment;
	private ArrayList<Row> rows;
	private int counter = 0;
	private final GestureDetector gestureDetector;
	private final ItemGestureListener gestureListener;
	private String TAG = "AppFragentAdapter2";

	public AppFragentAdapter2(Activity activity, Fragment fragment, ArrayList<Row> rows) {
		this.activity = activity;
		this.fragment = fragment;
		this.rows = rows;
		// Pads with nulls in place on the list the caller passed in; for example 7 rows gives 7 %
		// 3 = 1, so 2 nulls are added and the list holds 9. rows must not be null here.
		if (rows.size() % 3 != 0) {
			addPlaceholders(3 - (rows.size() % 3));
		}
		gestureListener = new ItemGestureListener();
		gestureDetector = new GestureDetector(activity, gestureListener);
	}

	/**
	 * Appends removedCount null entries, which getView and the click listener treat as empty
	 * cells.
	 */
	private void addPlaceholders(int removedCount) {
		for (int i = 0; i < removedCount; i++) {
			rows.add(null);
		}
	}

	@Override
	public int getCount() {
		if (rows == null)
			return 0;
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public Row getRow(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder h = null;
		
		// Only a newly inflated cell gets a GridItemHolder; a recycled convertView already carries
		// one in its tag.
		if (convertView == null) {
			h = new GridItemHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_find_app_grid_item, null);
			
			h.icon = (ImageView) convertView.findViewById(R.id.grid_item_image);
			h.title = (TextView) convertView.findViewById(R.id.grid_item_tv);
			h.badge = (TextView) convertView.findViewById(R.id.grid_item_redCount);
			convertView.setTag(h);
		} else {
			h = (GridItemHolder) convertView.getTag();
		}
		// Null padding cells skip binding and get no touch listener.
		final Row row = rows.get(position);
		if (row != null) {
			// The icon comes from a PNG file named after the rowid1 label under the
			// CONFIGSET/applist/ row directory.
			Uri uri = Uri.fromFile(new File(DataTool.getRowDirPath("CONFIGSET/applist/", row.getValue("rowid1") + ".png")));
			h.icon.setImageURI(uri);
			h.title.setText(row.getValue("rowid1"));
			
			h.badge.setVisibility(View.GONE);
			String readCount = row.getValue("read");
			// The badge shows only for the 流程管理 entry when read is neither empty nor "0". A value
			// longer than two characters is shortened, so "15" shows as is and "120" shows "...".
			if(row.getValue("rowid1").equals("流程管理") && (!TextUtils.isEmpty(readCount) && !readCount.equals("0"))){
				String rc = readCount;
				if(readCount.length() > 2){
					rc = "...";
				}
				h.badge.setText(""+rc);
				h.badge.setVisibility(View.VISIBLE);
			}
			// Records which label was touched before passing the event on, so the gesture listener
			// knows which entry to launch. Returning true consumes the whole touch sequence.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					gestureListener.setTarget(row.getValue("rowid1"));
					gestureDetector.onTouchEvent(event);

					return true;
				}

			});
		}
		// Branch order matters: the first matching test wins, so a label containing 报销 never
		// reaches the url or later label checks.
		h.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (row == null) return;
				if(row.getValue("rowid1").contains("报销")){
					// fetchKey does blocking HTTP, so it runs off the UI thread. Any exception,
					// including a failed request, ends up in the toast below.
					new Thread(new Runnable() {
					public void run() {
						try {
							// The unit code comes from the loaded profile row when there is one.
							// Otherwise the row is looked up by MAC address, and the saved
							// unitCode preference is the last fallback.
							if(MyApplication.myRow!=null&&MyApplication.myRow.rowStr.length()!=0){
								orgCode = fetchKey(MyApplication.employeeNo, MyApplication.myRow.getValue("unitCode"));
							}else{
								// 根据mac地址获取人员id，
								String coden = "H14" + Separator.section + "h14";
								Msgobj dinfo = new Msgobj();
								dinfo.type = InfoType.GetRowByMac;
								dinfo.content = coden;
								Row row = new Row();
								NetAndData data = new NetAndData();
								row.setValue("No", MyApplication.employeeNo);
								String s = data.sendMessage(dinfo,MyApplication.macAddress);
								// 根据人员id获取人员单位编码
								Row myRows = new Row(s);
								String unitCode = myRows.getValue("unitCode");
								if (unitCode != null&& unitCode.trim().length() != 0) {
									orgCode = fetchKey(MyApplication.employeeNo,
											myRows.getValue("unitCode"));
								} else {
									orgCode = fetchKey(
											MyApplication.employeeNo,
											MyApplication.mainPref.getString(
													"unitCode", ""));
								}
							} 
							// This row is the tapped entry, not the local lookup row. The same url
							// plus orgCode goes into both URL and URL1.
							String url2 = row.getValue("url");
							Intent intent = new Intent(activity,BrowserActivity.class);
							intent.putExtra("URL",url2+orgCode);
							intent.putExtra("URL1",url2+orgCode);
							intent.putExtra("back_text","网上报销系统");
							activity.startActivity(intent);
						
						} catch (Exception e) {
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(activity, "网上报销系统打开失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();	
				}else if(row.getValue("url").contains("baidu")){
					Intent intent = new Intent(activity,AppAnalyzeActivityDemo.class);
					activity.startActivity(intent);
				}else if(row.getValue("rowid1").contains("OA")){
					String url = row.getValue("url");
					String name = row.getValue("rowid1");
					Intent intent = new Intent(activity,BrowserActivity.class);
					intent.putExtra("URL",url);
					intent.putExtra("back_text",name);
					activity.startActivity(intent);
				}else if(row.getValue("rowid1").contains("能交小程序")){
					launchMiniProgram();
				
				}else if(row.getValue("rowid1").contains("邮件")){
					String url = row.getValue("url");
					String name = row.getValue("rowid1");
					String[] split = url.split(":");
					String[] split2 = (split.length > 2 ? split[2] : "").split("/");
					Intent intent = new Intent(activity,BrowserActivity.class);
					intent.putExtra("URL1",split2[0]);
					intent.putExtra("URL",url);
					intent.putExtra("back_text",name);
					activity.startActivity(intent);
				}else if(row.getValue("rowid1").contains("法务")){
					String url = row.getValue("url");
					String name = row.getValue("rowid1");
					String[] split = url.split(":");
					String[] split2 = (split.length > 2 ? split[2] : "").split("/");
					Intent intent = new Intent(activity,BrowserActivity.class);
					intent.putExtra("URL1",split2[0]);
					intent.putExtra("URL",url);
					intent.putExtra("back_text",name);
					activity.startActivity(intent);
				}else if(row.getValue("rowid1").contains("ERP")){
					String url = row.getValue("url");
					String name = row.getValue("rowid1");
					String[] split = url.split(":");
					String[] split2 = (split.length > 2 ? split[2] : "").split("/");
					Intent intent = new Intent(activity,BrowserActivity.class);
					intent.putExtra("URL1",split2[0]);
					intent.putExtra("URL",url);
					intent.putExtra("back_text",name);
					activity.startActivity(intent);
				}else {
					// Any entry that matches no earlier test opens FentaraWebActivity with the url
					// from buildUrl.
					Intent intent = new Intent(activity,com.example.netvmeet.FentaraSDK.FentaraWebActivity.class);
					intent.putExtra("Url", buildUrl(row));
					activity.startActivity(intent);
				}
			}
		});
		return convertView;

	}

	/**
	 * Asks the WeChat OpenSDK to open the release build of the mini program named by req.userName.
	 */
	private void launchMiniProgram() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");

		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		// 填小程序原始id
		req.userName = "YOUR_MINI_PROGRAM_ID";
		// 可选打开 开发版，体验版和正式版
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		api.sendReq(req);

	}

	/**
	 * The employee number is appended only when type is "Reg". When ED is "DES", it is
	 * DES-encrypted with the key from R.string.applist_des first. If encryption throws, the url
	 * comes back unchanged.
	 */
	private String buildUrl(Row row) {
		// 获取按钮中的url
		String url = row.getValue("url");
		// 类型reg 拼接员工号
		String regType = row.getValue("type");

		if (regType != null && regType.equals("Reg")) {
			String filterId = row.getValue("ED");
			if (filterId != null && filterId.equals("DES")) {
				// 员工号加密
				DesUtils mDesUtils = new DesUtils(
						activity.getString(R.string.applist_des));
				String employeeNo = "";
				try {
					employeeNo = mDesUtils.encryptString(MyApplication.employeeNo);
					url += employeeNo;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				url += MyApplication.employeeNo;
			}
		}
		return url;
	}

	private class GridItemHolder {
		ImageView icon;
		TextView title;
		TextView badge;

	}

	/**
	 * Written by the reimbursement worker thread and kept between clicks.
	 */
	private String orgCode = "";

	/**
	 * Sends a GET with URL-encoded id and dept parameters, with 8-second connect and read
	 * timeouts, and returns the response body. Failures propagate to the caller. The finally block
	 * closes the reader and disconnects on both success and failure.
	 */
	public final String fetchKey(String id, String grpID) throws Exception {
		String data = "id=" + URLEncoder.encode(id, "utf-8") + "&dept="
				+ URLEncoder.encode(grpID, "utf-8");
		String url = "http://" + Tool.host("203.0.113.10") + ":10001/v2/getkey?" + data;
		URL realUrl = new URL(url);
		// 打开和URL之间的连接
		HttpURLConnection conn = (HttpURLConnection) realUrl
				.openConnection();
		// 设置通用的请求属性
		conn.setRequestMethod("GET");// 提交模式
		conn.setReadTimeout(8000);
		conn.setConnectTimeout(8000);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		InputStreamReader input = null;
		try {
			conn.connect();
			input = new InputStreamReader(
					conn.getInputStream());
			BufferedReader bufRead = new BufferedReader(input);
			String line = "";
			StringBuffer buf = new StringBuffer();

			// readLine drops line terminators, so a multi-line body comes back joined into one
			// string.
			while ((line = bufRead.readLine()) != null) {
				buf.append(line);
			}

			return buf.toString();
		} finally {
			if (input != null) input.close();
			// 断开连接，释放资源
			conn.disconnect();
		}
	}

	/**
	 * Holds the label of the cell touched last.
	 */
	private class ItemGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		private String target;

		public void setTarget(String target) {
			this.target = target;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			launchTarget();
			// A double tap raises onDoubleTap but not onSingleTapConfirmed, so each gesture
			// launches the entry once.
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			launchTarget();
			return false;
		}

		/**
		 * Every row whose label equals target is launched. Each one gets a freshly built view from
		 * getView with null parents, then its icon's click listener runs the same dispatch as a
		 * direct icon tap.
		 */
		private void launchTarget() {
			if (target != null) {
				for (Row row : rows) {
					if (row != null && target.equals(row.getValue("rowid1")))
						((GridItemHolder) getView(rows.indexOf(row), null, null).getTag()).icon.performClick();
				}
			}

		}

	}
}
