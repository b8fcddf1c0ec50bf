/*
 * Shows the attachments of a notice in two layouts: a file row with a type icon, or a picture. The
 * view type of each entry is its getNoticeId value. That value picks the layout to inflate and the
 * way the holder is filled, so a recycled view always belongs to the same layout.
 */
package com.example.netvmeet.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.notice.SingleNotice;

import java.util.List;

public class SingleNoticeAdapter extends BaseAdapter {

	private Context context;

	private List<SingleNotice> notices;

	public SingleNoticeAdapter(Context context, List<SingleNotice> notices) {
		super();
		this.context = context;
		this.notices = notices;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types are declared, so getNoticeId must return only 0 or 1 for the list to
		// recycle views correctly.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return notices.get(position).getNoticeId();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int id = getItemViewType(position);
		SingleNoticeItemHolder holder;
		// Type 0 views fill only title and pdfIcon, and other types fill only photo. The holder of
		// a recycled view matches because the ListView recycles views only within their own type.
		if (convertView == null) {
			if (id == 0) {
				holder = new SingleNoticeItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_singlenotice_pdf, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_pdf_name);
				holder.pdfIcon = (ImageView) convertView
						.findViewById(R.id.iv_pdf);
			} else {
				holder = new SingleNoticeItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_singlenotice_image, null);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
			}
			convertView.setTag(holder);
		} else {
			holder = (SingleNoticeItemHolder) convertView.getTag();
		}
		if (id == 0) {
			String title = notices.get(position).getTitle();
			// A ".vPdf" suffix is removed before display and before the icon check. For example,
			// "report.pdf.vPdf" becomes "report.pdf" and gets the PDF icon. replace removes every
			// occurrence, not just the last one.
			if (title.endsWith(".vPdf")) {
				title = title.replace(".vPdf", "");
			}
			holder.title.setText(title);
			// endsWith is case-sensitive, so "A.PDF" gets the unknown-file icon.
			if (title.endsWith(".pdf")) {
				holder.pdfIcon.setImageResource(R.drawable.file_pdf);
			} else if (title.endsWith(".ppt") || title.endsWith(".pptx")) {
				holder.pdfIcon.setImageResource(R.drawable.file_ppt);
			} else if (title.endsWith(".doc") || title.endsWith(".docx")) {
				holder.pdfIcon.setImageResource(R.drawable.file_word);
			} else if (title.endsWith(".txt")) {
				holder.pdfIcon.setImageResource(R.drawable.file_txt);
			} else if (title.endsWith(".xls") || title.endsWith(".xlsx")) {
				holder.pdfIcon.setImageResource(R.drawable.file_xls);
			} else {
				holder.pdfIcon.setImageResource(R.drawable.file_unkown);
			}
		} else {
			// For a picture, getContent is used as the image file path, and ai6 is passed for both
			// fallback slots.
			ImageShowHelper.ShowFileImage_All(context, notices.get(position)
					.getContent(), R.drawable.ai6, R.drawable.ai6,
					holder.photo);
		}
		return convertView;
	}

	class SingleNoticeItemHolder {
		TextView title;
		ImageView photo;
		ImageView pdfIcon;
	}

}
