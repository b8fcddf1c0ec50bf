/*
 * Builds the row views for a chat message list. A message's type code picks a left-side or
 * right-side layout, and the child views found in that layout are cached in a ViewHolder stored as
 * the row view's tag. ItemViewTypeHelper.bindItemView then fills in the message content.
 * MessageBaseAdapter.getView calls createItemView first and then fills in the timestamp, the tip
 * line and the head image on the returned view. setMessages swaps in a new batch of rows and
 * redraws the list.
 */
package com.example.netvmeet.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.msg.bean.MessageTest;
import com.example.netvmeet.msg.util.ItemViewTypeHelper;
import com.example.netvmeet.msg.util.ViewHolder;
import com.example.netvmeet.msg.view.MsgRedPointIndicator;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends MessageBaseAdapter {

	/**
	 * The same Context the base class keeps in its context field. It is held here so it can be
	 * handed to ItemViewTypeHelper.bindItemView.
	 */
	private Context context6;

	public MessageAdapter(Context context, List<MessageTest> messages,
			int chatType, String chatId) {
		super(context, messages, chatType, chatId);
		this.context6 = context;
	}

	/**
	 * Clears and refills the list object that was passed to the constructor, because the base
	 * class stores that reference directly. Any caller still holding that list sees the new
	 * contents. Each Row is wrapped in a MessageTest, and the order of loadList is kept. An empty
	 * loadList leaves the adapter with no items.
	 */
	public void setMessages(List<Row> loadList) {
		messages.clear();
		int AddIndex = 0;
		for (Row row : loadList) {
			MessageTest mt = new MessageTest(row);
			// After clear() the size is 0, so AddIndex always equals the current size. Inserting
			// at 0, 1, 2, and so on is therefore the same as appending.
			messages.add(AddIndex++, mt);
		}

		// Without this call the ListView would keep its old count and stale rows until something
		// else makes it refresh.
		notifyDataSetChanged();
	}

	/**
	 * The row parameter is the list position. The method returns a new view for the position's
	 * type code, or reuses convertView. Either way, the holder is re-bound to the current Row on
	 * every call.
	 */
	@Override
	public View createItemView(MessageTest message, int row, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// The type code comes from MessageTest.getTypeCode. getViewTypeCount returns 100, so the
		// ListView only recycles a convertView inflated for this same code into this position.
		// Codes must stay in the range 0 to 99.
		int type = getItemViewType(row);
		// This is the Row itself, not the MessageTest, because the base getItem unwraps it.
		Row r = (Row) getItem(row);
		if (convertView == null) {
			holder = new ViewHolder();
			// Right-side codes mostly equal the left code times ten: 1→10, 2→20, 3→30, 4→40, 5→50,
			// 6→60. Codes 7 and 70 both use the left text layout.
			switch (type) {
			case 1:
			case 7:
			case 70:
				convertView = inflater.inflate(R.layout.msg_text_item_left,
						parent, false);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.chat_friend_content);
				holder.contentButton = convertView.findViewById(R.id.chat_friend_content_btn);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.chat_friend_layout);
				break;
			// Codes 8, 9 and 11 inflate the left text layout but hide its text, button and bubble
			// layout. The row keeps the rest of its layout.
			case 8:
			case 9:
			case 11:
				// 隐藏内容区域
				convertView = inflater.inflate(R.layout.msg_text_item_left,
						parent, false);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.chat_friend_content);
				holder.contentText.setVisibility(View.GONE);
				holder.contentButton = convertView.findViewById(R.id.chat_friend_content_btn);
				holder.contentButton.setVisibility(View.GONE);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.chat_friend_layout);
				holder.contentLayout.setVisibility(View.GONE);
				break;
			case 10:
				convertView = inflater.inflate(R.layout.msg_text_item_right,
						parent, false);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.chat_user_content);
				holder.contentButton = convertView.findViewById(R.id.chat_user_content_btn);
				holder.contentLayout = convertView.findViewById(R.id.chat_user_layout);
				break;
			// Image rows cache a second ImageView (imageCover), a count label and a frame in
			// addition to the main image.
			case 2:
				convertView = inflater.inflate(R.layout.msg_img_item_left,
						parent, false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.chat_friend_imageView);
				holder.imageCover = (ImageView) convertView
						.findViewById(R.id.chat_friend_imageView2);
				holder.imageCountText = (TextView) convertView
						.findViewById(R.id.tv_friend_imgcounts);
				holder.imageFrame = convertView.findViewById(R.id.chat_friend_content_btn2);
				holder.contentLayout = convertView.findViewById(R.id.chat_friend_layout);
				break;
			case 20:
				convertView = inflater.inflate(R.layout.msg_img_item_right,
						parent, false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.chat_user_imageView);
				holder.imageCover = (ImageView) convertView
						.findViewById(R.id.chat_user_imageView2);
				holder.imageCountText = (TextView) convertView
						.findViewById(R.id.tv_user_imgcounts);
				holder.imageFrame = convertView.findViewById(R.id.chat_user_content_btn2);
				holder.contentLayout = convertView.findViewById(R.id.chat_user_layout);
				break;
			// Card rows reuse contentText for the username and add a separate info text and an
			// image.
			case 60:
				convertView = inflater.inflate(R.layout.msg_card_item_right,
						parent, false);
				holder.cardLayout = convertView
						.findViewById(R.id.layout_user_card);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tv_card_user_username);
				holder.cardInfoText = (TextView) convertView
						.findViewById(R.id.tv_card_user_info);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img_card_user_touxiang);
				holder.contentLayout = convertView.findViewById(R.id.chat_user_layout);
				break;
			case 6:
				convertView = inflater.inflate(R.layout.msg_card_item_left,
						parent, false);
				holder.cardLayout = convertView
						.findViewById(R.id.layout_friend_card);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tv_card_friend_username);
				holder.cardInfoText = (TextView) convertView
						.findViewById(R.id.tv_card_friend_info);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img_card_friend_touxiang);
				holder.contentLayout = convertView.findViewById(R.id.chat_friend_layout);
				break;
			// The left spk layout is the only one here that caches a MsgRedPointIndicator. Code
			// 40, the right-side version, has a duration text but no indicator.
			case 4:
				convertView = inflater.inflate(R.layout.msg_spk_item_left,
						parent, false);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.chat_friend_content);
				holder.contentButton = convertView.findViewById(R.id.chat_friend_content_btn);
				holder.redPointIndicator = (MsgRedPointIndicator) convertView
						.findViewById(R.id.indicator);
				holder.durationText = (TextView) convertView
						.findViewById(R.id.chat_friend_spk_time);
				holder.contentLayout = convertView.findViewById(R.id.chat_friend_layout);
				break;
			case 40:
				convertView = inflater.inflate(R.layout.msg_spk_item_right,
						parent, false);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.chat_user_content);
				holder.contentButton = convertView.findViewById(R.id.chat_user_content_btn);
				holder.durationText = (TextView) convertView
						.findViewById(R.id.chat_user_spk_time);
				holder.contentLayout = convertView.findViewById(R.id.chat_user_layout);
				break;
			// Code 5 and code 50 hold an icon, a caption in contentText and a size label in
			// fileSizeText.
			case 5:
				convertView = inflater.inflate(R.layout.msg_vpdf_item_left,
						parent, false);
				holder.fileIconView = (ImageView) convertView
						.findViewById(R.id.chat_friend_vpdf);
				holder.contentButton = convertView.findViewById(R.id.chat_friend_content_btn);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.chat_friend_content);
				holder.fileSizeText = (TextView) convertView
						.findViewById(R.id.chat_friend_vpdf_size);
				holder.contentLayout = convertView.findViewById(R.id.chat_friend_layout);
				break;
			case 50:
				convertView = inflater.inflate(R.layout.msg_vpdf_item_right,
						parent, false);
				holder.fileIconView = (ImageView) convertView
						.findViewById(R.id.chat_user_vpdf);
				holder.contentButton = convertView.findViewById(R.id.chat_user_content_btn);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.chat_user_content);
				holder.fileSizeText = (TextView) convertView
						.findViewById(R.id.chat_user_vpdf_size);
				holder.contentLayout = convertView.findViewById(R.id.chat_user_layout);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.msg_sight_item_left,
						parent, false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.chat_friend_imageView);
				holder.imageCover = (ImageView) convertView
						.findViewById(R.id.chat_friend_imageView2);
				holder.contentLayout = convertView.findViewById(R.id.chat_friend_layout);
				break;
			case 30:
				convertView = inflater.inflate(R.layout.msg_sight_item_right,
						parent, false);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.chat_user_imageView);
				holder.imageCover = (ImageView) convertView
						.findViewById(R.id.chat_user_imageView2);
				holder.contentLayout = convertView.findViewById(R.id.chat_user_layout);
				break;
			default:
				holder = null;
				break;
			}

			// Storing the holder as the tag lets a recycled view skip every findViewById in the
			// branch above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setFocusable(false);
		// The type is read again here, so binding follows the same code that chose the layout,
		// both for fresh views and for recycled ones.
		ItemViewTypeHelper.bindItemView(context6, holder,
				this.getItemViewType(row), row, r, chatId);

		return convertView;

	}

}
