/*
 * Builds the chat input bar as a LinearLayout that inflates its own layout and wires four modes:
 * typing with a send button, an emoji or actions panel below the input, a hold-to-talk button, and
 * a video recording overlay run by MsgVideoHepler. setSessionInfo supplies the chat ids that every
 * send passes to MsgSendHelper, together with the message, recent-list and user tables read in the
 * constructor. Opening a panel hides the keyboard and leaves voice mode, and focusing the input
 * closes the panel. Voice notes are recorded to AMR files with MediaRecorder and sent on release
 * unless cancelled or too short.
 */
package com.example.netvmeet.msg.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.CameraActivity;
import com.example.netvmeet.activity.GroupMemberActivity;
import com.example.netvmeet.activity.ShowImageActivity;
import com.example.netvmeet.activity.ShowVideoActivity2;
import com.example.netvmeet.activity.VpdfActivity;
import com.example.netvmeet.cloudstree.TreeActivity;
import com.example.netvmeet.emoj.EmojiHelper;
import com.example.netvmeet.msg.adapter.MessageAdapter;
import com.example.netvmeet.msg.adapter.MsgBottomAddAdapter;
import com.example.netvmeet.msg.util.MsgData;
import com.example.netvmeet.msg.util.MsgSendHelper;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.MsgRelativeLayout;
import com.fentara.netsocket.data.Tbl;

import java.io.File;

/**
 * The chat input bar: text input with send, emoji panel, hold-to-talk voice, and the "more" grid
 * that starts the pickers (album, video, camera, video recording, document, card). Picker results
 * come back to the activity's onActivityResult under the request codes below.
 */
public class MsgBottomView extends LinearLayout {
	/**
	 * Request codes for startActivityForResult; the activity's result handler has to use the same
	 * values. Permission requests use 1 and 2 instead.
	 */
	private static final int requestImage = 234;
	private static final int requestDir = 1234;
	private static final int requestFiles = 2345;
	private static final int requestMention = 4321;

	/** Members of a group chat (comma-separated macs), offered after "@". */
	public String macs;

	private Activity activity;
	private Tbl messageTable, otherTable, userListTable;
	private MessageAdapter adapter;
	private MsgRelativeLayout listContainer, changeContainer;
	private MsgSendHelper sendHelper = new MsgSendHelper();
	private MsgVideoHepler videoHelper;
	private boolean isGroupChat;
	private String currentMac, sendMac, rowCreateMac, chatName;

	private EditText editText;
	private View sendButton, moreButton, voiceButton, keyboardButton, emoticonsNormal, emoticonsChecked;
	private TextView speakButton;
	private GridView emojiGrid, addGrid;

	private MediaRecorder recorder;
	private File voiceFile;
	private long recordStart;
	private float downY;
	private boolean cancelVoice;

	public MsgBottomView(Activity activity, Tbl messageTable, MessageAdapter adapter, MsgRelativeLayout listContainer,
			LinearLayout bottomContainer) {
		super(activity);
		this.activity = activity;
		this.messageTable = messageTable;
		this.adapter = adapter;
		this.listContainer = listContainer;
		// The recent-list and user tables are fetched once here and passed to every send and to
		// the video helper.
		otherTable = MyApplication.msgSet.getTable(MsgData.recentListTable);
		userListTable = MyApplication.baseSet.getTable("userlist");
		setOrientation(VERTICAL);
		LayoutInflater.from(activity).inflate(R.layout.msg_bottom_view, this, true);
		editText = (EditText) findViewById(R.id.msg_bottom_et_sendmessage);
		sendButton = findViewById(R.id.msg_bottom_send);
		moreButton = findViewById(R.id.msg_bottom_more);
		voiceButton = findViewById(R.id.msg_bottom_voice);
		keyboardButton = findViewById(R.id.msg_bottom_keyboard);
		speakButton = (TextView) findViewById(R.id.msg_bottom_press_speak);
		emoticonsNormal = findViewById(R.id.msg_bottom_emoticons_normal);
		emoticonsChecked = findViewById(R.id.msg_bottom_emoticons_checked);
		changeContainer = (MsgRelativeLayout) findViewById(R.id.msg_bottom_containerChange);
		emojiGrid = (GridView) findViewById(R.id.msg_bottom_emoji_grid);
		addGrid = (GridView) findViewById(R.id.msg_bottom_add_grid);
		videoHelper = new MsgVideoHepler(listContainer, changeContainer, bottomContainer, activity, adapter,
				messageTable, otherTable, userListTable);
		// Runs after every view lookup, since each init step attaches listeners to those views.
		initInput();
		initPanels();
		initVoice();
	}

	/** Who the bar sends to: the chat id, its recipients, the group creator and the chat name. */
	public void setSessionInfo(boolean isGroupChat, String currentMac, String sendMac, String rowCreateMac, String chatName) {
		this.isGroupChat = isGroupChat;
		this.currentMac = currentMac;
		this.sendMac = sendMac;
		this.rowCreateMac = rowCreateMac;
		this.chatName = chatName;
		macs = sendMac;
		// Until this runs, the send paths pass null ids.
		videoHelper.setSendInfo(currentMac, sendMac, rowCreateMac, chatName);
	}

	/** Sets the group members that "@" offers. */
	public void buildMentionNames(String memberMacs) {
		macs = memberMacs;
	}

	private void initInput() {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a single typed '@' in a group chat opens the member picker; pasted text has
				// a count above one and deletions a count of zero, so neither triggers it.
				if (isGroupChat && count == 1 && s.charAt(start) == '@' && macs != null) {
					Intent intent = new Intent(activity, GroupMemberActivity.class);
					intent.putExtra("macs", macs);
					activity.startActivityForResult(intent, requestMention);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, so send and more swap on the trimmed
				// length.
				boolean empty = s.toString().trim().length() == 0;
				sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
				moreButton.setVisibility(empty ? View.VISIBLE : View.GONE);
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Keeps the keyboard and the panel from showing at the same time.
				if (hasFocus)
					hidePanel();
			}
		});
		// The text starts empty and afterTextChanged has not run yet, so the initial state is set
		// by hand.
		sendButton.setVisibility(View.GONE);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (text.trim().length() == 0)
					return;
				sendHelper.sendText(activity, adapter, text, messageTable, sendMac, currentMac, rowCreateMac, chatName,
						otherTable, userListTable);
				// Clearing fires afterTextChanged, which brings the more button back.
				editText.setText("");
			}
		});
	}

	private void initPanels() {
		emojiGrid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, EmojiHelper.EMOJIS));
		emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inserts the emoji at the cursor instead of appending it.
				editText.getText().insert(editText.getSelectionStart(), EmojiHelper.EMOJIS[position]);
			}
		});
		addGrid.setAdapter(new MsgBottomAddAdapter(activity));
		addGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startPicker(position);
			}
		});
		emoticonsNormal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPanel(true);
			}
		});
		emoticonsChecked.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel();
			}
		});
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only when the open panel is the actions grid; with the emoji grid open, a
				// tap switches to the actions grid.
				if (changeContainer.getVisibility() == View.VISIBLE && addGrid.getVisibility() == View.VISIBLE)
					hidePanel();
				else
					showPanel(false);
			}
		});
		// The panel starts closed, with the normal emoticon icon showing.
		hidePanel();
	}

	/** Opens the panel below the input with the emoji grid or the "more" grid. */
	private void showPanel(boolean emoji) {
		// Voice mode is left so the input reappears with the panel; the two emoticon icons show
		// which grid is open.
		hideKeyboard();
		setVoiceMode(false);
		changeContainer.setVisibility(View.VISIBLE);
		emojiGrid.setVisibility(emoji ? View.VISIBLE : View.GONE);
		addGrid.setVisibility(emoji ? View.GONE : View.VISIBLE);
		emoticonsNormal.setVisibility(emoji ? View.GONE : View.VISIBLE);
		emoticonsChecked.setVisibility(emoji ? View.VISIBLE : View.GONE);
	}

	private void hidePanel() {
		// Grid visibility is left as it was; showPanel sets it again on the next open.
		changeContainer.setVisibility(View.GONE);
		emoticonsNormal.setVisibility(View.VISIBLE);
		emoticonsChecked.setVisibility(View.GONE);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** Position order follows MsgBottomAddAdapter: album, video, camera, record video, document, card. */
	private void startPicker(int position) {
		// Cases 1 and 5 use startActivity, so nothing returns to onActivityResult for them; cases
		// 0, 2 and 4 return under requestImage, requestDir and requestFiles.
		hidePanel();
		Intent intent;
		switch (position) {
		case 0:
			intent = new Intent(activity, ShowImageActivity.class);
			intent.putExtra("sendMac", sendMac);
			intent.putExtra("isMsgChat", true);
			activity.startActivityForResult(intent, requestImage);
			break;
		case 1:
			activity.startActivity(new Intent(activity, ShowVideoActivity2.class));
			break;
		case 2:
			intent = new Intent(activity, CameraActivity.class);
			intent.putExtra("flag", 0);
			activity.startActivityForResult(intent, requestDir);
			break;
		case 3:
			// Without both permissions the request is made and nothing opens; the user has to tap
			// again after granting.
			if (!hasPermissions(1, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
				return;
			videoHelper.showVideoLayout();
			// Both containers get their dispatch flag set while the video overlay is shown.
			listContainer.setIsDispatch(true);
			changeContainer.setIsDispatch(true);
			break;
		case 4:
			intent = new Intent(activity, VpdfActivity.class);
			intent.putExtra("checkable", true);
			activity.startActivityForResult(intent, requestFiles);
			break;
		case 5:
			intent = new Intent(activity, TreeActivity.class);
			intent.putExtra("flag", "名片");
			intent.putExtra("checkable", false);
			activity.startActivity(intent);
			break;
		}
	}

	/** True when granted; otherwise asks for them under requestCode (answered in the activity). */
	private boolean hasPermissions(int requestCode, String... permissions) {
		// Before Android 6.0 permissions are granted at install time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				// All listed permissions are requested together as soon as one is found missing.
				activity.requestPermissions(permissions, requestCode);
				return false;
			}
		}
		return true;
	}

	private void setVoiceMode(boolean voice) {
		editText.setVisibility(voice ? View.GONE : View.VISIBLE);
		speakButton.setVisibility(voice ? View.VISIBLE : View.GONE);
		voiceButton.setVisibility(voice ? View.GONE : View.VISIBLE);
		keyboardButton.setVisibility(voice ? View.VISIBLE : View.GONE);
	}

	private void initVoice() {
		setVoiceMode(false);
		voiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel();
				hideKeyboard();
				setVoiceMode(true);
			}
		});
		keyboardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVoiceMode(false);
				editText.requestFocus();
			}
		});
		speakButton.setText("按住 说话");
		speakButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Without the permission the press is consumed and nothing records; the later
					// release finds no recorder and returns.
					if (!hasPermissions(2, Manifest.permission.RECORD_AUDIO))
						return true;
					downY = event.getY();
					cancelVoice = false;
					startRecording();
					speakButton.setText("松开 发送");
					break;
				case MotionEvent.ACTION_MOVE:
					// Sliding up 60 px or more arms cancel, as for video recording.
					cancelVoice = downY - event.getY() >= 60;
					// Measured from the down point on each move, so sliding back below 60 px
					// disarms it: down at y 300 and a move to 230 is 70 px and arms cancel.
					speakButton.setText(cancelVoice ? "松开手指，取消发送" : "松开 发送");
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					speakButton.setText("按住 说话");
					// A system cancel always discards, wherever the finger is.
					stopRecording(cancelVoice || event.getAction() == MotionEvent.ACTION_CANCEL);
					break;
				}
				// Returning true keeps the move and up events coming to this listener.
				return true;
			}
		});
	}

	private void startRecording() {
		// Files are named by the start time in milliseconds, in the voice folder under the user
		// data dir.
		File dir = new File(MyApplication.userDataDir + "voice");
		dir.mkdirs();
		voiceFile = new File(dir, System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			recordStart = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing leaves recorder null, so the matching stopRecording returns without
			// sending.
			releaseRecorder();
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** Stops the recording and sends it, unless cancelled or shorter than a second. */
	private void stopRecording(boolean cancel) {
		if (recorder == null)
			return;
		// Measured before stop, in milliseconds, and passed on as the voice duration.
		int duration = (int) (System.currentTimeMillis() - recordStart);
		boolean ok = true;
		try {
			// stop throws a RuntimeException when no valid audio was captured, and that counts as
			// a failed recording.
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		releaseRecorder();
		// Example: an 800 ms press is deleted with a toast, a 2500 ms press is sent with duration
		// 2500, and a cancelled one is deleted without a toast.
		if (cancel || !ok || duration < 1000 || voiceFile.length() == 0) {
			voiceFile.delete();
			if (!cancel)
				Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		sendHelper.sendVoice(adapter, sendMac, currentMac, rowCreateMac, messageTable, chatName, voiceFile.getName(),
				voiceFile.getAbsolutePath(), duration, otherTable, userListTable);
	}
}
