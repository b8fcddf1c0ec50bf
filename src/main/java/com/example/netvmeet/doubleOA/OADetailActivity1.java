/*
 * Shows one OA list row on a three-page ViewPager (content, attachments, process) with radio
 * buttons kept in step with the page. The row comes from the shared "oalist" table, or else from
 * the row string in the intent; it is marked read and saved. If its "messages" value is not "OK"
 * and the network is up, worker threads log in, resolve the service URL and send an OABtn request.
 * The reply goes to resultHandler on the main thread, which merges it into the row or shows a
 * toast. Action state from the intent, the "oaaction" table or an OA_Handle broadcast then either
 * opens OAHandlerActivity1 or shows a dialog that deletes the row and finishes.
 */
package com.example.netvmeet.doubleOA;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.io.File;
import java.util.ArrayList;

public class OADetailActivity1 extends FragmentActivity implements
		View.OnClickListener {
	private ImageView backImage, headImage;

	private TextView backText, headText;
	private RadioButton attachmentRadio, processRadio, contentRadio;
	private TextView titleText;
	private ViewPager viewPager;
	/**
	 * Holds the buttons in pager order (0 content, 1 attachment, 2 process), so
	 * PagerRBsChangeListener can check the button for the page being shown.
	 */
	private RadioButton[] radioButtons;
	private ArrayList<Fragment> fragments;
	private OAHandleReceiver receiver;
	private OAContentConfigFragment1 contentFragment;
	private String rowId;
	private String sessionId;
	/**
	 * Comes from the "dealFinish" extra; when true, checkRowStatus uses the action row parsed from
	 * the intent instead of looking one up in actionTable.
	 */
	private boolean dealFinished;
	private String pendingRowId;
	/**
	 * Shared by both handlers, the fragment bundles, the receiver and the dismiss callbacks; when
	 * null, header, fragments, pager and status checks are all skipped.
	 */
	private Row currentRow;
	private Tbl oaListTable;
	private Tbl attachTable;
	/**
	 * Parsed from the "rowOAAction" extra, and only when dealFinished is true.
	 */
	private Row actionRow;
	private Tbl actionTable;
	private TextView topicText;

	/**
	 * Holds the serialized action row from an error broadcast so the dismiss callback in
	 * showErrorAndClose can store it; starts empty.
	 */
	private String pendingRowStr = "";
	private String listRowStr;

	// 112: open the handler screen for the current row
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 112:
				openRowAction(currentRow);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The receiver acts only while this is true; onResume and onPause toggle it.
	 */
	private boolean resumed = true;
	/**
	 * True when the stored row's "messages" is exactly "OK"; passed to the content fragment as
	 * "flag".
	 */
	private boolean messagesOk = false;
	private int messageCode = 0;
	/**
	 * Built on the main thread, so replies posted from sendOaButtonRequest's worker thread run on
	 * the UI thread. Code 402 carries the reply Row; 403 and 404 carry a tip string for a toast.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 402:
				Row row = (Row) msg.obj;
				// "sendback" and "YueBi" are copied only when the reply has them, so existing
				// values survive a partial reply.
				if (row.getValue("sendback") != null) {
					currentRow.setValue("sendback", row.getValue("sendback"));
				}
				if (row.getValue("YueBi") != null) {
					currentRow.setValue("YueBi", row.getValue("YueBi"));
				}
				// The reply's "message" goes into the row's "messages" key; a reply of "OK" sets
				// messagesOk on later openings and skips the fetch.
				currentRow.setValue("messages", row.getValue("message"));
				currentRow.setValue("dzcomments", row.getValue("dzcomments"));
				oaListTable.addRow(currentRow);
				oaListTable.save();
				// Set before reload so the reloaded content page includes the comments just
				// merged.
				contentFragment.showComment = true;
				if (this != null) {
					contentFragment.reload();
				}
				break;
			case 403:
				String errTip = (String) msg.obj;
				Toast.makeText(OADetailActivity1.this, errTip, Toast.LENGTH_SHORT)
						.show();
				break;
			case 404:
				String noNetTip = (String) msg.obj;
				Toast.makeText(OADetailActivity1.this, noNetTip,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_detil);
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		initViews();
		// loadData must run first: it sets currentRow, the tables and messagesOk, which the
		// following steps read.
		loadData();
		readIntentExtras();
		bindHeader();
		createFragments();
		if (currentRow != null) {
			viewPager.setCurrentItem(0);
		}
		setupViewPager();
		setResult(RESULT_OK);
		// Runs last so actionTable is loaded and the intent extras have been read before the
		// status decides what to open.
		checkRowStatus(currentRow);
	}

	/**
	 * Finds the action row keyed by this row's "adocid" and passes its "action" value as the flow
	 * action, so that action row must exist.
	 */
	public void openRowAction(Row row) {
		startHandlerActivity(actionTable.rowMap.get(row.getValue("adocid"))
				.getValue("action"), row);
	}

	/**
	 * A null row opens nothing; otherwise the handler screen gets the flow action, the serialized
	 * row and "isSend" set to "show".
	 */
	private void startHandlerActivity(String condition, Row row) {
		if (row == null)
			return;
		Intent handlerIntent = new Intent(this, OAHandlerActivity1.class);
		handlerIntent.putExtra("flowAction", condition);
		handlerIntent.putExtra("oalistRow", row.rowStr);
		handlerIntent.putExtra("isSend", "show");
		startActivity(handlerIntent);
	}


	/**
	 * When the row is missing or Shared.refreshing is set, nothing happens. A finished deal is
	 * handled from the intent's action row. Otherwise the row needs a non-empty "state". With
	 * neither "message" nor "ErrInfo" on the action row and a state other than "req", the handler
	 * screen opens after 300 ms. With a message and no ErrInfo, the message dialog is shown. With
	 * ErrInfo set, nothing happens here.
	 */
	private void checkRowStatus(Row idoc) {
		if (currentRow == null)
			return;
		if (Shared.refreshing)
			return;
		if (dealFinished) {
			handleActionResult(actionRow, this.currentRow);
		} else {
			if (TextUtils.isEmpty(idoc.getValue("state"))) {
				return;
			}
			// This local lookup shadows the actionRow field, which is only used for finished
			// deals.
			Row actionRow = actionTable.rowMap.get(idoc.getValue("adocid"));

			if (actionRow != null) {
				if (TextUtils.isEmpty(actionRow.getValue("message"))
						&& TextUtils.isEmpty(actionRow.getValue("ErrInfo"))) {
					if (!actionRow.getValue("state").equals("req")) {
						refreshHandler.sendEmptyMessageDelayed(112, 300);
					}
				} else {
					if (TextUtils.isEmpty(actionRow.getValue("ErrInfo"))
							&& !TextUtils.isEmpty(actionRow
									.getValue("message"))) {
						showMessageAndClose(actionRow.getValue("message"));
					}
				}
			}
		}
	}

	/**
	 * Called on every onResume with a fresh receiver and undone in onPause, so at most one
	 * registration is live at a time.
	 */
	private void registerOAReceiver() {
		receiver = new OAHandleReceiver();
		IntentFilter inFilter = new IntentFilter();
		inFilter.addAction("iHN.chng.com.cn.OA_Handle");
		inFilter.addAction("iHN.chng.com.cn.OA_PWD");
		inFilter.addAction("iHN.chng.com.cn.OA_BUTTON");
		this.registerReceiver(receiver, inFilter);
	}

	/**
	 * Radio clicks move the pager through RButtonPagerClickListener (set in initViews); this
	 * listener moves the checked button back when the user swipes.
	 */
	private void setupViewPager() {
		if (currentRow == null)
			return;
		viewPager.setAdapter(new FragmentListAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new PagerRBsChangeListener(
				radioButtons));
	}

	/**
	 * Content and attachment pages get the row id and whole row string; the attachment page also
	 * gets the raw "attachments" list, and the process page only "flows".
	 */
	private void createFragments() {
		if (currentRow == null)
			return;
		contentFragment = new OAContentConfigFragment1();
		OAAttachmentFragment1 attachmentFragment = new OAAttachmentFragment1();
		OAProcessFragment1 processFragment = new OAProcessFragment1();
		fragments = new ArrayList<Fragment>();
		fragments.add(contentFragment);
		fragments.add(attachmentFragment);
		fragments.add(processFragment);

		Bundle contentBundle = new Bundle();
		contentBundle.putString("rowid1", currentRow.getValue("rowid1"));
		contentBundle.putString("rowOAListStr", currentRow.rowStr);
		contentBundle.putBoolean("flag", messagesOk);
		contentFragment.setArguments(contentBundle);

		Bundle attachmentBundle = new Bundle();
		attachmentBundle.putString("rowid1", currentRow.getValue("rowid1"));
		attachmentBundle.putString("attachments",
				currentRow.getValue("attachments"));
		attachmentBundle.putString("rowOAListStr", currentRow.rowStr);
		attachmentFragment.setArguments(attachmentBundle);

		Bundle processBundle = new Bundle();
		processBundle.putString("flows", currentRow.getValue("flows"));
		processFragment.setArguments(processBundle);
	}

	private void bindHeader() {
		if (currentRow == null)
			return;
		topicText.setText(currentRow.getValue("zhuti"));
		// A row without a "wenhao" value shows the "[无文号]" placeholder as its title.
		if (TextUtils.isEmpty(currentRow.getValue("wenhao"))) {
			titleText.setText("[无文号]");
		} else {
			titleText.setText(currentRow.getValue("wenhao"));
		}
	}

	private void loadData() {
		oaListTable = MyApplication.oaSet1.getTable("oalist");
		oaListTable.load();
		rowId = getIntent().getStringExtra("rowid1");
		sessionId = getIntent().getStringExtra("sessionId");
		// The table copy wins; the intent's row string is only a fallback for ids not present in
		// the loaded table.
		currentRow = oaListTable.rowMap.get(rowId);
		listRowStr = getIntent().getStringExtra("rowOAListStr");
		if (currentRow == null && !TextUtils.isEmpty(listRowStr)) {
			currentRow = new Row(listRowStr);
		}
		if (currentRow == null)
			return;
		// Marking the row read is saved at once and the table reloaded, so the list screen sees it
		// read even if nothing else here succeeds.
		currentRow.setValue("isread", "1");
		oaListTable.addRow(currentRow);
		oaListTable.save();
		oaListTable.load();
		actionTable = MyApplication.oaSet1.getTable("oaaction");
		// The action and attachment tables live in MyApplication.oaSet1, so they are loaded from
		// storage only when no rows are in memory yet.
		if (actionTable.rows.size() == 0) {
			actionTable.load();
		}
		attachTable = MyApplication.oaSet1.getTable("getattach");
		if (attachTable.rows.size()==0) {
			attachTable.load();
		}
			
		// A stored "messages" of "OK" means the details were already fetched; otherwise the fetch
		// starts only if a network is available.
		if (currentRow.getValue("messages") != null
				&& currentRow.getValue("messages").equals("OK")) {
			messagesOk = true;
		} else {
			if (NetUtil.isNetworkAvailable(this)) {
				loginAndFetch();
			}
		}
	}

	private void readIntentExtras() {
		rowId = getIntent().getStringExtra("rowid1");
		dealFinished = getIntent().getBooleanExtra("dealFinish", false);
		if (dealFinished) {
			String rowActionStr = getIntent().getStringExtra(
					"rowOAAction");
			listRowStr = getIntent().getStringExtra("rowOAListStr");
			actionRow = new Row(rowActionStr);
		} else {
			pendingRowId = getIntent().getStringExtra("rowid1");
		}

	}

	private void initViews() {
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
		contentRadio
				.setOnClickListener(new RButtonPagerClickListener(viewPager, 0));
		attachmentRadio
				.setOnClickListener(new RButtonPagerClickListener(viewPager, 1));
		processRadio
				.setOnClickListener(new RButtonPagerClickListener(viewPager, 2));
		contentRadio.setChecked(true);
		headImage
				.setBackgroundResource(R.drawable.contact_update);
		titleText.setVisibility(View.VISIBLE);
		radioButtons = new RadioButton[3];
		radioButtons[0] = contentRadio;
		radioButtons[1] = attachmentRadio;
		radioButtons[2] = processRadio;
		backImage.setOnClickListener(this);
		headImage.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerOAReceiver();
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		refreshHandler.removeMessages(112);
		// Clears delayed 112 and 114 messages so no posted refresh runs after the activity is
		// destroyed.
		refreshHandler.removeMessages(114);
		messageCode = 0;
	}

	/**
	 * An action row with an empty message opens the handler screen for the row; a non-empty
	 * message is shown in a dialog that closes this screen.
	 */
	private void handleActionResult(Row actionRow, Row rowElement) {
		if (actionRow == null)
			return;
		String tip = actionRow.getValue("message");
		if (TextUtils.isEmpty(tip)) {
			openRowAction(rowElement);
		} else {
			showMessageAndClose(tip);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
	}

	private void showMessageAndClose(String readTip) {
		DialogUtil.getInstance().showMessageDialog(this, readTip,
				new DismissListener() {
					@Override
					public void onDismiss() {
						// The row is re-keyed by its "rowid1" and then dropped from both rows and
						// rowMap before saving, so it leaves the OA list.
						currentRow.setValue("currentMac", "无");
						currentRow.setValue("isread", "1");
						Row rowEle = oaListTable.rowMap
								.get(currentRow.getValue("rowid1"));
						oaListTable.rows.remove(rowEle);
						oaListTable.rowMap.remove(rowEle.getValue("rowid1"));
						oaListTable.save();
						oaListTable.load();

						Intent intent = new Intent();
						// The "OA" broadcast and the badge update let other screens and the
						// launcher count reflect the removed row.
						intent.setAction("iHN.chng.com.cn.OA");
						sendBroadcast(intent);
						BadgeUtil.updateBadge(OADetailActivity1.this);
						
						// drop each attachment's bytes from the cache the attachment tab fills
						String xFiles = rowEle.getValue("attachments");
						if (TextUtils.isEmpty(xFiles)) {
							OADetailActivity1.this.finish();
						}else{
							// Each attachment entry is split on "_" and needs at least five parts;
							// part 2 is the folder and part 3 the file name. For
							// "a_b_docs_x.pdf_e" the key removed is filePathApp + "docs" +
							// "x.pdf". Both branches finish the activity.
							String[] splits = xFiles.split(Separator.item);
							for (String string : splits) {
								String[] values = string.split("_");
								if (values.length<5) {
									continue;
								}
								String filename = values[3];
								String folder = values[2];
								String subFolder = MyApplication.filePathApp+folder;
								MyApplication.photoCache.remove(subFolder+filename);
							}
							OADetailActivity1.this.finish();
						}
						
					}
				});
	}
	
	/**
	 * Returns false when the file is absent or the existence check throws, true otherwise.
	 */
	public boolean fileExists(File file)
	{
		try
		{
			if (!file.exists())
				return false;
		}
		catch (Exception ex)
		{
			return false;
		}
		return true;
	}

	private void showErrorAndClose(String notReadableTip) {
		DialogUtil.getInstance().showMessageDialog(this, notReadableTip,
				new DismissListener() {
					@Override
					public void onDismiss() {
						// The error action row saved from the broadcast is stored back in
						// "oaaction" with state "res", then the screen closes.
						Row pendingRow = new Row(pendingRowStr);
						pendingRow.setValue("state", "res");
						actionTable.addRow(pendingRow);
						actionTable.save();
						actionTable.load();

						OADetailActivity1.this.finish();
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
			// The refresh runs 500 ms later, matching the 500 ms rotation so it starts after the
			// animation ends.
			headImage.startAnimation(Util.createRotateAnimation(0, 360, 500));
			new Handler().postDelayed(new Runnable() {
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
		if (currentRow == null)
			return;
		// With no attachments only a toast is shown; otherwise message 114 is posted to
		// refreshHandler after 3 s.
		if (TextUtils.isEmpty(currentRow.getValue("attachments"))) {
			Toast.makeText(this, "没有附件需更新", Toast.LENGTH_SHORT).show();
		} else {
			refreshHandler.sendEmptyMessageDelayed(114, 3000);
		}

	}

	private void loginAndFetch() {
		final Row params = new Row();
		final OALogin oaLogin = new OALogin();
		final NetAndData nd = new NetAndData();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String readTip = oaLogin.loginAlternate();
				if (readTip != null) {
					params.setValue("sessionId", readTip);
					params.setValue("primaryKey",
							currentRow.getValue("primaryKey"));
					String oaUrl = MyApplication.globalPref.getString("myUserUrl",
							MyApplication.userUrl);
					if (MyApplication.userHost == null
							|| MyApplication.userHost.equals("")) {
						readTip = "H14" + Separator.section + "h14";
					} else {
						params.setValue("url", MyApplication.userUrl);
						params.setValue("No", MyApplication.employeeNo);
						sendOaButtonRequest(params);
						return;
					}
					// look up the service address by MAC
					Msgobj macMsgobj = new Msgobj();
					macMsgobj.type = InfoType.GetRowByMac;
					macMsgobj.content = (readTip);
					readTip = nd.sendMessage(macMsgobj,
							MyApplication.macAddress);
					if (readTip != null) {
						Row urlRow = new Row(readTip);
						readTip = "http://" + urlRow.getValue("url")
								+ ":9000/emobileservices.do";
						params.setValue("url", readTip);
						params.setValue("No", urlRow.getValue("No"));
						Log.e("url", oaUrl + "===");
						sendOaButtonRequest(params);
					}
				}
			}
		}).start();

	}

	/**
	 * Sends the parameter row on a new worker thread and sorts the text reply by substrings. A
	 * session text logs in again and repeats the whole fetch. Known error texts post 404 with a
	 * fixed tip. Any other reply posts 402 with the parsed Row. A null reply posts nothing.
	 */
	private void sendOaButtonRequest(final Row params) {
		Msgobj msgobj = new Msgobj();
		msgobj.type = InfoType.OABtn;
		msgobj.content = (params.rowStr);
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetAndData nd = new NetAndData();
				OALogin oaLogin = new OALogin();
				String readTip = nd.sendRow(params, InfoType.OABtn);
				Log.e("netAndDataOA", String.valueOf(readTip));
				Row row = new Row(readTip);
				if (readTip != null) {
					if (readTip.contains("用户会")) {
						String newsessionId = oaLogin.loginAlternateFromRow();
						if (newsessionId == null) {
							return;
						} else {
							loginAndFetch();
						}
					} else if (readTip.contains("对象变量")) {
						Message message = resultHandler.obtainMessage();
						message.what = 404;
						message.obj = "未设置对象变量！";
						resultHandler.sendMessage(message);
					} else if (readTip.contains("效分局标")) {
						Message message = resultHandler.obtainMessage();
						message.what = 404;
						message.obj = "无效分局标识,请重新设置！";
						resultHandler.sendMessage(message);
					} else if (readTip.contains("无效的 URI")) {
						Message message = resultHandler.obtainMessage();
						message.what = 404;
						message.obj = "url获取失败!";
						resultHandler.sendMessage(message);
					} else if (readTip.contains("操作不可用")) {
						Message message = resultHandler.obtainMessage();
						message.what = 404;
						message.obj = "网络服务操作不可用，请重新操作！";
						resultHandler.sendMessage(message);
					} else {
						Message message = resultHandler.obtainMessage();
						message.what = 402;
						message.obj = row;
						resultHandler.sendMessage(message);

					}
				}
			}
		}).start();
	}

	/**
	 * Only OA_Handle is acted on, and only while a row is shown and the activity is resumed. The
	 * broadcast's "rowid1" must equal the current row's "adocid". Without ErrInfo the result is
	 * handled normally; with it, the action string is kept for showErrorAndClose before its dialog
	 * opens.
	 */
	class OAHandleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("iHN.chng.com.cn.OA_Handle".equals(action)) {
				String rowid = intent.getStringExtra("rowid1");
				String actionStr = intent.getStringExtra("rowStr");
				Row actionRow = new Row(actionStr);
				if (currentRow != null && resumed) {
					String currentRowid = currentRow.getValue("adocid");
					if (TextUtils.isEmpty(actionRow.getValue("ErrInfo"))) {
						if (rowid.equals(currentRowid)) {
							handleActionResult(actionRow, currentRow);
						}
					} else {
						if (rowid.equals(currentRowid)) {
							pendingRowStr = actionStr;
							showErrorAndClose(actionRow.getValue("ErrInfo"));
						}
					}
				}
			} else if ("iHN.chng.com.cn.OA_PWD".equals(action)) {

			}
		}
	}
}
