/*
 * Lists a notice's attachments in two row layouts: view type 0 shows a file name, a file icon and
 * a download-state badge, and any other type shows an image preview. Download state lives in the
 * "mydocdownload" table from MyApplication.docSet, keyed by the notice content. Drawing a file row
 * also writes to that table: content not seen before is added with state "1" and saved at once.
 * The view type is taken straight from each notice's id, and getViewTypeCount reports two types.
 */
package com.example.netvmeet.meetting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.notice.SingleNotice;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.FileImageHelper;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.List;

public class AttachAdapter extends BaseAdapter {
	
	private List<SingleNotice> notices;
	private Context context;
	
	private Tbl docTable;

	@Override
	public Object getItem(int position) {
		return getNotice(position);
	}
	
	/**
	 * The table is loaded only when it has no rows in memory, so rows already held by the shared
	 * set are reused rather than read again.
	 */
	public AttachAdapter(Context context, List<SingleNotice> notices) {
		this.context = context;
		this.notices = notices;
		docTable = MyApplication.docSet.getTable("mydocdownload");
		if(docTable.rows.size()==0) {
			docTable.load();
		}
	}
	
	/**
	 * ListView recycles views per type and expects values below getViewTypeCount, so notice ids
	 * here are expected to be 0 or 1.
	 */
	@Override
	public int getItemViewType(int position) {
		return notices.get(position).getNoticeId();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		if (notices == null) 
			return 0;
		else 
			return notices.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	public SingleNotice getNotice(int position) {
		return notices.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AttachViewHolder viewHolder;
		int type = getItemViewType(position);
		
		// The holder is filled by type: file-row holders leave photoView null and image-row
		// holders leave the three file fields null, so recycling depends on ListView handing back
		// a view of the same type.
		if (convertView == null) {
			if(type==0)
			{
				viewHolder = new AttachViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_cloudstree_item, null);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_clouds_name);
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_clouds_item);
				viewHolder.loadIcon=(ImageView)convertView.findViewById(R.id.iv_load);
			}
			else
			{
				viewHolder = new AttachViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_singlenotice_image, null);
				viewHolder.photoView = (ImageView) convertView
						.findViewById(R.id.iv_photo);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AttachViewHolder) convertView.getTag();
		}
		final SingleNotice notice = getNotice(position);
		convertView.setBackgroundColor(Color.WHITE);
		if (type == 0) {
			//不包含,那么添加
			if(!docTable.rowMap.containsKey(notice.getContent()))
			{
				Row row= new Row();
				row.setValue("rowid1", notice.getContent());
				row.setValue("downloadstate", "1");
				docTable.addRow(row);
				docTable.save();
				
				viewHolder.loadIcon.setVisibility(View.VISIBLE);
				viewHolder.loadIcon.setImageResource(R.drawable.doc_download_load);
			}
			//如果包含那么判断状态码
			else
			{
				//如果是正在下载
				if(docTable.rowMap.get(notice.getContent()).getValue("downloadstate").equals("2"))
				{
					viewHolder.loadIcon.setVisibility(View.VISIBLE);
					viewHolder.loadIcon.setImageResource(R.drawable.doc_download_loading);
				}
				
				//判断是否需要更新
				else if(docTable.rowMap.get(notice.getContent()).getValue("downloadstate").equals("4"))
				{
					viewHolder.loadIcon.setVisibility(View.VISIBLE);
					viewHolder.loadIcon.setImageResource(R.drawable.doc_download_update);
				}
				
				//判断是否需要下载
				else if(docTable.rowMap.get(notice.getContent()).getValue("downloadstate").equals("1"))
				{
					viewHolder.loadIcon.setVisibility(View.VISIBLE);
					viewHolder.loadIcon.setImageResource(R.drawable.doc_download_load);
				}
				else
				{
					viewHolder.loadIcon.setVisibility(View.GONE);
				}
			}
			// replace drops every ".vPdf" occurrence, not only the suffix; "a.pdf.vPdf" becomes
			// "a.pdf", and the icon is then picked from that stripped name.
			String name = notices.get(position).getTitle();
			if (name.endsWith(".vPdf"))
				name = name.replace(".vPdf","");

			viewHolder.nameText.setText(name);
			viewHolder.iconView
					.setImageResource(FileImageHelper.getFileIcon(name));
		} else {
			// For image rows the notice content is passed as the file reference, with
			// R.drawable.ai6 given for both drawable arguments.
			ImageShowHelper.ShowFileImage_All (context, notices.get(position).getContent(), R.drawable.ai6, R.drawable.ai6, viewHolder.photoView);
		}
		
		return convertView;
	}

	class AttachViewHolder {
		TextView nameText;
		ImageView iconView;
		ImageView loadIcon;
		ImageView photoView;
	}

}
