package com.example.netvmeet.msg.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.msg.view.MsgRedPointIndicator;

/**
 * Views of one chat row, filled by MessageAdapter and bound by ItemViewTypeHelper. Fields a row
 * type has no view for stay null; contentLayout is set for every type.
 */
public class ViewHolder {
	/** Text, file name, voice bubble or card user name. */
	public TextView contentText;
	public View contentButton;
	/** The message bubble. */
	public View contentLayout;
	/** Image, video thumbnail or card avatar. */
	public ImageView imageView;
	public ImageView imageCover;
	public View imageFrame;
	public TextView imageCountText;
	public View cardLayout;
	public TextView cardInfoText;
	public MsgRedPointIndicator redPointIndicator;
	public TextView durationText;
	public ImageView fileIconView;
	public TextView fileSizeText;
}
