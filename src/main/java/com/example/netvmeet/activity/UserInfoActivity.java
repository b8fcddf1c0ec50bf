/*
 * Shows the signed-in user's profile (name, group, company, unit, department, number) and avatar,
 * and lets the user replace the avatar from the camera or the gallery. onCreate fills the views
 * from MyApplication.myRow. When that row is null, a worker thread asks the server for it and
 * posts the reply to handler with what = 2, and handler refills the same views on the UI thread.
 * An avatar change is a chain of activity results: capture or pick, then startCrop, then
 * CROP_FROM_CAMERA writes the returned bitmap to iconFile and sends that file over
 * MyApplication.socketObj. tempFile is shared by the camera request and the crop step that follows
 * it.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.bean.SendFileInfo;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserInfoActivity extends BaseActivity {
	/**
	 * These three request codes only need to differ from each other, because onActivityResult
	 * tells the three results apart by them.
	 */
	private static final int CAMERA_WITH_DATA = 12341;
	private static final int PHOTO_PICKED_WITH_DATA = 12342;
	private static final int CROP_FROM_CAMERA = 12343;

	private ImageView iconView, bigIconView;
	private TextView nameView, departmentView, departmentNewView, companyView,
			macView;
	private RelativeLayout iconLayout;
	private Drawable defaultHeadDrawable;
	/**
	 * Taken from MyApplication.myRow in onCreate; the worker thread replaces it with the server's
	 * row when the reply carries a "ws" value.
	 */
	private Row userRow;
	/**
	 * The avatar file is the one ImageShowHelper draws for MyApplication.macAddress, uploaded to
	 * the same place on the server, where it is the row's icon.
	 */
	private static File iconFile = new File(
			ImageShowHelper.getHeadImage(MyApplication.macAddress));
	/**
	 * The handler is built during field initialisation on the UI thread, so handleMessage runs
	 * there and may touch views; the worker thread posts here instead of updating views itself.
	 * Messages with any what other than 2 are ignored.
	 */
	private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 2) {
						Row urlRow = (Row) msg.obj;
						String Name = "";
						// A null row gives a blank name instead of a NullPointerException.
						Name = urlRow == null ? "" : urlRow
								.getValue("name");
						nameView.setText(Name);
						String department = "";
						 
						department = urlRow == null ? "" : urlRow.getValue("group");
						// An empty or missing group shows the emptyCompany string instead of a
						// blank line, matching the same fallback in onCreate.
						String departmentNewCont = TextUtils.isEmpty(department) ? getString(R.string.emptyCompany) : department;
						departmentNewView.setText(departmentNewCont);
						
						String EmployNo = "";
						EmployNo = urlRow == null ? null : userRow.getValue("No");
						macView.setText(EmployNo);

						String company = "";
						company = urlRow == null ? "" : urlRow.getValue("company");
						companyView.setText(company);
						
						String unit = "";
						unit = urlRow == null ? null : userRow.getValue("unit");
						((TextView)findViewById(R.id.unit)).setText(unit);

						String departmentCont = "";
						departmentCont = urlRow == null ? "" : urlRow.getValue("dep");
						departmentView.setText(departmentCont);
						
						String position = "";
						position = urlRow == null ? null : urlRow.getValue("position");
						((TextView)findViewById(R.id.userposition)).setText(position);
						// The avatar is redrawn here so the round icon and the large image match
						// the freshly loaded row; the radius 4f matches the default drawable built
						// with 4.
						ImageShowHelper.ShowHead_round(UserInfoActivity.this, MyApplication.macAddress, iconView, defaultHeadDrawable, 4f);
						ImageShowHelper.ShowHead(UserInfoActivity.this, MyApplication.macAddress, bigIconView);
					}

				}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		t_back_text.setText(getString(R.string.userInfo_back_text));
  		
		// Null here means no local profile yet, which triggers the server query below; the fields
		// further down are then filled with blanks until handler runs.
		userRow = MyApplication.myRow;
		macView = (TextView) findViewById(R.id.usermac);
		
		defaultHeadDrawable = ImageShowHelper.getRoundDefaultHeadDrawable(UserInfoActivity.this, 4);
		
		// 本地没有用户信息时向服务器查询
		if (userRow == null) {
			// The query body is a fixed string joined with Separator.section, sent with type
			// GetRowByMac and this device's MAC address.
			String str = "H14" + Separator.section + "h14";
			Msgobj msgobj = new Msgobj();
			msgobj.type = InfoType.GetRowByMac;
			msgobj.content = str;
			final Row urlRow = new Row();
			final NetAndData netAndData = new NetAndData();
			urlRow.setValue("No", MyApplication.employeeNo);
			// sendMessage returns the reply as a string, so the call runs on its own thread rather
			// than blocking the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String json = netAndData
							.sendMessage(msgobj, MyApplication.macAddress);
					Row urlRow2 = new Row(json);
					// The reply is used only when it has a "ws" value; otherwise userRow stays
					// null and the views keep the blanks set in onCreate.
					String ws = urlRow2.getValue("ws");
					String url = "http://" + ws
							+ "/WebOfficeFrame/MoaWebMobileTodo.nsf/initTodo";
					
					urlRow.setValue("url", url);

					if (ws != null) {
						// userRow is assigned on the worker thread before the message is posted;
						// handler reads the row from msg.obj.
						userRow = urlRow2;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = userRow;
						handler.sendMessage(msg);
						Log.e("row", userRow.rowStr);
					}
				}
			}).start();
		} else {
			// With a local row, the number shown comes from MyApplication.employeeNo rather than
			// from the row.
			macView.setText(MyApplication.employeeNo);
		}

		// Each registered view is routed to this activity's onClick, which switches on the view
		// id.
		findViewById(R.id.userinfo_icon).setOnClickListener(this);
		findViewById(R.id.usericon1).setOnClickListener(this);
		findViewById(R.id.usericon2).setOnClickListener(this);
		findViewById(R.id.usericon3).setOnClickListener(this);
		findViewById(R.id.usericon_blank).setOnClickListener(this);
		iconLayout = (RelativeLayout) findViewById(R.id.usericonlayout);
		iconView = (ImageView) findViewById(R.id.icon);
		iconView.setOnClickListener(this);
		
		bigIconView  = (ImageView) findViewById(R.id.userinfo_userbigicon);
		bigIconView.setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.username);
		companyView = (TextView) findViewById(R.id.department);
		departmentNewView = (TextView) findViewById(R.id.departmentNew);
		departmentView = (TextView) findViewById(R.id.position);
		// The name comes from MyApplication.userName here, not from the row; a later server reply
		// replaces it with the row's "name".
		nameView.setText(MyApplication.userName);

		String department = "";
		department = userRow == null ? "" : userRow.getValue("group");
		department = TextUtils.isEmpty(department) ? getString(R.string.emptyCompany) : department;
		departmentNewView.setText(department);
		
		String company = "";
		company = userRow == null ? "" : userRow.getValue("company");
		companyView.setText(company);
		
		String unit = "";
		unit = userRow == null ? null : userRow.getValue("unit");
		((TextView)findViewById(R.id.unit)).setText(unit);

		String departmentCont = "";
		departmentCont = userRow == null ? "" : userRow.getValue("dep");
		departmentView.setText(departmentCont);
		
		ImageShowHelper.ShowHead_round(UserInfoActivity.this, MyApplication.macAddress, iconView,defaultHeadDrawable, 4f);
		ImageShowHelper.ShowHead(UserInfoActivity.this, MyApplication.macAddress, bigIconView);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and only the branch that uses it fills it in.
		Intent mIntent = new Intent();
		super.onClick(v);
		switch (v.getId()) {
		// Opens the avatar source chooser; the camera, gallery, third and blank-area choices each
		// hide it again.
		case R.id.userinfo_icon:
			iconLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.icon:
			bigIconView.setVisibility(View.VISIBLE);
			ImageShowHelper.ShowHead(UserInfoActivity.this, MyApplication.macAddress, bigIconView);
			break;

		case R.id.usericon1:
			iconLayout.setVisibility(View.GONE);
			// The camera writes the full image into tempFile via EXTRA_OUTPUT, so the result
			// intent's data is not read and CAMERA_WITH_DATA crops from tempFile.
			mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(mIntent, CAMERA_WITH_DATA);
			break;

		case R.id.usericon2:
			iconLayout.setVisibility(View.GONE);
			mIntent.setAction(Intent.ACTION_PICK);
			mIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(mIntent, PHOTO_PICKED_WITH_DATA);
			break;

		case R.id.usericon3:
			iconLayout.setVisibility(View.GONE);
			break;

		case R.id.usericon_blank:
			iconLayout.setVisibility(View.GONE);
			break;
		// These three cases open UserInfoDetailActivity with a "key" extra naming the field to
		// edit.
		case R.id.userinfo_username:
		
			mIntent.putExtra("key", "name");
			mIntent.setClass(this, UserInfoDetailActivity.class);
			startActivity(mIntent);
			break;
		case R.id.userinfo_department:
			mIntent.putExtra("key", "department");
			mIntent.setClass(this, UserInfoDetailActivity.class);
			startActivity(mIntent);
			break;
		case R.id.userinfo_position:
			mIntent.putExtra("key", "position");
			mIntent.setClass(this, UserInfoDetailActivity.class);
			startActivity(mIntent);
			break;
		// INVISIBLE hides the large image but keeps its layout space.
		case R.id.userinfo_userbigicon:
			bigIconView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pData) {
		super.onActivityResult(requestCode, resultCode, pData);
		// A cancelled or failed result from any of the three requests stops here, so the crop and
		// upload never run.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			startCrop(Uri.fromFile(tempFile));
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode != RESULT_OK) {
				return;
			}

			// The gallery returns the chosen image's content Uri as the intent data, which goes
			// straight to the crop step.
			Uri uri = pData.getData();
			startCrop(uri);
			break;
		case CROP_FROM_CAMERA:
			// startCrop asked for return-data, so the cropped 250x250 bitmap comes back in the
			// extras under "data" rather than as a file.
			Bundle extras = pData.getExtras();
			Bitmap faceBmp = (Bitmap) extras.get("data");

			FileOutputStream outputStream = null;
			try {
				// The parent directories and the file are created before the stream opens.
				if (!iconFile.exists()){
					if(!iconFile.getParentFile().exists()){
						iconFile.getParentFile().mkdirs();
					}
					try {iconFile.createNewFile();} catch (IOException e) {}
				}
				outputStream = new FileOutputStream(iconFile);
				// The crop asked for JPEG, but the bitmap is encoded here again as PNG; the
				// quality value 100 does not matter for lossless PNG.
				faceBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			} catch (FileNotFoundException e) {
			} finally {
				// Flushing and closing in finally completes the file before sendFile reads it.
				try {
					if (outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}
				} catch (IOException e) {
				}
			}
			// Sends the avatar by its absolute path to the Data/rows/BASE/epuserlist target as
			// InfoType.img, using the host, port and connection of the shared socketObj.
			SendFileInfo sendFileInfo = new SendFileInfo(
					iconFile.getAbsolutePath(), "Data/rows/BASE/epuserlist", null,
					InfoType.img, MyApplication.socketObj.getHost(),
					MyApplication.socketObj.getPort(), 1, MyApplication.socketObj);
			SocketUtil.sendFile(sendFileInfo, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Set when the activity instance is constructed; the camera writes here and the
	 * CAMERA_WITH_DATA result crops from the same path.
	 */
	File tempFile = new File(MyApplication.externalAppPath, "temp.jpg");

	/**
	 * Asks for a square (1:1) crop scaled to 250x250 with face detection off and the bitmap
	 * returned in the result intent. Camera and gallery images both come back under
	 * CROP_FROM_CAMERA.
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_FROM_CAMERA);
	}
}
