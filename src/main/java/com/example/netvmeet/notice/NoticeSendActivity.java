/*
 * Composes a notice and sends it. The user enters a topic and description, then picks recipients,
 * document attachments and images through other screens that each return a result. Picked images
 * come back three ways (a returned path list, a folder of camera shots, or a broadcast), and all
 * of them land in the shared imagePaths list that the horizontal picture adapter shows. On send,
 * fillRow copies the inputs into one Row keyed by the id made in onCreate. Attachments, the notice
 * and any images then go out through NoticeSendUtil, the row is saved to the local notice table
 * and the screen closes.
 */
package com.example.netvmeet.notice;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.imagecheckdemo.Bimp;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.CameraActivity;
import com.example.netvmeet.activity.SelectUserChatActivity;
import com.example.netvmeet.activity.ShowImageActivity;
import com.example.netvmeet.activity.VpdfActivity;
import com.example.netvmeet.notice.adapter.NoticeRecylerAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.NoticeSendUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.io.File;
import java.util.ArrayList;

public class NoticeSendActivity extends BaseActivity  {
	private EditText topicEdit, descEdit;
	private RelativeLayout memberContainer, attachmentContainer;
	private TextView memberText, attachmentText;
	private Button sendButton;
	private ImageView addPicButton;
	private RecyclerView picRecycler;
	private NoticeRecylerAdapter picAdapter;
	/**
	 * The picture adapter is built on this same list, so adding a path here and then calling
	 * notifyDataSetChanged updates the screen.
	 */
	ArrayList<String> imagePaths;
	/**
	 * Request codes for gallery picking, camera shots and attachment picking; the member picker
	 * uses the literal 12345 instead.
	 */
	private final int requestShowImage = 234, requestDirImages = 1234,
			requestAttachment = 2345;
	/**
	 * dirName holds the camera's returned folder until send overwrites it; attachmentNames is the
	 * picker's separator-joined list of names, empty when none are chosen.
	 */
	private String dirName = "", attachmentNames = "";

	private AlertDialog popupDialog;
	private Row noticeRow;
	private Tbl noticeTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_send);
		noticeTable = MyApplication.bizSet.getTable("notice");
		// 通知表为空时先初始化
		if (noticeTable.rows.size() == 0)
			noticeTable.load();
		imagePaths = new ArrayList<String>();
		noticeRow = new Row();
		// The creation time in milliseconds becomes the notice id, so each opening of this screen
		// starts a new notice; for example, id 123 gives image folder attach/123/img and document
		// folder attach/123/doc.
		noticeRow.setValue("rowid1", System.currentTimeMillis() + "");
		// The receiver is created here but is only registered in onResume.
		imageReceiver = new ImagePathReceiver();
		initViews();
	}

	private void initViews() {
		t_back_text.setText("发起通知");
		topicEdit = (EditText) findViewById(R.id.notice_send_topic_edit);
		descEdit = (EditText) findViewById(R.id.notice_send_edit_desc);
		memberContainer = (RelativeLayout) findViewById(R.id.notice_send_canyuren_container);
		memberText = (TextView) findViewById(R.id.notice_send_tv_canyuren_detail);
		attachmentContainer = (RelativeLayout) findViewById(R.id.notice_send_fujian_contaner);
		attachmentText = (TextView) findViewById(R.id.notice_send_tv_fuJian_detail);
		sendButton = (Button) findViewById(R.id.notice_send_btn);
		addPicButton = (ImageView) findViewById(R.id.notice_send_pic_add);

		addPicButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		attachmentContainer.setOnClickListener(this);
		memberContainer.setOnClickListener(this);
		picRecycler = (RecyclerView) findViewById(R.id.notice_send_recycle_pic);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		picRecycler.setLayoutManager(linearLayoutManager);
		picAdapter = new NoticeRecylerAdapter(this, imagePaths);
		picRecycler.setAdapter(picAdapter);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.poupwindow_cancel:
			popupDialog.dismiss();
			break;
		case R.id.notice_send_pic_add:
			showPicPopup();
			break;
		case R.id.notice_send_fujian_contaner:
			Intent vpdfIntent = new Intent(this, VpdfActivity.class);
			vpdfIntent.putExtra("checkable", true);
			// The current selection goes back to the picker so it can show what is already
			// checked.
			vpdfIntent.putExtra("selectName", attachmentNames);
			startActivityForResult(vpdfIntent, requestAttachment);
			break;
		case R.id.notice_send_canyuren_container:
			Intent memberIntent = new Intent(this, SelectUserChatActivity.class);
			// Passes the mac list returned last time so the member picker can start from it; its
			// result comes back under code 12345.
			memberIntent.putExtra("macs", selectedMacs);
			startActivityForResult(memberIntent, 12345);
			break;
		case R.id.notice_send_btn:
			// fillRow must run first because it sets picCount, which the image branch below reads,
			// and it fills the row that every send uses.
			fillRow();
			if (!TextUtils.isEmpty(attachmentNames)) {
				// 附件
				String[] fullNames = attachmentNames.split(Separator.item);
				StringBuilder sb = new StringBuilder();
				// Each attachment name gives one entry; for name a.pdf and id 123 it appends
				// doc/a.pdf, the field separator, attach/123/doc, then the row separator.
				for (int i = 0; i < fullNames.length; i++) {
					String absPath = "doc" + "/" + fullNames[i];
					String relPath = "attach" + "/" + noticeRow.getValue("rowid1")
							+ "/doc";
					sb.append(absPath + Separator.field + relPath + Separator.row);
				}
				NoticeSendUtil.sendFileMessage(sb.toString());
			}
			// 发送普通通知
			NoticeSendUtil.sendNotice(noticeRow, "00-00-00-00-00-00",
					InfoType.updateById);
			// 发送数据通知
			if (picCount == 0) {
				// With no pictures the notice goes out again as a data object; with pictures the
				// image sender gets the row instead, together with the recipient macs and the
				// adapter's paths.
				NoticeSendUtil.sendNotice(noticeRow, null, InfoType.DataObj);
			} else {
				// This overwrites any camera folder name still held in dirName with the notice's
				// own image folder.
				dirName = "attach" + "/" + noticeRow.getValue("rowid1") + "/img";
				String absDir = MyApplication.userDataDir + "/" + dirName;
				NoticeSendUtil.sendNoticeImages("attach" + "/"
						+ noticeRow.getValue("rowid1") + "/img", dirName, picCount,
						picAdapter.getItems(), recipientMacs, noticeRow);
			}
			// 写入自己的通知表中
			NoticeSendUtil.saveRow(noticeTable, noticeRow);

			//返回通知列表
			setResult(RESULT_OK,new Intent ());
			// The empty result intent with RESULT_OK tells the calling list that a notice was
			// sent.
			finish();

			break;
		}

	}

	private int picCount = 0;
	private String recipientMacs = "", selectedMacs = "", memberNames = "";
	private String memberList = "";

	/**
	 * 添加图片来源popupWindow
	 */
	private void showPicPopup() {
		// The dialog is kept in a field because its cancel text is routed through onClick, which
		// dismisses it there.
		popupDialog = new AlertDialog.Builder(this).create();
		popupDialog.getWindow().setGravity(Gravity.BOTTOM);
		popupDialog.show();
		popupDialog.setCanceledOnTouchOutside(true);

		View view = LayoutInflater.from(this).inflate(
				R.layout.tree_poupwindow_layout, null);
		ListView listView = (ListView) view.findViewById(R.id.poupwindow_lv);
		String[] items = { "拍照", "从手机相册中选择" };
		// Camera shots go under the notice's own image folder, and loadDirImages later reads them
		// back from it.
		final String dir = "attach" + "/" + noticeRow.getValue("rowid1") + "/img";
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.tree_poupwindow_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					popupDialog.dismiss();
					Intent cameraIntent = new Intent(NoticeSendActivity.this,
							CameraActivity.class);
					try {
						cameraIntent.putExtra("flag", -1);
						cameraIntent.putExtra("noticepath", dir);
						startActivityForResult(cameraIntent, requestDirImages);

					} catch (Exception e) {

					}
					break;
				case 1:
					popupDialog.dismiss();
					Intent intent = new Intent(NoticeSendActivity.this,
							ShowImageActivity.class);
					intent.putExtra("flag", -1);
					startActivityForResult(intent, requestShowImage);
					break;

				default:
					break;
				}

			}
		});
		TextView cancelText = (TextView) view
				.findViewById(R.id.poupwindow_cancel);

		cancelText.setOnClickListener(this);
		popupDialog.getWindow().setContentView(view);
	}

	/**
	 * 通知行的内容填充
	 */
	private void fillRow() {

		// One formatted time fills the creation time, the list-order time and the sender's member
		// entry, so all three values agree.
		String createTime = DateTool.formatTime(System.currentTimeMillis());
		noticeRow.setValue("rowCreatMac", MyApplication.macAddress);
		noticeRow.setValue("rowCreatTime", createTime);
		noticeRow.setValue("dateTime", createTime); // the lists order by it
		noticeRow.setValue("finishTime", "2099-12-31 23:59:59"); // lists show unfinished ones: no end is chosen here
		noticeRow.setValue("topic", topicEdit.getText().toString());
		noticeRow.setValue("desc", descEdit.getText().toString());
		// If no members were picked, only the sender receives the notice: members becomes mac_time
		// plus the item separator, and recs becomes the mac followed by a comma.
		if (TextUtils.isEmpty(memberList)) {// 接收者不选，默认只是本人
			memberList = MyApplication.macAddress + "_" + createTime + Separator.item;
			recipientMacs = MyApplication.macAddress + ",";
		}
		noticeRow.setValue("members", memberList);
		noticeRow.setValue("recs", recipientMacs);
		// picCount and pics change only when at least one image is chosen, so a notice without
		// images keeps picCount at 0 and has no pics value.
		if (picAdapter.getItems() != null && picAdapter.getItems().size() > 0) {
			picCount = picAdapter.getItems().size();
			noticeRow.setValue("pics", picCount + "");
		}
		if (!TextUtils.isEmpty(attachmentNames)) {
			noticeRow.setValue("attachment", attachmentNames);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that closes without an intent returns here, and every selection stays as it
		// was.
		if (null == data)
			return;

		// The member picker reports success with result code 1 rather than RESULT_OK; its macs and
		// names are comma-terminated lists.
		if (requestCode == 12345 && resultCode == 1) {
			selectedMacs = data.getStringExtra("macs");
			// The sender is added when missing: for picked macs A,B, and own mac C, the recipients
			// become A,B,C, and the sender's name is appended to the names in the same way.
			if (!data.getStringExtra("macs").contains(MyApplication.macAddress)) {
				recipientMacs = data.getStringExtra("macs")
						+ MyApplication.macAddress + ",";
				memberNames = data.getStringExtra("names")
						+ MyApplication.userName + ",";
			} else {
				recipientMacs = data.getStringExtra("macs");
				memberNames = data.getStringExtra("names");
			}
			if (!TextUtils.isEmpty(recipientMacs)) {
				// Drops the trailing comma and joins the names with the Chinese enumeration mark.
				memberText.setText(memberNames.substring(0,
						memberNames.length() - 1).replace(",", "、"));
				// memberList is recipientMacs with the sender's mac tagged by an underscore and
				// the current time, and with each comma turned into the item separator; this is
				// the same form fillRow builds when the sender is the only recipient.
				memberList = recipientMacs.replace(MyApplication.macAddress,
						MyApplication.macAddress + "_"
								+ DateTool.formatTime(System.currentTimeMillis()))
						.replace(",", Separator.item);
			}

		}
		// Member results use code 12345, which no case here matches, so they fall through to
		// default.
		switch (requestCode) {
		case requestShowImage:

			String pathsAddFromDir = data.getStringExtra("imgpath");
			addImagePaths(pathsAddFromDir);
			break;
		case requestDirImages:
			dirName = data.getStringExtra("dirName");
			if (!TextUtils.isEmpty(dirName)) {
				// The camera screen returns a folder relative to the user data directory; an empty
				// name adds nothing.
				loadDirImages(MyApplication.userDataDir + "/" + dirName);
			} else {
				return;
			}
			break;
		case requestAttachment:

			attachmentNames = data.getStringExtra("vpdfNames");
			if (TextUtils.isEmpty(attachmentNames)) {
				attachmentText.setText("");
			} else {
				attachmentText.setText(attachmentNames.replace(Separator.item, "、")
						.substring(0, attachmentNames.length() - 1));
			}
			break;
		default:
			break;

		}

	}

	/**
	 * 添加将要发送的图片路径
	 */
	private void addImagePaths(String pathsAddFromDir) {
		// Empty input adds nothing; otherwise the paths are comma-separated, and a path already
		// listed is skipped so repeated picks never duplicate a picture.
		if (TextUtils.isEmpty(pathsAddFromDir)) {
			return;
		}
		for (String pathString : pathsAddFromDir.split(",")) {
			if (!imagePaths.contains(pathString))
				imagePaths.add(pathString);
		}
		picAdapter.notifyDataSetChanged();
	}

	private ImagePathReceiver imageReceiver;
	private IntentFilter intentFilter;

	/**
	 * Takes the comma-separated paths in the imgpath extra of a broadcast with the matching action
	 * and adds them the same way as a gallery result.
	 */
	private class ImagePathReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"ViewPagerAcivity_finish_ShowImageActivtiy")) {
				String paths = intent.getStringExtra("imgpath");
				addImagePaths(paths);
			}
		}

	}

	private String picDir;

	/**
	 * 读取dir下的图片到界面
	 */
	private void loadDirImages(String dir) {
		// A missing or empty directory changes nothing. Like addImagePaths, this method skips
		// duplicates.
		File imgDir = new File(dir);
		File[] pictures = imgDir.listFiles();
		if (pictures == null || pictures.length == 0)
			return;
		picDir = imgDir.getAbsolutePath();
		for (File eachPf : pictures) {
			if (!imagePaths.contains(eachPf.getAbsolutePath()))
				imagePaths.add(eachPf.getAbsolutePath());
		}
		picAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check means registration happens only on the first resume, even though onResume
		// runs every time the screen comes back to the front.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("ViewPagerAcivity_finish_ShowImageActivtiy");
			// From Android 13 on, the receiver is registered as not exported, so only broadcasts
			// from this app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(imageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(imageReceiver, intentFilter);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除临时缓存
		Bimp.mHashMap.clear();
		if(imageReceiver!=null){
			unregisterReceiver(imageReceiver);
		}
	}
}
