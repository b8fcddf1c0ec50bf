package com.example.netvmeet.notice.adapter;

import android.content.Context;

import com.example.netvmeet.meetting.AttachAdapter;
import com.example.netvmeet.notice.SingleNotice;

import java.util.List;

/**
 * A notice's attachments (download state per document) and pictures: the same rows as the
 * meeting attachments.
 */
public class AttachPicsAdapter extends AttachAdapter {

	public AttachPicsAdapter(Context context, List<SingleNotice> notices) {
		super(context, notices);
	}
}
