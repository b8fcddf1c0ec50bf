/*
 * Registers or re-registers the device by phone number. It requests a verification code from the
 * server, runs a 60-second resend countdown, and checks the typed code. It then stores the
 * hex-encoded phone as the device address and connects. On start it requests runtime permissions.
 * Unless this is a re-login, it forwards to the launcher or welcome screen when data is already
 * loaded or registration was checked. Shared.offline marks the window in which a requested code
 * may be submitted: it is set on request and cleared when the countdown ends or the screen is
 * destroyed.
 */
package com.example.netvmeet.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.service.AlarmService;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.SystemHepler;
import com.fentara.netsocket.Helper4Code;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆页面
 */
public class RegActivity extends Activity implements View.OnClickListener {
	/** 手机号码输入框 + 手机验证码输入框 */
	private EditText phoneEdit, codeEdit;

	private String TAG = "RegActivity";
	/** 发送验证码按钮 */
	private Button sendCodeButton;

	/** 从上一个页面获取的参数：是否重新登陆 */
	private boolean reLogin;

	private boolean backPressed;

	/** 验证码时间控制 */
	private int countdown = 60;
	private Timer countdownTimer;
	/**
	 * Runs on the main thread. Each message with what 1 comes from a timer tick and either redraws
	 * the remaining seconds or, at zero, restores the button.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message message){
			super.handleMessage(message);
			if(message.what == 1){
				if(countdown == 0){
					enableSendButton();
				}else{
					disableSendButton();
				}
			}
		}
	};
	/**
	 * Shows, for example, "59s后重试" and blocks further code requests until the countdown ends.
	 */
	private void disableSendButton(){
		sendCodeButton.setClickable(false);
		sendCodeButton.setText(countdown + "s"
				+ "后重试");
		sendCodeButton.setBackgroundResource(R.drawable.circle_corner_blue_stroke_greg_bg);
	}
	/**
	 * Closes the code window by clearing Shared.offline and stopping the timer, so a code
	 * submitted after this is rejected as timed out.
	 */
	private void enableSendButton(){
		Shared.offline = false;
		countdownTimer.cancel();
		sendCodeButton.setClickable(true);
		sendCodeButton.setText(R.string.reg_Get_Code);
		sendCodeButton.setBackgroundResource(R.drawable.circle_corner_blue_stroke);
	}

	/**
	 * 向服务器请求验证码返回的结果
	 */
	private String verifyCode;

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
		// Request code 1 matches the request made in onCreate. Any denial closes the screen after
		// a 500 ms delay, with a hint to grant phone, storage and calendar permissions in
		// settings.
		if (requestCode == 1) {
			if (grantResults.length > 0 && allGranted(grantResults)) {
				initDevice();
			}else{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RegActivity.this,"请在设置-应用-iHN应用权限中设置电话、存储权限、日历权限后重启应用",Toast.LENGTH_LONG).show();
						finish();
					}
				},500);
			}
		}
	}
	/**
	 * Returns false at the first non-granted entry; an empty array returns true, and the caller
	 * checks the length first.
	 */
	private boolean allGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 部分必要权限检查
		List<String> permissionList = new ArrayList<>();
		// Runtime checks run only above API 22. Only permissions not yet granted are requested,
		// and no request is made when all are held.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.READ_PHONE_STATE);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.READ_CALENDAR);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.WRITE_CALENDAR);
			}
			if( !permissionList.isEmpty() ){
				ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]),1);
			}
		}
		setupActionBar();

		setContentView(R.layout.activity_reg);
		//取出上一个页面来的传值
		readIntentFlags();
		//初始化控件
		initViews();
		// Runs after initViews because it may start another screen and finish this one right away.
		checkLoginState();

	}

	private void checkLoginState(){
		// A re-login skips all forwarding and stays on this screen.
		if(reLogin)
			return;
		// 当前程序已载入
		if(Shared.loadingDone){
			startActivity(new Intent(RegActivity.this,LauncherActivity.class));
			finish();
		}else{
			// 如果本地数据未载入完成
			if(MyApplication.isCheckReg){
				startActivity(new Intent(RegActivity.this,WelActivity.class));
				finish();
			}
		}
	}

	/**
	 * 处理从上一个页面传过来的参数
	 */
	private void readIntentFlags() {
		reLogin = getIntent().getBooleanExtra("reLog", false);
	}

	private void setupActionBar() {
		getActionBar().setCustomView(R.layout.titlebar_main_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * 初始化View + 注册事件映射
	 */
	private void initViews() {
		phoneEdit = findViewById(R.id.reg_phone);
		codeEdit = findViewById(R.id.reg_code);
		sendCodeButton = findViewById(R.id.reg_code_send);
		Button loginButton = findViewById(R.id.reg_login);

		sendCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		if(reLogin){
			// The stored device address is the hex-encoded phone, so decoding it refills the phone
			// number for a re-login.
			phoneEdit.setText(Helper4Code.hexToValue(MyApplication.macAddress));
			phoneEdit.setFocusable(true);
			phoneEdit.setFocusableInTouchMode(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reg_code_send:
				requestCode(phoneEdit.getText().toString());
				break;
			case R.id.reg_login:
				submitRegistration();
				break;
			default:
				break;
		}

	}

	/**
	 * 提交注册信息
	 */
	private void submitRegistration() {
		// Checks run in this order: a code must have been requested, and the reply must not be
		// 000000. The phone must be 11 characters, and a code must be typed and match. The window
		// must still be open, and the phone must be the one the code was sent to.
		String code = codeEdit.getText().toString();
		Bundle bundle = getIntent().getExtras();
		String firstlog = null;
		if(TextUtils.isEmpty(verifyCode)){
			Toast.makeText(this, getString(R.string.reg_sendCode_hint), Toast.LENGTH_SHORT).show();
		}else{

			// A 000000 reply is treated as a rejected phone, and the button is freed for a new
			// request.
			if("000000".equals(verifyCode)){
				Toast.makeText(this,getString(R.string.reg_phoneWrong_hint),Toast.LENGTH_SHORT).show();
				enableSendButton();
			}else{
				if(phoneEdit.getText().length()!=11){
					Toast.makeText(this,"手机号填写错误",Toast.LENGTH_SHORT).show();
				}else{
					if(TextUtils.isEmpty(code)){
						Toast.makeText(this,getString(R.string.reg_inputCode_hint),Toast.LENGTH_SHORT).show();
					}else {
						if(code.equals(verifyCode)){
							if(Shared.offline){
								String account= phoneEdit.getText().toString();
								// The typed number must equal the decoded number the code was
								// requested for, so editing the field after requesting fails here.
								if(account.equals(Helper4Code.hexToValue(encodedPhone))&&code.equals(verifyCode)){
									saveMacAndRegister(encodedPhone);
									SystemHepler.hideKeyboard(this);
									if(bundle!=null){
										firstlog = bundle.getString("Firstlog");
									}
									//重新登陆时保存默认手势密码
									saveGesture();
									// A Firstlog extra in the intent leads to the authorization
									// screen; otherwise the welcome screen opens.
									if(firstlog!=null){
										//跳转授权页面
										startActivity(new Intent(RegActivity.this, AuthorizeActivity.class));
										finish();
									}else {
										startActivity(new Intent(RegActivity.this,WelActivity.class));
										finish();
									}
								} else {
									Toast.makeText(this, "账号或验证码输入错误", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(this,getString(R.string.reg_CodeOutTime_hint),Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(this,getString(R.string.reg_CodeError_hint),Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}

	}

	/**
	 * 重新登陆时设置默认手势密码
	 */
	private void saveGesture(){
		// Only a re-login writes the default gesture to preferences, and commit writes it
		// synchronously.
		if(!reLogin)
			return;
		MyApplication.gesture = "1,2,3,5,7,8,9";
		MyApplication.mainPrefEditor.putString("gesture", MyApplication.gesture);
		MyApplication.mainPrefEditor.commit();
	}

	private String encodedPhone;

	/**
	 * 向服务器请求验证码
	 */
	private void requestCode(String phone) {
		// Clears any old code so a stale entry is not submitted against the new request.
		codeEdit.setText("");
		if(!isValidPhone(phone)){
			Toast.makeText(this,getString(R.string.reg_phoneError_hint),Toast.LENGTH_SHORT).show();
		}else{
			// Kept in a field so submitRegistration can compare the typed phone with it and save
			// it as the device address.
			encodedPhone = Helper4Code.toHexCode(phone);

			String data = "";
			// Built from section, key-value and field separators: the BASE and register sections,
			// the encoded phone as rowid1, then the device id.
			data += "BASE" + Separator.section;
			data += "register" + Separator.section;
			data += "rowid1" + Separator.keyValue + encodedPhone + Separator.field;
			data += "deviceId" + Separator.keyValue + MyApplication.deviceId;
			GetDataInfo getData = new GetDataInfo(data, InfoType.Reg, PathType.pub,
					MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
					MyApplication.socketObj, new StringCallback() {

				@Override
				public void onResult(String response) {
					// Stored as the expected code, which submitRegistration compares against the
					// typed one.
					verifyCode = response;
					if(verifyCode.equals("000000")){
						Toast.makeText(RegActivity.this,getString(R.string.reg_phoneWrong_hint),Toast.LENGTH_SHORT).show();
						enableSendButton();
					}
				}
			});

			// The request is sent before the countdown starts and the window opens. A 000000 reply
			// ends the window early through enableSendButton.
			SocketUtil.requestData(getData);
			startCountdown();
			Shared.offline = true;
		}

	}

	/**
	 * 60秒倒计时
	 */
	private void startCountdown(){
		// A new Timer is created for each request, with the first tick after one second and one
		// every second after that. For example, 60 drops to 59 at 1 s and reaches 0 at 60 s, which
		// restores the button.
		countdownTimer = new Timer();
		countdown = 60;
		disableSendButton();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				countdown--;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		countdownTimer.schedule(task, 1000,1000);
	}

	/**
	 * 保存MAC地址，并从服务器获取相关数据
	 * 
	 * @param macAddress
	 */
	private void saveMacAndRegister(String macAddress) {
		// 保存当前MAC地址到全局变量
		MyApplication.macAddress = macAddress;
		// 更新保存配置文件
		MyApplication.globalPrefEditor.putString("myMac", MyApplication.macAddress);
		// commit stores the address synchronously before the data refresh, the socket connect and
		// the badge update below.
		MyApplication.globalPrefEditor.commit();
		// 获取相关表的数据
		MyApplication.refreshAllData();
		// 发送注册信息到服务器
		SocketUtil.connect(MyApplication.socketObj);
		BadgeUtil.updateBadge(this);
	}

	/**
	 * 验证手机号码
	 * 
	 * @param phone
	 * @return
	 */
	private boolean isValidPhone(String phone) {
		// Empty input is rejected before the format check in Helper4Code.isValid.
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			return Helper4Code.isValid(phone);
		}
	}

	/**
	 * 按键限制 ：防止长按 + 主页按钮屏蔽
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of back or home is consumed, and backPressed is cleared; key repeats
		// from holding the key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			backPressed = false;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer also closes the code window, so Shared.offline is not left set after
		// this screen is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			Shared.offline = false;
		}
	}

	@Override
	protected void onPause() {
		// When backPressed is set, leaving the screen shows a warning that the login screen was
		// covered and starts the alarm service.
		if(backPressed){
			Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认登陆环境是否安全", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, AlarmService.class);
			startService(intent);

		}
		super.onPause();
	}

	private void initDevice(){
		// A device id already in memory is kept. Otherwise it is read from the system, saved to
		// global preferences and read back from them.
		if (TextUtils.isEmpty(MyApplication.deviceId)) {
			String deviceId = SystemHepler.getDeviceId(this);
			if(deviceId!=null){
				MyApplication.globalPrefEditor.putString("deviceId", deviceId);
				MyApplication.globalPrefEditor.commit();
				MyApplication.deviceId = MyApplication.globalPref.getString("deviceId",
						"");
			}
		}
		// A fresh shared socket object carrying the device id and app context is what requestCode
		// later uses for host, port and sending.
		MyApplication.socketObj = new SocketObj();
		MyApplication.socketObj.setDeviceId(MyApplication.deviceId);
		MyApplication.socketObj.setContext(MyApplication.appContext);
	}
}
