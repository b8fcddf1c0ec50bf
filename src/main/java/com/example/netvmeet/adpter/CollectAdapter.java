/*
 * Lists saved messages with the newest first by reading the rows list backwards. Each row is drawn
 * in one of five layouts, chosen by its "infoType": image, short video, voice, document, or plain
 * text for anything else. A tap opens the item through MsgClickListener or CollectItemActivity. A
 * long press offers forward or delete: forward hands the row to SelectUserChatActivity through
 * Shared.currentRow, and delete removes the row, saves the table and puts a new adapter on the
 * ListView. All four type layouts are hidden before each bind so a recycled view shows only its
 * row's layout.
 */
package com.example.netvmeet.adpter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.CollectItemActivity;
import com.example.netvmeet.activity.SelectUserChatActivity;
import com.example.netvmeet.emoj.EmojiHelper;
import com.example.netvmeet.msg.util.MsgClickListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.io.File;
import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;
	/**
	 * Replaced with the new adapter built after a delete; the constructor value is whatever the
	 * caller passes, and the delete path passes null.
	 */
	private CollectAdapter adapter;
	private Tbl table;
	private ListView listView;
	private String[] menuItems;
	/**
	 * Overwritten on every bind and only shown by the text layout of that same bind.
	 */
	private SpannableString contentText;
	/**
	 * Unit text appended to a voice message's duration.
	 */
	private String unitSuffix;

	public CollectAdapter(ArrayList<Row> rows, Context context,
			CollectAdapter adapter, ListView listView, Tbl table) {
		this.context = context;
		this.rows = rows;
		this.adapter = adapter;
		this.listView = listView;
		this.table = table;
		menuItems = new String[] { context.getString(R.string.transpond),
				context.getString(R.string.delete) };
		unitSuffix = context.getString(R.string.search_unit_second);
	}

	@Override
	public int getCount() {

		// rows must be non-null; there is no empty-list guard.
		return rows.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions are reversed: with 5 rows, position 0 reads index 4 and position 4 reads index
		// 0, so the last stored row appears at the top. getItemId returns that reversed underlying
		// index.
		return rows.get(getCount() - position - 1);
	}

	@Override
	public long getItemId(int position) {

		return getCount() - position - 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectItemHolder holder = null;
		if (convertView == null) {
			holder = new CollectItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_collect_item, null);
			holder.usernameView = (TextView) convertView
					.findViewById(R.id.collect_username);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.collect_time);

			holder.spkLayout = convertView
					.findViewById(R.id.collect_spk_layout);
			holder.contentLayout = convertView
					.findViewById(R.id.collect_content_layout);
			holder.imgLayout = convertView.findViewById(R.id.collect_img_layout);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.collect_touxiang);// 用户头像
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.collect_img);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.collect_content_tv);
			holder.videoIcon = (ImageView) convertView
					.findViewById(R.id.collect_video_img);
			holder.spkTimeView = (TextView) convertView
					.findViewById(R.id.collect_spk_time_tv);
			holder.pdfLayout = convertView
					.findViewById(R.id.collect_vpdf_layout);
			holder.pdfIcon = (ImageView) convertView
					.findViewById(R.id.collect_vpdf_img);
			holder.pdfNameView = (TextView) convertView
					.findViewById(R.id.collect_vpdf_name_tv);
			holder.pdfSizeView = (TextView) convertView
					.findViewById(R.id.collect_vpdf_size_tv);

			holder.itemLayout = convertView.findViewById(R.id.collect_layout);
			convertView.setTag(holder);
		} else {
			holder = (CollectItemHolder) convertView.getTag();
		}

		holder.imgLayout.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.GONE);
		holder.spkLayout.setVisibility(View.GONE);
		holder.pdfLayout.setVisibility(View.GONE);

		int imgHeight = MyApplication.metricsHeight / 17;
		int imgWidth = MyApplication.metricsWidth / 3;

		final Row row = (Row) getItem(position);

		ImageShowHelper.ShowHead(context, row.getValue("sender"), holder.avatarView);
		// An empty stored sender name falls back to a name derived from the sender value, or the
		// unknown-name string.
		if (TextUtils.isEmpty(row.getValue("senderName"))) {
			holder.usernameView.setText(DataTool.getNamesFromMacs(
					row.getValue("sender"),
					context.getString(R.string.myApp_unknown_name)));
		} else {
			holder.usernameView.setText(row.getValue("senderName"));
		}

		holder.timeView.setText(DateTool.formatTime(row.getValue("datetime")));

		final String infoType = row.getValue("infoType");
		final String msgTxt = row.getValue("msgTxt");
		// The emoji-converted text is built for every row, whatever its type.
		contentText = EmojiHelper.getInstance(context).toSpannable(context, msgTxt, 0);
		if (infoType.equals("img")) {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			holder.imgLayout.setVisibility(View.VISIBLE);
			// For images msgTxt is a directory relative to the user data dir; backslashes become
			// forward slashes, and the first file the directory lists is shown. A missing or empty
			// directory gets a grey background instead.
			String realPath = msgTxt.replaceAll("\\\\", "/");
			File imageDir = new File(MyApplication.userDataDir + realPath);
			if (imageDir.exists()) {
				String[] files = imageDir.list();
				if (files.length > 0) {
					String imgPath = MyApplication.userDataDir + realPath + "/"
							+ files[0];
					ImageShowHelper.ShowFileImage_Center_Msg(context, imgPath,
							R.drawable.ai6, R.drawable.ai6, holder.imageView);
				} else {
					holder.imageView.setBackgroundColor(Color
							.parseColor("#ebebeb"));
				}
			} else {
				holder.imageView.setBackgroundColor(Color
						.parseColor("#ebebeb"));
			}
			// The video badge is hidden here and shown for "sight" rows; MsgClickListener gets
			// true only for "sight" rows.
			holder.videoIcon.setVisibility(View.GONE);
			holder.itemLayout.setOnClickListener(new MsgClickListener(context,
					row, null, false));

		} else if (infoType.equals("sight")) {
			holder.imgLayout.setVisibility(View.VISIBLE);
			holder.videoIcon.setVisibility(View.VISIBLE);
			// For short videos msgTxt is a file name under the "sight/" folder of the user data
			// dir.
			File file = new File(MyApplication.userDataDir + "sight/" + msgTxt);
			if (file.exists()) {
				ImageShowHelper.ShowFileImage_Center_Msg(context,
						MyApplication.userDataDir + "sight/" + msgTxt,
						R.drawable.ai6, R.drawable.ai6, holder.imageView);
			} else {
				holder.imageView.setBackgroundColor(Color
						.parseColor("#ebebeb"));
			}
			holder.itemLayout.setOnClickListener(new MsgClickListener(context,
					row, null, true));
		} else if (infoType.equals("spk")) {
			holder.spkLayout.setVisibility(View.VISIBLE);
			// Voice rows show their duration plus the unit suffix and open the serialized row in
			// CollectItemActivity.
			holder.spkTimeView.setText(row.getValue("duration") + unitSuffix);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							CollectItemActivity.class);
					intent.putExtra("rowStr", row.rowStr);
					context.startActivity(intent);
				}
			});
		} else if (infoType.equals("vpdf")) {
			holder.pdfLayout.setVisibility(View.VISIBLE);
			// The "doc\" or "doc/" prefix is stripped and the icon chosen by the ending. Example:
			// "doc/report.pptx" becomes "report.pptx" and gets the ppt icon. Endings not listed
			// set no icon here.
			String pdfName = msgTxt.replace("doc\\", "").replace("doc/", "");
			if (pdfName.endsWith("ppt") || pdfName.endsWith("pptx")) {
				holder.pdfIcon.setImageResource(R.drawable.vpdf_ppt);
			} else if (pdfName.endsWith("pdf")) {
				holder.pdfIcon.setImageResource(R.drawable.vpdf_pdf);
			} else if (pdfName.endsWith("xls") || pdfName.endsWith("xlsx")) {
				holder.pdfIcon.setImageResource(R.drawable.vpdf_xls);
			} else if (pdfName.endsWith("doc") || pdfName.endsWith("docx")) {
				holder.pdfIcon.setImageResource(R.drawable.vpdf_word);
			} else if (pdfName.endsWith("zip")) {
				holder.pdfIcon.setImageResource(R.drawable.vpdf_zip);
			}
			holder.pdfSizeView.setText(row.getValue("fileSize"));
			holder.pdfNameView.setText(pdfName);
			holder.itemLayout.setOnClickListener(new MsgClickListener(context,
					row, null, false));
		} else {
			// Any infoType not matched above, including text, is shown as the emoji-converted
			// message.
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.contentView.setText(contentText);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							CollectItemActivity.class);
					intent.putExtra("rowStr", row.rowStr);
					context.startActivity(intent);
				}
			});
		}

		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Menu index 0 is forward and 1 is delete, matching the order of menuItems built
				// in the constructor.
				new AlertDialog.Builder(context)
						.setTitle(null)
						.setItems(menuItems, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent swipintent = new Intent(
													context,
													SelectUserChatActivity.class);
											swipintent
													.putExtra(
															"back_text",
															context.getString(R.string.tree_back_text1));
											// Documents forward with action 2 plus the file name
											// and serialized row; every other type uses action 1.
											// In both cases the row also travels through the
											// static Shared.currentRow.
											if (infoType.equals("vpdf")) {
												swipintent.putExtra("action", 2);
												swipintent.putExtra("pdfName",
														row.getValue("msgTxt"));
												swipintent.putExtra("fileRow",
														row.rowStr);
											} else {
												swipintent.putExtra("action", 1);
											}

											Shared.currentRow = row;
											context.startActivity(swipintent);
											break;
										case 1:
											// After deleting and saving, a fresh adapter built
											// from table.rows replaces this one on the ListView
											// instead of refreshing the current list.
											row.delete();
											table.save();
											adapter = new CollectAdapter(
													table.rows, context, null,
													listView, table);
											listView.setAdapter(adapter);
											break;
										}
									}
								}).create().show();
				// Returning true consumes the long press, so the view's click listener does not
				// fire when the press is released.
				return true;
			}
		});

		return convertView;
	}

	class CollectItemHolder {
		TextView usernameView;
		TextView timeView;
		View spkLayout;
		View contentLayout;
		View imgLayout;
		View pdfLayout;
		ImageView avatarView;
		ImageView imageView;
		TextView contentView;
		TextView spkTimeView;
		ImageView videoIcon;
		ImageView pdfIcon;
		TextView pdfNameView;
		TextView pdfSizeView;
		View itemLayout;
	}

}
