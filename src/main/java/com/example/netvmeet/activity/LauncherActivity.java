/*
 * Runs the main screen: a four-page ViewPager switched by footer icons, with a custom title bar
 * whose add button opens a popup menu that changes with the current page. onCreate loads the
 * recent-chat, user and oapwd tables, wires the views and sets the pager adapter. onResume
 * registers the broadcast receivers and refreshes the unread badge. ActionReceiver rebuilds the
 * pager when data changes and keeps the current page. Scan results come back through
 * onActivityResult and are sorted by their text into socket messages, canteen order confirmation
 * or a user profile.
 */
package com.example.netvmeet.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.adpter.LauncherFragmentPagerAdapter;
import com.example.netvmeet.adpter.LauncherPopAdapter;
import com.example.netvmeet.data.UserData;
import com.example.netvmeet.fragment.ApplyFragment;
import com.example.netvmeet.fragment.ContactsFragment;
import com.example.netvmeet.fragment.MessageFragment;
import com.example.netvmeet.fragment.PersonalFragment;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyAppHepler;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.example.netvmeet.zxing.MipcaActivityCapture;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.callback.GetRowListener;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.ResultCallback;

public class LauncherActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;
	private View footerLayout;
	private TextView msgCountView;
	private ImageView footer1Icon;
	private ImageView footer2Icon;
	private ImageView footer3Icon;
	private ImageView footerContactIcon;
	private ImageView addImage;
	private ImageView searchImage;
	private PopupWindow popupMenu;
	/**
	 * Filled by showAddMenu for the current page; the item click handler reads this array by
	 * position, so it must hold exactly what the adapter is showing.
	 */
	private String[] menuTitles;
	/**
	 * Paired with menuTitles by position, so both arrays must keep the same length and order.
	 */
	private int[] menuIcons;
	private LauncherPopAdapter popAdapter;
	private ActionReceiver actionReceiver;
	/**
	 * Recent-chat table; it is cleared together with all messages when contacts are cleared from
	 * the menu.
	 */
	private Tbl msgTable;
	private Tbl userTable;
	private Tbl oapwdTable;
	/**
	 * Stays null until the first onResume, so actionReceiver is registered only once per activity
	 * and unregistered only in onDestroy.
	 */
	private IntentFilter actionFilter;
	/**
	 * A new instance is registered on every onResume and unregistered in onPause.
	 */
	private UpdateReceiver updateReceiver;

	private final String tag = "LauncherActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView; its findViewById calls reach the action bar's custom view,
		// which is part of the window decor rather than the content layout.
		initTitleBar();
		setContentView(R.layout.activity_launcher);
		actionReceiver = new ActionReceiver();

		loadData();
		// Views must exist before resetPager, which sets footer icons and the pager adapter.
		initViews();
		resetPager();

		MyApplication.registerActivity(this, tag);
	}

	private void loadData() {
		// The recent-chat and user tables are read from storage only when they are empty, so rows
		// already in memory are kept; oapwdTable is reloaded on every call.
		msgTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		if (msgTable.rows.size() == 0)
			msgTable.load();

		userTable = MyApplication.baseSet.getTable("userlist");
		if (userTable.rows.size() == 0)
			userTable.load();

		oapwdTable = MyApplication.oaSet.getTable("oapwdlist");
		oapwdTable.load();
	}

	private void initTitleBar() {
		getActionBar().setCustomView(R.layout.titlebar_main_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// These lookups only succeed because the custom view was set on the two lines above.
		addImage = (ImageView) findViewById(R.id.img_add);
		searchImage = (ImageView) findViewById(R.id.img_search);
		addImage.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		addImage.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.launcher_viewpager);
		footerLayout = findViewById(R.id.footer1_layout);
		msgCountView = (TextView) findViewById(R.id.footer2_msgCount);
		footer1Icon = (ImageView) findViewById(R.id.footer1);
		footer2Icon = (ImageView) findViewById(R.id.footer2);
		footer3Icon = (ImageView) findViewById(R.id.footer3);
		footerContactIcon = (ImageView) findViewById(R.id.footerContact);

		// The first tab is tapped through its whole layout; the other tabs are tapped through
		// their icons.
		footerLayout.setOnClickListener(this);
		footer2Icon.setOnClickListener(this);
		footer3Icon.setOnClickListener(this);
		footerContactIcon.setOnClickListener(this);
		footer3Icon.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);

		// The badge stays hidden until onResume works out the unread count.
		msgCountView.setVisibility(View.GONE);
		viewPager.setAdapter(new LauncherFragmentPagerAdapter(
				getSupportFragmentManager()));
	}

	/**
	 * A fresh adapter puts the pager back on page 0, so the first footer icon is highlighted;
	 * callers that need another page, such as ActionReceiver, select it again afterwards.
	 */
	private void resetPager() {
		resetFooterIcons();
		viewPager.setAdapter(new LauncherFragmentPagerAdapter(
				getSupportFragmentManager()));
		footer1Icon.setImageResource(R.drawable.footer3_pressed);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (actionFilter == null) {
			actionFilter = new IntentFilter();
			actionFilter.addAction("msgChat_back");
			actionFilter.addAction("iHN.chng.com.cn.Action_Msg_Data");
			actionFilter.addAction("iHN.chng.com.cn.Action_Update_Launcher");
			actionFilter.addAction("LongClickRefresh");
			registerReceiver(actionReceiver, actionFilter);
		}
		registerUpdateReceiver();

		// The badge is recounted each time the activity returns to the foreground, because
		// messages may have been read elsewhere.
		int count = MsgData.getUnreadCount();
		updateMsgCount(count);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (updateReceiver != null)
			unregisterReceiver(updateReceiver);
	}

	/**
	 * Zero hides the badge, and any count longer than two digits shows "...": 7 shows "7", 42
	 * shows "42", 150 shows "...". Text is set even while the badge is hidden.
	 */
	private void updateMsgCount(int count) {
		String s = count + "";
		if (count == 0) {
			msgCountView.setVisibility(View.GONE);
		} else {
			msgCountView.setVisibility(View.VISIBLE);
			if (s.length() > 2)
				s = "...";
		}
		msgCountView.setText(s);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (actionReceiver != null)
			unregisterReceiver(actionReceiver);
	}

	@Override
	public void onClick(View v) {
		// The footer order is not the page order: footer3 opens page 3 and footerContact opens
		// page 2. Passing false jumps straight to the page with no scroll animation.
		switch (v.getId()) {
		case R.id.footer1_layout:
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.footer2:
			viewPager.setCurrentItem(1, false);
			break;
		case R.id.footer3:
			viewPager.setCurrentItem(3, false);
			break;
		case R.id.footerContact:
			viewPager.setCurrentItem(2, false);
			break;
		case R.id.img_add:
			showAddMenu();
			break;
		case R.id.img_search:
			openSearch();
			break;
		}
	}

	/**
	 * Built on the first showAddMenu only; later calls reuse it and just swap the adapter data.
	 */
	private void createPopupMenu() {
		ListView listView = new ListView(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.default_devider_color)));
		listView.setDividerHeight(1);
		listView.setPadding(15, 0, 15, 0);

		popAdapter = new LauncherPopAdapter(this, menuTitles, menuIcons);
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				String title = menuTitles[index];
				// Items are matched by title text, not by position, because each page lists the
				// items in a different order.
				if (title.equals(getString(R.string.Laun_menu_scan))) {
					Intent intent = new Intent(LauncherActivity.this,
							MipcaActivityCapture.class);
					startActivityForResult(intent, 1);
				} else if (title.equals(getString(R.string.laun_menu_myApps))) {
					Intent intent = new Intent(LauncherActivity.this,
							ApplyAddActivity.class);
					startActivity(intent);
				} else if (title.equals("刷新应用")) {
					MyAppHepler.clearCache();
				} else if (title.equals(getString(R.string.laun_menu_help))) {
					Intent intent = new Intent(LauncherActivity.this,
							ScrawlActivityPerPage2.class);
					intent.putExtra("InfoType", "vpdf");
					intent.putExtra("path", "Clouds/帮助文档/帮助.docx" + ".vPdf");
					intent.putExtra("flag", "VpdfActivity");
					intent.putExtra("flag", "VpdfActivity");
					startActivity(intent);
				} else if (title.equals(getString(R.string.laun_menu__updateContact))) {
					MyAppHepler.clearCache();
					showToast("更新", "更新名录中...");
				} else if (title.equals(getString(R.string.Laun_menu_addGroup))) {
					Intent intent = new Intent(LauncherActivity.this,
							SelectUserGroupActivity.class);
					intent.putExtra("back_text",
							getString(R.string.Laun_menu_addGroup));
					intent.putExtra("source", "addgroup");
					// The user's own MAC, followed by Separator.item, is passed as a selection
					// that must stay selected.
					intent.putExtra("macsMustSelcted", MyApplication.macAddress
							+ Separator.item);
					startActivity(intent);
				} else if (title.equals(getString(R.string.laun_menu__clearContact))) {
					Util.showConfirmDialog(LauncherActivity.this, "清空名录",
							"清空名录后，将同时删除与联系人的聊天记录",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// 清空联系人
									Row row = UserData.findUserRow(
											MyApplication.macAddress,
											userTable);
									// Every user row is dropped except the row found for this
									// device's own MAC, and the table is then saved.
									userTable.rows.clear();
									userTable.rowMap.clear();
									userTable.addRow(row);
									userTable.save();
									// 清空消息
									MsgData.clearAllMsgs(
											MyApplication.msgSet.getTable(MsgData.msgListTable),
											msgTable);
									// 通知刷新主界面
									Intent intent = new Intent(
											"iHN.chng.com.cn.Action_Msg_Data");
									// ActionReceiver picks this up, rebuilds the pager and
									// recounts unread messages.
									sendBroadcast(intent);
								}
							}, null);
				}
				// Runs after any item, including one that matches no branch.
				popupMenu.dismiss();
			}
		});
		// The width is 6/13 of the screen. The multiplication comes before the integer division,
		// so a 1080-pixel screen gives 6480 / 13 = 498 and not zero.
		popupMenu = new PopupWindow(listView, MyApplication.metricsWidth * 6
				/ 13, LayoutParams.WRAP_CONTENT);
		popupMenu.setAnimationStyle(android.R.style.Animation);
		popupMenu.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.pop_bg_color)));
		popupMenu.setOutsideTouchable(true);
		// Touches outside the popup are allowed to dismiss it, because it has a background and is
		// outside-touchable.
		popupMenu.setFocusable(false);
	}

	private void togglePopupMenu() {
		if (popupMenu.isShowing()) {
			popupMenu.dismiss();
		} else {
			// The x offset is 7/13 of the width minus 5. On 1080 pixels that is 581 - 5 = 576, so
			// with a 498-pixel popup the right edge lands at 1074, just inside the screen when the
			// anchor starts at x = 0.
			popupMenu.showAsDropDown(getActionBar().getCustomView(),
					MyApplication.metricsWidth * 7 / 13 - 5, 0);
		}
	}

	/**
	 * The toast uses its own layout and FILL gravity, so it is drawn with the custom view across
	 * the screen; only the message argument is shown.
	 */
	private void showToast(String title, String message) {
		View view = getLayoutInflater().inflate(R.layout.toast_layout, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(message);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.FILL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	private int[] getMenuIcons() {
		int[] icons = null;
		// Page 3 returns null. Its add button is hidden in onPageSelected, so the menu is not
		// normally opened there.
		switch (viewPager.getCurrentItem()) {
		case 0:
			icons = new int[] { R.drawable.laun_scan, R.drawable.laun_myapps,
					R.drawable.contact_update, R.drawable.app_help};
			break;
		case 1:
			icons = new int[] { R.drawable.laun_addgroup,
					R.drawable.contact_update };
			break;
		case 2:
			icons = new int[] { R.drawable.contact_update,
					R.drawable.contact_clear, R.drawable.laun_addgroup };
			break;
		default:
			icons = null;
			break;
		}
		return icons;
	}

	private String[] getMenuTitles() {
		String[] titles = null;
		// Case order differs from getMenuIcons, but each page's titles still line up one-to-one
		// with that page's icons.
		switch (viewPager.getCurrentItem()) {
		case 0:
			titles = new String[] { getString(R.string.Laun_menu_scan),
					getString(R.string.laun_menu_myApps), "刷新应用",
					getString(R.string.laun_menu_help)};
			break;
		case 2:
			titles = new String[] { getString(R.string.laun_menu__updateContact),
					getString(R.string.laun_menu__clearContact),
					getString(R.string.Laun_menu_addGroup) };
			break;			
		case 1:
			titles = new String[] { getString(R.string.Laun_menu_addGroup),
					getString(R.string.laun_menu__updateContact)};
			break;

		default:
			titles = null;
			break;
		}
		return titles;
	}

	private void showAddMenu() {
		// Both arrays are recomputed on every tap, so the menu follows whichever page is showing.
		menuTitles = getMenuTitles();
		menuIcons = getMenuIcons();
		if (popupMenu == null)
			createPopupMenu();
		else
			popAdapter.setData(menuTitles, menuIcons);
		togglePopupMenu();
	}

	private void openSearch() {
		// Search opens only on the messages page, the only page where onPageSelected shows the
		// search icon.
		if (viewPager.getCurrentItem() == 1) {
			Intent intent = new Intent(LauncherActivity.this,
					SearchActivity.class);
			intent.putExtra("flag", "msglist");
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	private void resetFooterIcons() {
		footer1Icon.setImageResource(R.drawable.footer3);
		footer2Icon.setImageResource(R.drawable.footer_msg);
		footerContactIcon.setImageResource(R.drawable.footer2);
		footer3Icon.setImageResource(R.drawable.footer3_new);
	}

	public void onPageSelected(int position) {
		// Folds any index into 0..3, so 5 becomes 1 and -1 becomes (-1 + 4) % 4 = 3. It also
		// publishes the page through MyApplication.selectedIndex.
		position = (position % 4 + 4) % 4;
		MyApplication.selectedIndex = position;
		switch (position) {
		case 0:
			searchImage.setVisibility(View.GONE);
			addImage.setVisibility(View.VISIBLE);
			resetFooterIcons();
			footer1Icon.setImageResource(R.drawable.footer3_pressed);
			break;
		case 1:
			searchImage.setVisibility(View.VISIBLE);
			addImage.setVisibility(View.VISIBLE);
			resetFooterIcons();
			footer2Icon.setImageResource(R.drawable.footer_msg_pressed);
			break;
		case 2:
			searchImage.setVisibility(View.GONE);
			addImage.setVisibility(View.VISIBLE);
			resetFooterIcons();
			footerContactIcon.setImageResource(R.drawable.footer2_pressed);
			break;
		case 3:
			searchImage.setVisibility(View.GONE);
			addImage.setVisibility(View.GONE);
			resetFooterIcons();
			footer3Icon.setImageResource(R.drawable.footer3_pressed_new);
			break;
		default:
			break;
		}
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Maps page indexes 0 to 3 to new fragment instances; any other index returns null.
	 */
	public static Fragment createFragment(int i) {
		Fragment fragment = null;
		switch (i) {
		case 0:
			fragment = new ApplyFragment();
			break;
		case 1:
			fragment = new MessageFragment();
			break;
		case 2:
			fragment = new ContactsFragment();
			break;
		case 3:
			fragment = new PersonalFragment();
			break;
		}
		return fragment;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		// 处理扫描结果
		if (resultCode == RESULT_OK && requestCode == 1) {
			Bundle bundle = data.getExtras();
			String mac = MyApplication.macAddress;
			String result = bundle.getString("result");
			if (TextUtils.isEmpty(result)) {
				return;
			} else if (result != null && result.contains("SCMSET")) {
				// Needs at least four section fields. The first three are forwarded with this
				// device's MAC appended, and the fourth names the recipient.
				if (result.split(Separator.section).length < 4)
					return;
				String sn = result.split(Separator.section)[0];
				String dog = result.split(Separator.section)[1];
				String pin = result.split(Separator.section)[2];
				String machineName = result.split(Separator.section)[3];
				String content = sn + Separator.section + dog + Separator.section + pin + Separator.section+ MyApplication.macAddress;
				MessageObj messageObj = new MessageObj(
						InfoType.Msg,
						System.currentTimeMillis(),
						MyApplication.macAddress,
						machineName,
						content,
						MyApplication.socketObj.getHost(),
						MyApplication.socketObj.getPort(),
						MyApplication.socketObj);
				SocketUtil.sendMessage(messageObj, null);
			} else if (result != null && result.contains("CANTEEN")) {
				// Field separators are turned into section separators because confirmCanteenOrder
				// splits only on Separator.section.
				final String canteenStr = result.replace(Separator.field, Separator.section);
				if (NetTools.isNetworkAvailable(this)) {
					// Asks whether this device's MAC appears in the canteener table; a null row
					// means the user may not confirm orders.
					String query = "CANTEEN" + Separator.section + "canteener"
							+ Separator.section + "rowid1" + Separator.keyValue
							+ MyApplication.macAddress;
					GetDataInfo getDataInfo = new GetDataInfo(query,
							InfoType.SearchRows, PathType.unit,
							MyApplication.socketObj.getHost(),
							MyApplication.socketObj.getPort(),
							MyApplication.socketObj, new GetRowListener() {
								@Override
								public void onGetRow(Row row) {
									if(row == null){
										Toast.makeText(LauncherActivity.this,
												"无权限消单",Toast.LENGTH_SHORT).show();
									}else{
										confirmCanteenOrder(canteenStr);
									}
								}
							});
					SocketUtil.requestData(getDataInfo);
				} else {
					Toast.makeText(this, getString(R.string.net_No_internet),Toast.LENGTH_SHORT).show();
				}

			} else if (result != null && result.contains("USER" + Separator.section)) {
				// The text must contain "USER" followed by a section separator; openDetail reads
				// the user key from the second field.
				openDetail(result);
			} else if (result.startsWith("1B")) {
				// Only the first "FF-" in the MAC is replaced, so "FF-01" becomes "1B-01". The
				// scanned text becomes the recipient, and the content carries both MACs.
				String machineName = mac.replaceFirst("FF-", "1B-");
				String machineContent = "mac@" + MyApplication.macAddress + ","
						+ machineName;
				MessageObj messageObj = new MessageObj(
						InfoType.Msg,
						System.currentTimeMillis(),
						mac,
						result,
						machineContent,
						MyApplication.socketObj.getHost(),
						MyApplication.socketObj.getPort(),
						MyApplication.socketObj);
				SocketUtil.sendMessage(messageObj, new ResultCallback() {
					@Override
					public void onSuccess(Object resultObj) {
						String message = (String) resultObj;
						showSuccess(message);
					}
					@Override
					public void onFailure(Object resultObj) {
						String message = (String) resultObj;
						showFailure(message);
					}
					public void showFailure(String errorMsg) {
						Tool.showToast(LauncherActivity.this, errorMsg, Toast.LENGTH_LONG);
					}
					public void showSuccess(String message) {
						Tool.showToast(LauncherActivity.this, message,Toast.LENGTH_LONG);
					}
				});
			} else if (result.startsWith("1C")) {
				String machineName = mac.replaceFirst("FF-", "1C-");
				String machineContent = "mac@" + MyApplication.macAddress + ","+ machineName;
				MessageObj messageObj = new MessageObj(
						InfoType.Msg,
						System.currentTimeMillis(),
						mac,
						result,
						machineContent,
						MyApplication.socketObj.getHost(),
						MyApplication.socketObj.getPort(),
						MyApplication.socketObj);
				SocketUtil.sendMessage(messageObj, new ResultCallback() {
					@Override
					public void onSuccess(Object resultObj) {
						String message = (String) resultObj;
						showSuccess(message);
					}
					@Override
					public void onFailure(Object resultObj) {
						String message = (String) resultObj;
						showFailure(message);
					}
					public void showFailure(String errorMsg) {
						Tool.showToast(LauncherActivity.this, errorMsg, Toast.LENGTH_LONG);
					}
					public void showSuccess(String message) {
						Tool.showToast(LauncherActivity.this, message,Toast.LENGTH_LONG);
					}
				});
			} else if (result.startsWith("IN_")) {
				// Drops the three-character prefix, so "IN_1234" sends to "1234". The fixed port
				// 30001 replaces the socket's own port.
				String pin = result.substring(3);
				MessageObj messageObj = new MessageObj(
						InfoType.Msg,
						System.currentTimeMillis(),
						mac,
						pin,
						"mac@" + MyApplication.macAddress,
						MyApplication.socketObj.getHost(),
						30001,
						MyApplication.socketObj);
				SocketUtil.sendMessage(messageObj, new ResultCallback() {
					@Override
					public void onSuccess(Object resultObj) {
						String message = (String) resultObj;
						showSuccess(message);
					}
					@Override
					public void onFailure(Object resultObj) {
						String message = (String) resultObj;
						showFailure(message);
					}

					public void showFailure(String errorMsg) {
						Tool.showToast(LauncherActivity.this, errorMsg, Toast.LENGTH_LONG);
					}
					public void showSuccess(String message) {
						Tool.showToast(LauncherActivity.this, message,Toast.LENGTH_LONG);
					}
				});
			} else if (result != null) {
				// Any other scanned text is treated as a recipient name and sent this device's
				// MAC.
				MessageObj messageObj = new MessageObj(
						InfoType.Msg,
						System.currentTimeMillis(),
						mac, 
						result, 
						"mac@"+ mac,
						MyApplication.socketObj.getHost(),
						MyApplication.socketObj.getPort(),
						MyApplication.socketObj);
				SocketUtil.sendMessage(messageObj, new ResultCallback() {
					@Override
					public void onSuccess(Object resultObj) {
						String message = (String) resultObj;
						showSuccess(message);
					}
					@Override
					public void onFailure(Object resultObj) {
						String message = (String) resultObj;
						showFailure(message);
					}
					public void showFailure(String errorMsg) {
						Tool.showToast(LauncherActivity.this, errorMsg, Toast.LENGTH_LONG);
					}
					public void showSuccess(String message) {
						Tool.showToast(LauncherActivity.this, message,Toast.LENGTH_LONG);
					}
				});
			}
		}
	}
	/**
	 * Needs at least three section fields: the second names the table, which must be canteenorder
	 * or goodsorder, and the third is the row id. Anything else returns silently.
	 */
	private void confirmCanteenOrder(String canteenStr) {
		if (canteenStr.split(Separator.section).length <= 2) {
			return;
		}
		final String tblname = canteenStr.split(Separator.section)[1];
		if (!"canteenorder".equals(tblname)&& !"goodsorder".equals(tblname))
			return;

		final String rowid = canteenStr.split(Separator.section)[2];
		String query = "CANTEEN" + Separator.section + tblname + Separator.section
				+ "rowid1" + Separator.keyValue + rowid;
		GetDataInfo getDataInfo = new GetDataInfo(query, InfoType.SearchRows,
				PathType.unit, MyApplication.socketObj.getHost(),
				MyApplication.socketObj.getPort(), MyApplication.socketObj,
				new GetRowListener() {
					@Override
					public void onGetRow(Row row) {
						if (row != null) {
							// The fetched row is stamped with the confirm time and sent back as an
							// update by id. recs is set to the employee id only after that, and
							// the row is then pushed to that employee.
							row.setValue("confirmtime",
									DateTool.formatTime(System.currentTimeMillis()));
							DataTool.sendRowData(InfoType.updateById,PathType.unit, "CANTEEN", tblname, row);
							
							Toast.makeText(LauncherActivity.this, "成功消单", Toast.LENGTH_SHORT).show();
							row.setValue("recs", row.getValue("employId"));
							DataTool.sendRowPublic(InfoType.DataObj, "CANTEEN", tblname, row, row.getValue("employId"));
						}
					}
				});
		SocketUtil.requestData(getDataInfo);
	}

	/**
	 * The parameter is the whole scanned text, not a bare MAC; its second section field is the key
	 * looked up in MyApplication.rowMap.
	 */
	private void openDetail(String mac) {
		String[] flags = mac.split(Separator.section);
		if (flags.length < 2)
			return;

		Row row = MyApplication.rowMap.get(flags[1]);
		if (row == null) {
			// If the user is not cached, the row is fetched and the profile opens with add set to
			// true; a null result opens nothing.
			DataTool.fetchUserRow(flags[1], false, new RowCallback() {

				@Override
				public void onRowResult(Row row) {
					if (row != null) {
						Intent intent = new Intent(LauncherActivity.this,
								XiangXiActivity.class);
						// the profile adds the row to the table its text names, here the cached users (epuserlist)
						intent.putExtra("rowStr", "BASE" + Separator.section + "epuserlist" + Separator.section + row.rowStr);
						intent.putExtra("add", true);
						startActivity(intent);
					}
				}
			});
		} else {
			// A cached user opens with the row as stored and add set to false.
			Intent intent = new Intent(this, XiangXiActivity.class);
			intent.putExtra("rowStr", row.rowStr);
			intent.putExtra("add", false);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sent after the default back handling has finished this activity.
		sendBroadcast(new Intent("iHN.chng.com.cn.Action_OpenWel_Activity"));
	}

	/**
	 * Starts an update check only when the "update" preference is true; otherwise the broadcast is
	 * ignored.
	 */
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if ("iHN.chng.com.cn.Action_Update_AppSrv".equals(action)) {
				boolean checkUpdate = MyApplication.mainPref.getBoolean(
						"update", false);
				if (checkUpdate) {
					Util.checkUpdate(LauncherActivity.this);
				}
			}
		}
	}

	private void registerUpdateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iHN.chng.com.cn.Action_Update_AppSrv");
		updateReceiver = new UpdateReceiver();
		registerReceiver(updateReceiver, intentFilter);
	}

	/**
	 * "msgChat_back" scrolls to the messages page. Every other registered action rebuilds the
	 * pager and keeps the current page, and only the message-data action also recounts unread
	 * messages.
	 */
	private class ActionReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Tool.log(tag, "onReceive " + action);
			if (action.equals("msgChat_back")) {
				viewPager.setCurrentItem(1);
			} else {
				// Saved before resetPager, which returns the pager to page 0. On the contacts
				// page, index 2 is restored here, and onPageSelected then moves the highlight back
				// from the first footer icon.
				final int index = viewPager.getCurrentItem();
				resetPager();
				viewPager.setCurrentItem(index, false);
				if (action.equals("iHN.chng.com.cn.Action_Msg_Data")) {
					int count = MsgData.getUnreadCount();
					updateMsgCount(count);
				}
			}
		}
	}

}
