/*
 * Shows one conversation, one-to-one or group, lists its stored messages and sends text, images,
 * video, cards and PDFs into it. onCreate loads the shared tables, reads the chat key, recipients
 * and title from the launching intent, builds the list and the bottom input view, and registers a
 * receiver whose broadcasts refresh messages, update group members or start sends. Every send goes
 * through MsgSendHelper with the same session fields (sendMac, currentMac, rowCreateMac,
 * chatName), so loadIntent must set them first. onResume and onPause pair up to attach the
 * proximity sensor and publish which chat is on screen.
 */
package com.example.netvmeet.msg;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.VoidCallback;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.ChatGroupSettingActivity;
import com.example.netvmeet.activity.ChatSingleSettingActivity;
import com.example.netvmeet.data.GroupData;
import com.example.netvmeet.msg.adapter.MessageAdapter;
import com.example.netvmeet.msg.bean.MessageTest;
import com.example.netvmeet.msg.util.CameraManagerMsg;
import com.example.netvmeet.msg.util.MsgClickListener;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.msg.util.MsgSendHelper;
import com.example.netvmeet.msg.util.MsgSensorListenr;
import com.example.netvmeet.msg.view.MsgBottomView;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.task.FileCopyRunnerble;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.SystemHepler;
import com.example.netvmeet.util.TaskExecutor;
import com.example.netvmeet.views.MsgRelativeLayout;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 */
public class MsgMain extends BaseActivity {
	private ListView listView;
	private EditText inputEdit;
	private MsgBottomView bottomView;
	private MessageAdapter adapter;
	/**
	 * Key of the open conversation, used to select its rows from messageTable; a key beginning
	 * with "F" is handled as a one-to-one chat, anything else as a group.
	 */
	private String currentMac;
	private String chatName;
	/**
	 * Recipients of outgoing messages; falls back to currentMac when the intent carries none, and
	 * for groups holds the member list whose item count is shown in the title.
	 */
	private String sendMac;
	private String rowCreateMac;//这条消息的消息创建
	private MessageReceiver receiver;
	private Tbl messageTable;
	private Tbl groupListTable;
	private Tbl groupsTable;
	private Tbl userListTable;
	private RelativeLayout videoRecordContainer;
	private MsgRelativeLayout listContainer;
	private MsgRelativeLayout changeContainer;
	private ImageView emoticonsNormal;
	private ImageView emoticonsChecked;
    /**
     * Static, so the last picked image path is shared by every instance of this screen.
     */
    public static String imagePath;
    private MsgSendHelper sendHelper;
    private IntentFilter intentFilter;
    private Tbl otherTable;
	/**
	 * Request codes for the image, folder and file pickers, matched again in onActivityResult.
	 */
	private final int requestImage = 234;
	private final int requestDir = 1234;
	private final int requestFiles = 2345;
	private final String tag = "MsgMain";
    private boolean isGroupChat = false;
    private Row groupRow;
    private SensorManager sensorManager;
    private Sensor sensor;
    private AudioManager audioManager;
    private MsgSensorListenr sensorListener;
    /**
     * Copy of sendMac taken in onPause, used by onResume to restore sendMac if it became empty
     * meanwhile.
     */
    private String lastSendMac;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Toast.makeText(this, "请在设置-应用-iHN应用权限中授予相机、麦克风权限", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Toast.makeText(this, "请在设置-应用-iHN应用权限中授予麦克风权限", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Receives code 345 from the video copy callback, which may fire on a worker thread, and runs
	 * the send on the thread this handler was created on, where the adapter can be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 345) {
				String pathNew = msg.getData().getString("pathNew");
				// The file name sent is the last path segment, e.g. /x/y/clip.mp4 gives clip.mp4.
				String name = new File(pathNew).getName();
				sendHelper.sendSight(adapter, sendMac, currentMac, rowCreateMac, messageTable, chatName, name, pathNew, otherTable, userListTable);

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_main);
		MsgData.lastTime = null;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the posted notification with id 0 once the chat is opened.
		manager.cancel(0);
		receiver = new MessageReceiver();
		// Order matters: loadIntent's group branch looks up the group row in tables loaded here,
		// initViews needs currentMac from loadIntent for the adapter, and initTables also creates
		// intentFilter filled below.
		initTables();
		loadIntent(getIntent());
		initViews();
		initSensors();
		// Needs sensor and audioManager, so it must come after initSensors.
		sensorListener = new MsgSensorListenr(sensor, audioManager);
		intentFilter.addAction("iHN.chng.com.cn.Action_Msg_Data");
		intentFilter.addAction("ViewPagerAcivity_finish_ShowImageActivtiy");
		intentFilter.addAction("Card_rowStr");
		intentFilter.addAction("iHN.chng.com.cn.socket_sendfileSuccess");
		intentFilter.addAction("LongClickRefresh");
		intentFilter.addAction("updategroup_refresh");
		intentFilter.addAction("remove_group");
		intentFilter.addAction("iHN.chng.com.cn.Action_Msg_Send_Video");
		intentFilter.addAction("iHN.chng.com.cn.Action_Del_Group");
		intentFilter.addAction("iHN.chng.com.cn.Action_Add_Group");
		intentFilter.addAction("iHN.chng.com.cn.Action_newname_Group");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}



	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses this screen for another chat: rereads the extras, pushes the new session to the
		// input view and reloads rows for the new key; the receiver stays registered from
		// onCreate.
		super.onNewIntent(intent);
		if (intent == null)
			return;
		loadIntent(intent);
		refreshBottomView();
		adapter.setMessages(MsgData.findRowsByKey(currentMac, messageTable));
	}

	/**
	 * Dispatches on the action string; every branch reads or replaces the session fields the send
	 * calls depend on.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("iHN.chng.com.cn.Action_Msg_Data")) {
                // Reloads all rows for the current key rather than appending the new one.
                adapter.setMessages(MsgData.findRowsByKey(currentMac, messageTable));
                // For a group the broadcast may carry a new member list; the title then shows the
                // name and member count, e.g. "a,b,c" with name Team gives Team(3), and the @ list
                // is rebuilt.
                if (!currentMac.startsWith("F")) {//群组聊天
                    sendMac = intent.getStringExtra("membermacs");
                    chatName = intent.getStringExtra("name");
                    if (null != sendMac) {
                        t_back_text.setText(chatName + "(" + sendMac.split(",").length + ")");
                        bottomView.buildMentionNames(sendMac);
                        refreshBottomView();
                    }
                }
            } else if (action.equals("ViewPagerAcivity_finish_ShowImageActivtiy")) {
                String dirName = intent.getStringExtra("dirName");
                int dirCount = intent.getIntExtra("dirCount", -1);
                // Only the first of the comma-separated paths is kept.
                imagePath = intent.getStringExtra("imgpath").split(",")[0];
                // dirCount defaults to -1 when the extra is missing and is passed on as text.
                sendHelper.sendImage(adapter, sendMac, currentMac, rowCreateMac, messageTable, chatName, dirName, dirCount + "", otherTable, userListTable);
            } else if (action.equals("iHN.chng.com.cn.Action_Msg_Send_Video")) {
                final String pathOld = intent.getStringExtra("pathOld");
                final String path = intent.getStringExtra("path");
                // The copy runs on TaskExecutor; when done, the target path goes back through the
                // handler with code 345.
                FileCopyRunnerble task = new FileCopyRunnerble(pathOld, path);
                task.setListener(new VoidCallback() {

                    @Override
                    public void onDone() {
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("pathNew", path);
                        msg.setData(bundle);
                        msg.what = 345;
                        handler.sendMessage(msg);
                    }
                });
                TaskExecutor.execute(task);

            } else if (action.equals("iHN.chng.com.cn.socket_sendfileSuccess") || action.equals("LongClickRefresh")) {
                adapter.setMessages(MsgData.findRowsByKey(currentMac, messageTable));
            } else if (action.equals("Card_rowStr")) {
                String rowStr = intent.getStringExtra("rowStr");
                // An empty card string sends nothing; otherwise the helper asks for confirmation,
                // using this activity as the dialog context.
                if (!rowStr.equals("")) {
                    sendHelper.sendCardWithConfirm(MsgMain.this, rowStr, adapter, sendMac, currentMac, rowCreateMac, messageTable, chatName, otherTable, userListTable);
                }
            } else if (action.equals("updategroup_refresh")) {
                if (!currentMac.startsWith("F")) {
                    // Rereads the group from the tables; here members are split on Separator.item,
                    // not on a comma.
                    groupRow = GroupData.findGroupRow(currentMac, groupListTable, groupsTable);
                    sendMac = groupRow.getValue("members");
                    chatName = groupRow.getValue("name");
                    t_back_text.setText(chatName + "(" + sendMac.split(Separator.item).length + ")");
                    bottomView.buildMentionNames(sendMac); //更新@列表
                    refreshBottomView();
                }
            } else if (action.equals("remove_group")) {
                // The group has been removed, so the chat closes.
                finish();
            } else if (action.equals("iHN.chng.com.cn.Action_Del_Group")) {
                String res = intent.getStringExtra("content");
                Row row = new Row(res);
                if (row == null)
                    return;
                // Membership events for other groups are ignored.
                String groupMac = row.getValue("groupMac");
                if (!groupMac.equals(currentMac))
                    return;
                // recs is the new member list; it is also written straight into bottomView.macs so
                // mentions use it, then other screens are told through Action_UserState to
                // refresh.
                sendMac = row.getValue("recs");
                bottomView.macs = sendMac;
                groupRow = GroupData.findGroupRow(currentMac, groupListTable, groupsTable);
                t_back_text.setText(groupRow.getValue("name") + "(" + sendMac.split(",").length + ")");
                Intent itState = new Intent("iHN.chng.com.cn.Action_UserState");
                sendBroadcast(itState);
            } else if (action.equals("iHN.chng.com.cn.Action_Add_Group")) {
                String res = intent.getStringExtra("content");
                Row row = new Row(res);
                if (row == null)
                    return;
                // Same handling as the member removal branch above.
                String groupMac = row.getValue("groupMac");
                if (!groupMac.equals(currentMac))
                    return;
                sendMac = row.getValue("recs");
                bottomView.macs = sendMac;
                groupRow = GroupData.findGroupRow(currentMac, groupListTable, groupsTable);
                t_back_text.setText(groupRow.getValue("name") + "(" + sendMac.split(",").length + ")");
                Intent itState = new Intent("iHN.chng.com.cn.Action_UserState");
                sendBroadcast(itState);
            } else if (action.equals("iHN.chng.com.cn.Action_newname_Group")) {
                String res = intent.getStringExtra("content");
                Row row = new Row(res);
                if (row == null)
                    return;
                String groupMac = row.getValue("groupMac");
                if (!groupMac.equals(currentMac))
                    return;
                // A rename changes only the title and the input view's session; the member list is
                // kept.
                groupRow = GroupData.findGroupRow(currentMac, groupListTable, groupsTable);
                t_back_text.setText(groupRow.getValue("name") + "(" + sendMac.split(Separator.item).length + ")");
                Intent itState = new Intent("iHN.chng.com.cn.Action_UserState");
                sendBroadcast(itState);
                refreshBottomView();
            }
		}
	}

	private void initSensors() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Passed to MsgSensorListenr with audioManager; getDefaultSensor returns null on devices
		// without a proximity sensor.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	private void initTables() {
		// Each table is read from storage only when it has no rows in memory, so later openings
		// reuse the rows already cached in MyApplication.
		messageTable = MyApplication.msgSet.getTable(MsgData.msgListTable);
		if (messageTable.rows.size() == 0)
			messageTable.load();
		otherTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		if (otherTable.rows.size() == 0)
			otherTable.load();
		groupListTable = MyApplication.baseSet.getTable("grouplist");
		if (groupListTable.rows.size() == 0)
			groupListTable.load();
		groupsTable = MyApplication.groupSet.getTable("groups");
		if (groupsTable.rows.size() == 0)
			groupsTable.load();
		userListTable = MyApplication.baseSet.getTable("userlist");
		if (userListTable.rows.size() == 0)
			userListTable.load();
		intentFilter = new IntentFilter();

	}

	/**
	 * currentMac must be present in the intent, since startsWith is called on it below; note the
	 * extra key is spelled rowCreatMac.
	 */
	private void loadIntent(Intent intent) {
		if (intent == null)
			return;
		currentMac = intent.getStringExtra("currmac");
		chatName = intent.getStringExtra("name");
		sendMac = intent.getStringExtra("sendMac");
        rowCreateMac = intent.getStringExtra("rowCreatMac");
        // With no explicit recipients the chat key itself is the recipient, which covers
        // one-to-one chats.
        if (null == sendMac || TextUtils.isEmpty(sendMac)) {
            sendMac = currentMac;
        }
        if (currentMac.startsWith("F")) {
            isGroupChat = false;
            t_back_text.setText(chatName);
        } else {
            isGroupChat = true;
            // The title count comes from a comma split of sendMac, e.g. "x,y" shows (2).
            groupRow = GroupData.findGroupRow(currentMac, groupListTable, groupsTable);
            t_back_text.setText(chatName + "(" + sendMac.split(",").length + ")");
            Intent itState = new Intent("iHN.chng.com.cn.Action_UserState");
            sendBroadcast(itState);
        }
    }

	/**
	 * Wraps each stored row of this chat in a MessageTest, keeping the order findRowsByKey
	 * returns.
	 */
	private List<MessageTest> loadMessages() {
		ArrayList<Row> rows = MsgData.findRowsByKey(currentMac, messageTable);
		List<MessageTest> list = new ArrayList<MessageTest>();
		for (Row row : rows) {
			list.add(new MessageTest(row));
		}
		return list;
	}

	/**
	 * Must be called after any change to the session fields so the input view sends to the current
	 * target.
	 */
	private void refreshBottomView() {
		bottomView.setSessionInfo(isGroupChat, currentMac, sendMac, rowCreateMac, chatName);
    }

    private void initViews() {
        t_head.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.msg_main_list);
        // With always-scroll transcript mode the list jumps to the newest message whenever the
        // data changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter(MsgMain.this, loadMessages(), 12, currentMac);
        listView.setAdapter(adapter);
        listContainer = (MsgRelativeLayout) findViewById(R.id.msg_list_contener);
        LinearLayout contener = (LinearLayout) findViewById(R.id.msg_main_contener);
        LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.msg_main_layout_vioce);
        // The input view shares messageTable and adapter with this screen, so its sends show up in
        // the same list.
        bottomView = new MsgBottomView(this, messageTable, adapter, listContainer, bottomContainer);
        refreshBottomView();
        contener.addView(bottomView);
        changeContainer = (MsgRelativeLayout) findViewById(R.id.msg_bottom_containerChange);
        emoticonsNormal = (ImageView) findViewById(R.id.msg_bottom_emoticons_normal);
        emoticonsChecked = (ImageView) findViewById(R.id.msg_bottom_emoticons_checked);
        videoRecordContainer = (RelativeLayout) findViewById(R.id.video_record_container);
        sendHelper = new MsgSendHelper();
        inputEdit = (EditText) findViewById(R.id.msg_bottom_et_sendmessage);
        listView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
        // A touch on the list closes the first open panel in order: video recorder, then emoticon
        // panel, then the keyboard.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (videoRecordContainer.getVisibility() == View.VISIBLE) {
                        videoRecordContainer.setVisibility(View.GONE);
                        // Both containers stop dispatching touches once the recorder is closed.
                        listContainer.setIsDispatch(false);
                        changeContainer.setIsDispatch(false);
                    } else if (changeContainer.getVisibility() == View.VISIBLE) {
                        changeContainer.setVisibility(View.GONE);
                        emoticonsNormal.setVisibility(View.VISIBLE);
                        emoticonsChecked.setVisibility(View.GONE);
                    } else {
                        inputEdit.clearFocus();
                        SystemHepler.hideKeyboard(MsgMain.this);
                    }
                }
                // Returning false lets the list still scroll and deliver item clicks.
                return false;
            }

        });
    }

    @Override
    protected void onResume() {
		super.onResume();
        // Marks this chat as read in the recent list before the badge count is refreshed below.
        MsgData.markRead(currentMac, otherTable);
        if ((null == sendMac || TextUtils.isEmpty(sendMac)) && null != lastSendMac && !TextUtils.isEmpty(lastSendMac)) {
            sendMac = lastSendMac;
        }
		// Registered here and removed in onPause, so the sensor is only listened to while the
		// screen is visible.
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		// Publishes the open chat key while visible; onPause overwrites it with this class name.
		MyApplication.strReceiveMac = currentMac;
        // Keys beginning with "FF" get the single-chat header icon, all others the group icon.
        if (!currentMac.startsWith("FF")) {
            t_head.setBackgroundResource(R.drawable.skin_header_icon_group_online);
        } else {
            t_head.setBackgroundResource(R.drawable.skin_header_icon_single_online);
        }
        BadgeUtil.updateBadge(this);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes panels in the same priority as a list touch and consumes the key; with
		// nothing open it broadcasts msgChat_back and falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && videoRecordContainer.getVisibility() == View.VISIBLE) {
			hideLayout(videoRecordContainer);
			listContainer.setIsDispatch(false);
			changeContainer.setIsDispatch(false);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && changeContainer.getVisibility() == View.VISIBLE) {
			changeContainer.setVisibility(View.GONE);
			emoticonsNormal.setVisibility(View.VISIBLE);
			emoticonsChecked.setVisibility(View.GONE);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadcast(new Intent("msgChat_back"));
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Besides hiding the recorder it stops the preview and releases the camera held by
	 * CameraManagerMsg.
	 */
	public void hideLayout(RelativeLayout videoRecordContainer) {
		videoRecordContainer.setVisibility(View.GONE);
		CameraManagerMsg.stopPreview();
		CameraManagerMsg.lockAndRelease();
	}

    @Override
    protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(sensorListener);
		MyApplication.strReceiveMac = getLocalClassName();
		// The voice player is static and shared, so playback is stopped here or it would keep
		// playing after leaving.
		if (MsgClickListener.mediaPlayer != null && MsgClickListener.mediaPlayer.isPlaying()) {
			MsgClickListener.mediaPlayer.stop();
		}
		if (MsgClickListener.currentVoiceView != null) {
			// The speaking animation is taken from the left compound drawable, index 0, of the
			// voice view being played.
			AnimationDrawable ad = (AnimationDrawable) MsgClickListener.currentVoiceView.getCompoundDrawables()[0];
			if (ad != null) {
				ad.stop();
            }
        }
        // Saved so onResume can restore it.
        lastSendMac = sendMac;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the chat and tells listeners through msgChat_back, as the hardware back key does.
		case R.id.t_back:
			finish();
			sendBroadcast(new Intent("msgChat_back"));
			break;
		case R.id.t_head: // 点击头像
			// Opens single or group settings depending on the key's first letter, passing the key
			// and the title.
			if (currentMac.startsWith("F")) {
                Intent intent = new Intent(MsgMain.this, ChatSingleSettingActivity.class);
                intent.putExtra("currmac", currentMac);
                intent.putExtra("name", chatName);
                startActivity(intent);
            } else {
                Intent itChat = new Intent(MsgMain.this, ChatGroupSettingActivity.class);
                itChat.putExtra("currmac", currentMac);
                itChat.putExtra("name", chatName);
                startActivity(itChat);
            }
            break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result is ignored even with RESULT_OK.
        if (data == null)
            return;
        if (requestCode == requestImage && resultCode == RESULT_OK) {
            String dirName = data.getStringExtra("dirName");
            int dirCount = data.getIntExtra("dirCount", -1);
            // Only the first selected path is kept and sent along with the folder name and count.
            imagePath = data.getStringExtra("imgpath").split(",")[0];
            sendHelper.sendImageWithFirstPath(adapter, sendMac, currentMac, rowCreateMac, messageTable, chatName, dirName, dirCount + "", imagePath, otherTable, userListTable);
        } else if (requestCode == requestDir && resultCode == RESULT_OK) {
            String dirName = data.getStringExtra("dirName");
            File tempFile = (File) data.getSerializableExtra("file");
            // The image count is the number of entries in the returned folder.
            int length = tempFile.list().length;
            sendHelper.sendImageWithIndex(adapter, sendMac, currentMac, rowCreateMac, messageTable, chatName, dirName, length, otherTable, userListTable);
        } else if (requestCode == requestFiles && resultCode == RESULT_OK) {
            String vpdfNames = data.getStringExtra("vpdfNames");
            if (!TextUtils.isEmpty(vpdfNames)) {
                // Each Separator.row chunk is one file record parsed as a Row with fileName,
                // srvPath and fileSize; one PDF message is sent per record.
                String[] files = vpdfNames.split(Separator.row);
                for (String file : files) {
                    Row row = new Row(file);
                    sendHelper.sendPdf(adapter, sendMac, currentMac, rowCreateMac, messageTable, chatName, row.getValue("fileName"), row.getValue("srvPath"), row.getValue("fileSize"), otherTable, userListTable);
                }

            }
        } else if (requestCode == 4321 && resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			// The returned name is appended with a trailing space and the cursor moved to the end,
			// e.g. Li becomes "Li " at the end of the current text.
			String nameA = name + " ";
			inputEdit.append(nameA);
			int len = inputEdit.getText().toString().length();
			inputEdit.setSelection(len);
		}
	}

}
