/*
 * Shows one OA list row across three pager pages, for content, attachments and flow, and reacts to
 * the results of handling that row. onCreate runs bindViews, loadData, readIntentExtras,
 * fillHeader, buildFragments and setupPager in that order, then checkResult decides whether to
 * open OAHandlerActivity or show a message. loadData marks the row read and, unless its messages
 * field is "OK", starts a background login followed by a button request. That request's reply
 * reaches resultHandler on the main thread, which writes currentRow and refreshes the content
 * fragment. Handling results and password prompts arrive as broadcasts, through a receiver
 * registered only between onResume and onPause.
 */
package com.example.netvmeet.oldOA.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.NewTreeActivity.NetAndData;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.DismissListener;
import com.example.netvmeet.adpter.FragmentListAdapter;
import com.example.netvmeet.listener.PagerRBsChangeListener;
import com.example.netvmeet.listener.RButtonPagerClickListener;
import com.example.netvmeet.oldOA.NetUtil;
import com.example.netvmeet.oldOA.OALogin;
import com.example.netvmeet.oldOA.fragment.OAAttachmentFragment;
import com.example.netvmeet.oldOA.fragment.OAContentConfigFragment;
import com.example.netvmeet.oldOA.fragment.OAProcessFragment;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * OA表单详细
 */
public class OADetailActivity extends FragmentActivity implements
		View.OnClickListener {

	// 是否活动的Activity
	private boolean active = true;
	private TextView backText, headText, titleText;
	// 是否携带处理结果进入
	private boolean dealFinish;
	/**
	 * Serialized row from the intent, used by loadData to build currentRow when rowid1 is not
	 * found in oalist.
	 */
	private String rowOAListStr;
	private ImageView backImage, headImage;
	// 出错时待回写的处理结果行
	private String pendingRowStr = "";
	private RadioButton contentRadio, attachmentRadio, processRadio;
	private ViewPager viewPager;
	private RadioButton[] radioButtons;
	private ArrayList<Fragment> fragments;
	private String rowId;
	/**
	 * currentRow is the displayed row and stays null when neither extra resolves it; finishedRow
	 * is built from the rowOAAction extra only when dealFinish is set.
	 */
	private Row currentRow, finishedRow;
	private Tbl oaListTbl, actionTbl, pwdTbl, attachTbl, downloadTbl;
	private TextView topicText;
	// 注册广播接收者
	private OAActionReceiver receiver;
	private String pendingRowId;
	private String sessionId;
	private OAContentConfigFragment contentFragment;
	/**
	 * Set by loadData before buildFragments reads it, and passed to the content fragment as
	 * "flag".
	 */
	private boolean messagesOk = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_detil);
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bindViews();
		loadData();
		// readIntentExtras runs after loadData and reads rowid1 and rowOAListStr again.
		// fillHeader, buildFragments and setupPager each return early when currentRow is null, so
		// in that case the pager gets no adapter.
		readIntentExtras();
		fillHeader();
		buildFragments();
		if (currentRow != null) {
			viewPager.setCurrentItem(0);
		}
		setupPager();
		// Set once at creation, so a caller that started this screen for a result receives
		// RESULT_OK however the screen is closed.
		setResult(RESULT_OK);
		// Runs last, so the fragments and tables are in place before a dialog or the handler
		// screen can open.
		checkResult(currentRow);

	}

	/**
	 * 进入处理详细页
	 */
	public void openOaAction(Row row) {
		// The oaaction row is looked up under the list row's adocid; its "action" value is
		// forwarded as flowAction.
		Row rowAction = actionTbl.rowMap.get(row.getValue("adocid"));
		String flowAction = rowAction.getValue("action");
		startHandlerActivity(flowAction, row);
	}

	private void startHandlerActivity(String flowAction, Row rowOAList) {
		if (rowOAList == null) {
			return;
		}
		Intent intent = new Intent(this, OAHandlerActivity.class);
		intent.putExtra("flowAction", flowAction);
		// The row travels as its serialized rowStr, with isSend fixed to "show".
		intent.putExtra("oalistRow", rowOAList.rowStr);
		intent.putExtra("isSend", "show");
		startActivity(intent);
	}

	/**
	 * Tests currentRow, not the parameter; both callers pass currentRow. Without dealFinish, a
	 * list row with an empty "state" stops here. The oaaction row then decides: with neither
	 * message nor ErrInfo and a state other than "req", UpdateOA reopens the handler after 300 ms;
	 * with only a message, a dialog is shown; with ErrInfo set, nothing happens.
	 */
	private void checkResult(Row rowOAList) {
		// 此处可能为null
		if (currentRow == null) {
			return;
		}
		if (Shared.skipResultCheck) {
			return;
		}
		if (dealFinish) {
			handleResult(finishedRow, currentRow);
		} else {
			String currentMac = rowOAList.getValue("state");
			if (TextUtils.isEmpty(currentMac)) {
				return;
			}
			Row result = actionTbl.rowMap.get(rowOAList.getValue("adocid"));
			if (result != null) {
				String message = result.getValue("message");
				String errInfo = result.getValue("ErrInfo");
				if (TextUtils.isEmpty(message) && TextUtils.isEmpty(errInfo)) {
					String state = result.getValue("state");
					if (!state.equals("req")) {
						refreshHandler.sendEmptyMessageDelayed(UpdateOA, 300);
					}
				} else if (TextUtils.isEmpty(errInfo)
						&& !TextUtils.isEmpty(message)) {
					showMessageDialog(result.getValue("message"));
				}
			}
		}
	}

	/**
	 * A new receiver is created on every resume, and onPause unregisters that same instance, so
	 * registrations stay paired.
	 */
	private void registerOaReceiver() {
		receiver = new OAActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("iHN.chng.com.cn.OA_Handle");
		filter.addAction("iHN.chng.com.cn.OA_PWD");
		filter.addAction("iHN.chng.com.cn.OA_BUTTON");
		registerReceiver(receiver, filter);
	}

	private void setupPager() {
		if (currentRow == null) {
			return;
		}
		// The adapter's page order (content, attachment, process) matches the radio indices 0, 1
		// and 2 given in bindViews.
		viewPager.setAdapter(new FragmentListAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new PagerRBsChangeListener(
				radioButtons));
	}

	private void buildFragments() {
		if (currentRow == null) {
			return;
		}
		// Kept in a field because resultHandler's 402 case refreshes this fragment later.
		contentFragment = new OAContentConfigFragment();
		OAAttachmentFragment attachmentFragment = new OAAttachmentFragment();
		OAProcessFragment processFragment = new OAProcessFragment();

		fragments = new ArrayList<Fragment>();
		fragments.add(contentFragment);
		fragments.add(attachmentFragment);
		fragments.add(processFragment);

		Bundle bundleConfig = new Bundle();
		bundleConfig.putString("rowid1", currentRow.getValue("rowid1"));
		bundleConfig.putString("rowOAListStr", currentRow.rowStr);
		// The flag is fixed at build time; later replies switch the fragment through commentMode
		// and refresh instead.
		bundleConfig.putBoolean("flag", messagesOk);
		contentFragment.setArguments(bundleConfig);
		Bundle bundleConfig1 = new Bundle();
		bundleConfig1.putString("rowid1", currentRow.getValue("rowid1"));
		bundleConfig1.putString("attachments", currentRow.getValue("attachments"));
		bundleConfig1.putString("rowOAListStr", currentRow.rowStr);
		attachmentFragment.setArguments(bundleConfig1);
		Bundle bundleConfig2 = new Bundle();
		bundleConfig2.putString("flows", currentRow.getValue("flows"));
		processFragment.setArguments(bundleConfig2);
	}

	private void fillHeader() {
		if (currentRow == null) {
			return;
		}
		topicText.setText(currentRow.getValue("zhuti"));
		// An empty or missing wenhao shows the [无文号] placeholder.
		if (TextUtils.isEmpty(currentRow.getValue("wenhao"))) {
			titleText.setText("[无文号]");
		} else {
			titleText.setText(currentRow.getValue("wenhao"));
		}

	}

	private void loadData() {
		oaListTbl = MyApplication.oaSet.getTable("oalist");
		// Loads before the lookup, so rowMap holds the stored rows when rowid1 is resolved.
		oaListTbl.load();
		// 获取当前行
		rowId = getIntent().getStringExtra("rowid1");
		sessionId = getIntent().getStringExtra("sessionId");
		// The row is oalist's by the rowid1 extra, else the rowOAListStr extra's (a finished
		// handling). Opening the row marks it read and saves that at once.
		currentRow = oaListTbl.rowMap.get(rowId);
		rowOAListStr = getIntent().getStringExtra("rowOAListStr");
		if (currentRow == null && !TextUtils.isEmpty(rowOAListStr)) {
			currentRow = new Row(rowOAListStr);
		}
		if (currentRow != null) {
			currentRow.setValue("isread", "1");
			oaListTbl.addRow(currentRow);
			oaListTbl.save();
		}
		oaListTbl.load();
		actionTbl = MyApplication.oaSet.getTable("oaaction");
		// oaaction, mydocdownload and getattach are loaded only when empty in memory, so rows
		// already held by the shared MyApplication sets are reused; oalist and oapwdlist are
		// reloaded every time.
		if (actionTbl.rows.size() == 0) {
			actionTbl.load();
		}
		pwdTbl = MyApplication.oaSet.getTable("oapwdlist");
		pwdTbl.load();
		downloadTbl = MyApplication.docSet.getTable("mydocdownload");
		if (downloadTbl.rows.size() == 0) {
			downloadTbl.load();
		}
		attachTbl = MyApplication.oaSet.getTable("getattach");
		if (attachTbl.rows.size() == 0) {
			attachTbl.load();
		}
		if (currentRow == null) {
			return;
		}
		// A row whose messages equals "OK" skips the network fetch; without a network, messagesOk
		// stays false and no fetch starts.
		if (currentRow.getValue("messages") != null
				&& currentRow.getValue("messages").equals("OK")) {
			messagesOk = true;
		} else {
			if (NetUtil.isNetworkAvailable(this)) {
				fetchServerUrl();
			}
		}
	}

	/**
	 * 从 Intent 中得到请求的数据模型的Id
	 */
	private void readIntentExtras() {
		rowId = getIntent().getStringExtra("rowid1");
		dealFinish = getIntent().getBooleanExtra("dealFinish", false);
		if (dealFinish) {
			// With dealFinish, the rowOAAction extra supplies the result row that checkResult
			// passes to handleResult.
			String rowOAActionStr = getIntent().getStringExtra("rowOAAction");
			rowOAListStr = getIntent().getStringExtra("rowOAListStr");
			finishedRow = new Row(rowOAActionStr);
		} else {
			pendingRowId = getIntent().getStringExtra("rowid1");
		}
	}

	/**
	 * 绑定界面所有View对象
	 */
	private void bindViews() {
		backText = (TextView) findViewById(R.id.t_back_text);
		headText = (TextView) findViewById(R.id.t_head_text);
		titleText = (TextView) findViewById(R.id.title_text);
		backImage = (ImageView) findViewById(R.id.t_back);
		headImage = (ImageView) findViewById(R.id.t_head);
		backText.setText("OA");
		contentRadio = (RadioButton) findViewById(R.id.rb_content);
		attachmentRadio = (RadioButton) findViewById(R.id.rb_attachment);
		processRadio = (RadioButton) findViewById(R.id.rb_process);
		viewPager = (ViewPager) findViewById(R.id.viewpager_oa_detail);
		topicText = (TextView) findViewById(R.id.tv_topic);
		contentRadio.setOnClickListener(new RButtonPagerClickListener(
				viewPager, 0));
		attachmentRadio.setOnClickListener(new RButtonPagerClickListener(
				viewPager, 1));
		processRadio.setOnClickListener(new RButtonPagerClickListener(
				viewPager, 2));
		// The content tab starts checked, matching page 0 of the pager.
		contentRadio.setChecked(true);
		headImage.setBackgroundResource(R.drawable.contact_update);
		titleText.setVisibility(View.VISIBLE);
		radioButtons = new RadioButton[] { contentRadio, attachmentRadio,
				processRadio };
		backImage.setOnClickListener(this);
		headImage.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// The active flag mirrors the receiver's registration, so broadcasts and result dialogs
		// act only while this screen is in front.
		super.onResume();
		// 注册广播接收者
		registerOaReceiver();
		// 标记为活动状态
		active = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 界面被覆盖就取消广播接收
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		active = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending delayed messages, so UpdateOA cannot call openOaAction after the screen is
		// destroyed.
		refreshHandler.removeMessages(UpdateOA);
		refreshHandler.removeMessages(UpdateOAAttachment);
		pollCount = 0;
	}

	/**
	 * 密码未验证通过时打开密码输入界面
	 */
	private void showPasswordDialog() {
		// The password row is keyed by device MAC address. A missing row, or a status other than
		// "1", opens the dialog; SINGLE_TOP keeps repeated prompts from stacking copies when the
		// dialog is already on top.
		Row rowPwd = pwdTbl.rowMap.get(MyApplication.macAddress);
		if (rowPwd == null || !rowPwd.getValue("status").equals("1")) {
			Intent intent = new Intent(OADetailActivity.this,
					PwdDilogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * An empty message in the result row means success, so the handler screen opens; otherwise the
	 * message is shown and dismissing it retires the row.
	 */
	private void handleResult(Row row, Row rowOAList) {
		if (row == null) {
			return;
		}
		String message = row.getValue("message");
		if (TextUtils.isEmpty(message)) {
			openOaAction(rowOAList);
		} else {
			showMessageDialog(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
	}

	private void showMessageDialog(String message) {
		DialogUtil.getInstance().showMessageDialog(this, message,
				new DismissListener() {
					@Override
					public void onDismiss() {
						currentRow.setValue("currentMac", "无");
						currentRow.setValue("isread", "1");
						// row is the stored copy looked up by rowid1; it is removed from both rows
						// and rowMap before saving, and its attachments drive the cache cleanup
						// below.
						Row row = oaListTbl.rowMap.get(currentRow.getValue("rowid1"));
						oaListTbl.rows.remove(row);
						oaListTbl.rowMap.remove(row.getValue("rowid1"));
						oaListTbl.save();
						oaListTbl.load();
						// The broadcast and the badge update let list screens and the launcher
						// count reflect the removed row.
						sendBroadcast(new Intent(
								"iHN.chng.com.cn.OA"));
						BadgeUtil.updateBadge(OADetailActivity.this);
						// 移除内存中缓存的文档数据
						String attachment = row
								.getValue("attachments");
						if (TextUtils.isEmpty(attachment)) {
							finish();
						} else {
							String[] attachments = attachment
									.split(Separator.item);
							for (String entry : attachments) {
								// Each entry needs at least five '_' parts, with the folder id at
								// index 2 and the name at index 3. For example, "a_b_F1_doc_x"
								// removes the photoCache key "F1doc".
								String[] attach = entry.split("_");
								if (attach.length < 5) {
									continue;
								}
								String name = attach[3];
								String folderId = attach[2];
								if (MyApplication.photoCache.containsKey(folderId
										+ name)) {
									MyApplication.photoCache.remove(folderId + name);
								}
							}
							finish();
						}
					}
				});
	}

	private void showErrorDialog(String errInfo) {
		DialogUtil.getInstance().showMessageDialog(this, errInfo,
				new DismissListener() {
					@Override
					public void onDismiss() {
						// Rewrites the failed result row kept by the receiver with state "res",
						// saves it into oaaction, then closes the screen.
						Row row = new Row(pendingRowStr);
						row.setValue("state", "res");
						actionTbl.addRow(row);
						actionTbl.save();
						actionTbl.load();
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_back:
			finish();
			break;
		case R.id.t_head:
			// The rotation runs from 0 to 360 degrees over 500 ms, and the refresh is posted with
			// the same 500 ms delay so it follows the animation.
			headImage.startAnimation(Util.createRotateAnimation(0, 360, 500));
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshAttachments();
				}
			}, 500);
			break;
		default:
			break;
		}
	}

	private void refreshAttachments() {
		if (currentRow == null) {
			return;
		}
		String attachments = currentRow.getValue("attachments");
		if (TextUtils.isEmpty(attachments)) {
			Toast.makeText(this, "没有附件需更新", Toast.LENGTH_SHORT).show();
		} else {
			// A non-empty attachment list posts UpdateOAAttachment after 3 s; onDestroy removes it
			// if it is still pending.
			refreshHandler.sendEmptyMessageDelayed(UpdateOAAttachment, 3000);
		}
	}

	/**
	 * 获取服务器地址
	 */
	private void fetchServerUrl() {
		final Row requestRow = new Row();
		final OALogin login = new OALogin();
		final NetAndData data = new NetAndData();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String sessionId = login.login();
				if (sessionId != null) {
					requestRow.setValue("sessionId", sessionId);
					requestRow.setValue("primaryKey",
							currentRow.getValue("primaryKey"));
					SharedPreferences preferences = MyApplication.globalPref;
					String myUserUrl = preferences.getString("myUserUrl", MyApplication.userUrl);
					if (MyApplication.userHost != null
							&& !MyApplication.userHost.equals("")) {
						requestRow.setValue("url", MyApplication.userUrl);
						requestRow.setValue("No", MyApplication.employeeNo);
						requestOaButton(requestRow);
					} else {
						Msgobj msgobj = new Msgobj();
						String param = "H14" + Separator.section + "h14";
						msgobj.type = InfoType.GetRowByMac;
						msgobj.content = param;
						String result = data.sendMessage(msgobj,
								MyApplication.macAddress);
						if (result != null) {
							Row rResult = new Row(result);
							String url = "http://" + rResult.getValue("url")
									+ ":9000/emobileservices.do";
							requestRow.setValue("url", url);
							requestRow.setValue("No", rResult.getValue("No"));
							Log.e("url", myUserUrl + "===");
							requestOaButton(requestRow);
						}
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Sends the row on a second thread and sorts the reply by substring. A session text re-logs in
	 * and restarts fetchServerUrl. Four known error texts become 404 toasts. Anything else goes to
	 * the main thread as 402 with the parsed row. A null reply does nothing.
	 */
	private void requestOaButton(final Row requestRow) {
		Msgobj msg = new Msgobj();
		msg.type = InfoType.OABtn;
		msg.content = requestRow.rowStr;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				NetAndData data = new NetAndData();
				OALogin login = new OALogin();
				String resultOABtn = data.sendRow(requestRow, InfoType.OABtn);
				Log.e("netAndDataOA", String.valueOf(resultOABtn));
				Row rowOABtn = new Row(resultOABtn);
				if (resultOABtn != null) {
					if (resultOABtn.contains("用户会")) {
						String sessionId = login.loginFromRow();
						if (sessionId != null) {
							// Each such reply starts another full round of login, URL lookup and
							// button request.
							fetchServerUrl();
						}
					} else if (resultOABtn.contains("对象变量")) {
						Message msg = resultHandler.obtainMessage();
						msg.what = 404;
						msg.obj = "未设置对象变量！";
						resultHandler.sendMessage(msg);
					} else if (resultOABtn.contains("效分局标")) {
						Message msg = resultHandler.obtainMessage();
						msg.what = 404;
						msg.obj = "无效分局标识,请重新设置！";
						resultHandler.sendMessage(msg);
					} else if (resultOABtn.contains("无效的 URI")) {
						Message msg = resultHandler.obtainMessage();
						msg.what = 404;
						msg.obj = "url获取失败!";
						resultHandler.sendMessage(msg);
					} else if (resultOABtn.contains("操作不可用")) {
						Message msg = resultHandler.obtainMessage();
						msg.what = 404;
						msg.obj = "网络服务操作不可用，请重新操作！";
						resultHandler.sendMessage(msg);
					} else {
						// The reply row is posted to the main thread via 402, where currentRow
						// and oalist are written and the fragment is refreshed.
						Message msg = resultHandler.obtainMessage();
						msg.what = 402;
						msg.obj = rowOABtn;
						resultHandler.sendMessage(msg);
					}
				}
			}
		});
		t.start();
	}

	// 接收网络消息
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 402:
				Row rowOABtn = (Row) msg.obj;
				// sendback and YueBi are overwritten only when the reply has them; messages and
				// dzcomments are always overwritten.
				if (rowOABtn.getValue("sendback") != null) {
					currentRow
							.setValue("sendback", rowOABtn.getValue("sendback"));
				}
				if (rowOABtn.getValue("YueBi") != null) {
					currentRow.setValue("YueBi", rowOABtn.getValue("YueBi"));
				}
				currentRow.setValue("messages", rowOABtn.getValue("message"));
				currentRow.setValue("dzcomments",
						rowOABtn.getValue("dzcomments"));
				oaListTbl.addRow(currentRow);
				oaListTbl.save();
				// commentMode is set before refresh so the refreshed content page uses it.
				contentFragment.commentMode = true;
				if (this != null) {
					contentFragment.refresh();
				}
				break;
			case 403: {
				String message = (String) msg.obj;
				Toast.makeText(OADetailActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			}
			case 404: {
				String message = (String) msg.obj;
				Toast.makeText(OADetailActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};
	private static final int UpdateOA = 112;
	private static final int UpdateOAAttachment = 114;
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reopens the handler screen for the current row; checkResult queues this 300 ms after
			// its checks pass.
			case UpdateOA:
				openOaAction(currentRow);
				break;
			}
		}
	};
	private int pollCount = 0;

	// 广播接收者
	class OAActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// OA_Handle acts only when a row is shown, the screen is active, and the rowid1 extra
			// equals the current row's adocid. An empty ErrInfo goes to handleResult; otherwise
			// the error dialog is shown.
			if ("iHN.chng.com.cn.OA_Handle".equals(action)) {
				String rowid1 = intent.getStringExtra("rowid1");
				String rowStr = intent.getStringExtra("rowStr");
				Row row = new Row(rowStr);
				String errInfo = row.getValue("ErrInfo");
				// 当前Activity活动时才显示处理结果
				if (currentRow == null) {
					return;
				}
				if (!active) {
					return;
				}
				String adocId = currentRow.getValue("adocid");
				if (TextUtils.isEmpty(errInfo)) {
					if (rowid1.equals(adocId)) {
						handleResult(row, currentRow);
					}
				} else {
					if (rowid1.equals(adocId)) {
						// 显示错误信息
						pendingRowStr = rowStr;
						showErrorDialog(row.getValue("ErrInfo"));
					}
				}
			} else if ("iHN.chng.com.cn.OA_PWD".equals(action)) {
				// The password prompt opens only while this screen is active.
				if (!active) {
					return;
				}
				showPasswordDialog();
			}
		}
	}
}
