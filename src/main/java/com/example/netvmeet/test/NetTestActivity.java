/*
 * Manual test bench for the socket client. Each button maps through onClick to one SocketUtil
 * request: downloading a file or folder, uploading a file or folder, searching rows, fetching a
 * row, or updating or deleting by id. Most requests take host, port and connection object from
 * MyApplication.socketObj, so that shared object must be set up before a button is pressed. Search
 * results come back through a StringCallback and replace the text of the single TextView; the
 * other calls pass null or no callback, so their outcome never appears on screen.
 */
package com.example.netvmeet.test;

import com.fentara.netsocket.Tool;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.SendFileInfo;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Separator;

import java.io.File;

public class NetTestActivity extends Activity implements View.OnClickListener {

	private TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_test);
		bindViews();
	}

	private void bindViews() {
		Button task_downFile = (Button) findViewById(R.id.task_downFile);
		Button task_downDir = (Button) findViewById(R.id.task_downDir);
		Button task_upFile = (Button) findViewById(R.id.task_upFile);
		Button task_upDir = (Button) findViewById(R.id.task_upDir);
		
		Button task_searchRows = (Button) findViewById(R.id.task_searchRows);
		Button task_searchRowsLike = (Button) findViewById(R.id.task_searchRowsLike);
		Button task_GetRowById = (Button) findViewById(R.id.task_GetRowById);
		Button task_UpdateById = (Button) findViewById(R.id.task_updateById);
		Button task_upColById = (Button) findViewById(R.id.task_upColById);
		Button task_delById = (Button) findViewById(R.id.task_delById);
		tv = (TextView) findViewById(R.id.task_tv);
		
		task_downFile.setOnClickListener(this);
		task_downDir.setOnClickListener(this);
		task_upFile.setOnClickListener(this);
		task_upDir.setOnClickListener(this);
		
		task_searchRows.setOnClickListener(this);
		task_searchRowsLike.setOnClickListener(this);
		task_GetRowById.setOnClickListener(this);
		task_UpdateById.setOnClickListener(this);
		task_delById.setOnClickListener(this);
		task_upColById.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_downFile:
			downloadPdfFile();
			break;
		case R.id.task_downDir:
			downloadDirectory();
			break;
		case R.id.task_upFile:
			uploadCarFile();
			break;
		case R.id.task_upDir:
			sendOrderCarFile();
			break;
		// Search keys join the table group, the table name and a key=value filter.
		// Separator.section goes between parts and Separator.keyValue between key and value. Here
		// that is CANTEEN, canteenOrder and empno paired with MyApplication.macAddress, sent on
		// the unit path scope.
		case R.id.task_searchRows:
			sendGetData(InfoType.SearchRows, "CANTEEN"+Separator.section+"canteenOrder"+Separator.section+
					"empno"+Separator.keyValue+MyApplication.macAddress, PathType.unit);
			break;
		case R.id.task_searchRowsLike:
			sendGetData(InfoType.SearchRowsLike, "CANTEEN"+Separator.section+"canteenOrder"+Separator.section+"foodnoAndquantity"+Separator.keyValue+"00-3B-7E-41-C8-3F_1", PathType.unit);
			break;
		// Looks up a single row by its rowid1 value, on the pub path scope, through the same
		// search request used for row searches.
		case R.id.task_GetRowById:
		{
			String content = "OASET"+Separator.section+"portmapping"+Separator.section+"rowid1"+Separator.keyValue+"X134";
			String content2 = "OASET"+Separator.section+"fjbsmapping"+Separator.section+"rowid1"+Separator.keyValue+"44K0";
			
			sendGetData(InfoType.SearchRows, content2, PathType.pub);
		}
			break;
		case R.id.task_updateById:
		{
			String content = "TEST"+Separator.section+"datatest"+Separator.section+
					"rowid1\u22481489047313492\u222borderid\u22481489047313492\u222bempno\u224802-00-00-00-00-02\u222bname\u2248\u5f20\u4e09\u222bordertime\u22482017-03-09 16:15:13\u222bfoodnoAndquantity\u224800-3B-7E-41-C8-3F_1\u222b\u222browCreatTime\u22482017-03-09 16:13:27";
			
			// Sent as a message on the prv path scope with no callback, so any reply is not shown.
			sendMessage(InfoType.updateById, PathType.prv,content);
		}
			break;
		case R.id.task_delById:
		{
			// A delete key is only the group, the table and the row id joined by
			// Separator.section, with no key=value pair.
			String content = "CANTEEN"+Separator.section +"canteenOrder"+Separator.section +"1489047317649";
			
			sendMessage(InfoType.delById, PathType.unit,content);
		}
		break;
		default:
			break;
		}
	}

	// 向伺服器发送 查询请求
	private void sendGetData(InfoType infoType, String key, PathType pathType) {
		// Wraps the key, request type and path scope with the shared connection's host and port in
		// a GetDataInfo; each answer string replaces whatever tv showed before.
		SocketUtil.requestData(new GetDataInfo(key , infoType , pathType ,
				MyApplication.socketObj.getHost(),MyApplication.socketObj.getPort() , 
				MyApplication.socketObj,new StringCallback() {
					@Override
					public void onResult(String strResult) {
							tv.setText(strResult);
					}
		}));
	}

	/**
	 * Sends the whole ORDERCAR folder under externalAppPath with the label carMe; if the folder
	 * does not exist, no request is made.
	 */
	private void sendOrderCarFile() {
		String carDir = MyApplication.externalAppPath + "ORDERCAR";
		File carFile = new File(carDir);
		if (carFile.exists()) {
			SocketUtil.sendFolder(carFile.getAbsolutePath(),"carMe", MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj);

				
		}
	}
	
	/**
	 * Uploads only car.txt from the DataBase/ORDERCAR folder, tagged InfoType.img on the prv path
	 * scope; a missing file skips the request.
	 */
	private void uploadCarFile() {
		String carDir = MyApplication.externalAppPath + "DataBase/ORDERCAR/car.txt";
		File carFile = new File(carDir);
		if (carFile.exists()) {
			SocketUtil.sendFile(new SendFileInfo(carFile.getAbsolutePath(), "Smile", null, InfoType.img, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, PathType.prv.value(), MyApplication.socketObj),null);

		}
	}

	/**
	 * Unlike the other requests, the host and port here are literals rather than values from
	 * MyApplication.socketObj, and the request uses the root path scope.
	 */
	private void downloadPdfFile() {
		SocketObj socketObj = new SocketObj();
		socketObj.setMac("02-00-00-00-00-01");

		SocketUtil.downloadFile(new GetFileInfo("1.pdf", "C:", 
				"Data/rows/BASE", MyApplication.externalAppPath, Tool.host("192.168.31.89"), 
				30003, 1, PathType.root.value(), MyApplication.socketObj),null);
	}

	private void downloadDirectory() {
		// The local target keeps the same relative path as the remote folder, so
		// Data/rows/ORDERCAR on the server maps to externalAppPath plus Data/rows/ORDERCAR.
		String localPath = MyApplication.externalAppPath+"Data/rows/ORDERCAR";
		
		String remoteDir = "Data/rows/ORDERCAR";
		// remoteDir is the remote relative directory and localPath the local target under
		// externalAppDir.
		SocketUtil.downloadDirectory(new GetFileInfo(null, remoteDir, localPath, null, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, PathType.unit.value(), MyApplication.socketObj));
	}

	/**
	 * Stamps each message with the current time and MyApplication.macAddress, then hands it to
	 * SocketUtil with no callback.
	 */
	public void sendMessage(InfoType infoType , PathType pathType, String content) {
		SocketUtil.sendMessage(new MessageObj(infoType , pathType.value(), 
				System.currentTimeMillis(), MyApplication.macAddress, 
				null, content, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
				MyApplication.socketObj), null);

	}
}
