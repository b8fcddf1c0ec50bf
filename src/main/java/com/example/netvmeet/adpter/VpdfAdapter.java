/*
 * Lists stored documents with the sender's avatar and name, time, size and a file-type icon, and
 * handles taps and long presses on them. A tap goes to the RowSelectListener when one is set;
 * otherwise it opens the document's folder (under userDataDir plus "fileAllPath") in
 * ScrawlActivityPerPage2. A long press offers forward, delete and delete-all. Both delete paths
 * change the adapter list and the shared "wendang" table from docMeSet, then save the table and
 * refresh the list.
 */
package com.example.netvmeet.adpter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.activity.SelectUserChatActivity;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DisplayUtil;
import com.example.netvmeet.util.FileImageHelper;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;

public class VpdfAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Row> rows;
	private final Drawable defaultHead;
	private final Tbl fileTable;
	private boolean selectable;
	/**
	 * Held as a field rather than a local, so each getView call overwrites it before binding that
	 * row.
	 */
	private ViewHolder2 holder;
	private RowSelectListener clickListener;
	
	@Override
	public Object getItem(int position)
	{
		return this.getRow(position);
	}
	
	/**
	 * The click handler reads this field when the tap happens, so a listener set after binding
	 * still takes effect.
	 */
	public void setClickListener(RowSelectListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	
	public VpdfAdapter(Context context, ArrayList<Row> rows, boolean selectable) 
	{
		this.context = context;
		this.rows = rows;
		this.selectable = selectable;
		// Delete actions write to this table, and clearFiles empties it completely.
		this.fileTable = MyApplication.docMeSet.getTable("wendang");
		
		defaultHead = ImageShowHelper.getDefaultHeadCircleDrawable(context, false);
	
	}

	@Override
	public int getCount()
	{
		if(this.rows == null)
		{
			return 0;
		}
		return this.rows.size();
	}
	
	public Row getRow(int position)
	{
		return this.rows.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_vpdf_new_item, null);
					
					holder = new ViewHolder2();
					holder.avatar = (ImageView) convertView.findViewById(R.id.collect_touxiang);
					holder.username = (TextView) convertView.findViewById(R.id.collect_username);
					holder.time = (TextView) convertView.findViewById(R.id.collect_time);
					holder.image = (ImageView) convertView.findViewById(R.id.collect_img);
					holder.name = (TextView) convertView.findViewById(R.id.collect_name);
					holder.size = (TextView) convertView.findViewById(R.id.collect_size);
					
					convertView.setTag(holder);
		}
		else
		{
					holder = (ViewHolder2) convertView.getTag();
		}
		
		// The row and position are captured by the click and long-click handlers below, so both
		// handlers are re-registered on every bind to keep recycled views pointing at their
		// current row.
		final Row row = this.getRow(position);
		
		convertView.setEnabled(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(clickListener != null)
				{
					clickListener.onRowSelected(row);
				}
				else
				{
							//如果此项目不为空，则进入
							File file = new File(MyApplication.userDataDir+row.getValue("fileAllPath"));
							
							// Only an existing directory with at least one entry opens the viewer.
							// An existing empty directory does nothing, and a missing path or a
							// plain file shows the empty hint.
							if (file.exists()&&file.isDirectory())
							{
								if(file.listFiles().length>0)
								{
									Intent intent = new Intent();
									intent.setClass(context, ScrawlActivityPerPage2.class);
									// Cleared before the viewer starts, so it does not see text
									// left over from an earlier viewing.
									Shared.lastText = "";
									intent.putExtra("InfoType", "vpdf");
									// The relative path is passed, not the absolute one, so the
									// viewer receives the same value the row stores.
									intent.putExtra("path",row.getValue("fileAllPath"));
									intent.putExtra("flag", "VpdfActivity");
									
									context.startActivity(intent);
								}
							}
							else
								{
								Toast.makeText(context, context.getString(R.string.vpdf_empty_hint), Toast.LENGTH_SHORT).show();
								}
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) 
			{
				showItemMenu(context, v, row, position);
				// Returning true consumes the long press, so the tap action does not also fire.
				return true;
			}
		});
		
		ImageShowHelper.showHead_circle(this.context, row.getValue("mac"), this.holder.avatar, defaultHead);
		final String nameString = row.getValue("fileName");
		// The sender is resolved from the row's "mac" value, with the unknown-name string as the
		// fallback.
		holder.username.setText(DataTool.getNamesFromMacs(row.getValue("mac") , context.getString(R.string.myApp_unknown_name)));
		holder.time.setText(DateTool.getHourMinute(row.getValue("datetime")));
		holder.size.setText(row.getValue("fileSize"));
		holder.name.setText(nameString);
		// The icon is chosen from the file name alone, so a row keeps an icon even when its folder
		// is gone.
		holder.image.setImageResource(FileImageHelper.getFileThumbIcon(nameString));
		return convertView;
	}
	
	/**
	 * The value of which follows the array order: 0 forwards, 1 deletes this row, 2 deletes
	 * everything.
	 */
	private void showItemMenu(final Context context, View v, final Row row, final int position) {
		DisplayUtil.showItemsDialog(context, new CharSequence[]{ context.getString(R.string.transpond), 
				context.getString(R.string.delete),
				context.getString(R.string.deleteAll)}, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						switch(which)
						{
						case 0:
								String pdfName = row.getValue("fileName");
								Intent intent = new Intent(context, SelectUserChatActivity.class);
								intent.putExtra("back_text", context.getString(R.string.tree_back_text1));
								intent.putExtra("action", 2);
								intent.putExtra("pdfName", pdfName);
								// The full serialized row goes along so the chat picker can
								// rebuild the file entry.
								intent.putExtra("fileRow", row.rowStr);
								intent.putExtra("isMsgTrans", false);//表示消息转播
								context.startActivity(intent);
								break;
						case 1:
								final AlertDialog.Builder builder = new AlertDialog.Builder(context);
								final String str_fileName = row.getValue("fileName");
								builder.setTitle(context.getString(R.string.hint)).setMessage(context.getString(R.string.vpdf_delete_hint1)	+ str_fileName + context.getString(R.string.vpdf_delete_hint2)).setPositiveButton(
								context.getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										// Uses the position captured when the view was bound. The
										// row is removed from the adapter list, then deleted and
										// saved in the table, and only after that is its folder
										// removed.
										rows.remove(position);
										// 同步删除
										row.delete();
										fileTable.save();
										File file = new File(MyApplication.userDataDir+ row.getValue("fileAllPath"));
										if (file.exists()) 
										{
											// 删除文件夹
											FileTool.deleteRecursive(file);
											// The success toast appears only when the folder
											// existed and was deleted.
											Tool.showToast(context,
													context.getString(R.string.vpdf_delete_hint3)
															+ str_fileName
															+ context.getString(R.string.vpdf_delete_hint4)
													,Toast.LENGTH_LONG);
										}
										notifyDataSetChanged();
									}
								}).setNegativeButton(
										context.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).create().show();
								
								break;
						case 2:
								new AlertDialog.Builder(context).setTitle(context.getString(R.string.hint)).setMessage(context.getString(R.string.vpdf_delete_hint5)).setPositiveButton(
								context.getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The adapter list is cleared first, then every table
										// row's folder and the table itself, and the name index in
										// Shared is reset so it holds no entries for deleted
										// files.
										rows.clear();
										clearFiles();
										Tool.showToast(context, context.getString(R.string.vpdf_delete_succeed), Toast.LENGTH_LONG);
										Shared.indexByName.clear();
										notifyDataSetChanged();
									}
								}).setNegativeButton(
										context.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
								break;
						}				
					}
				});
	}
	
	/**
	 * Walks the table's rows rather than the adapter's, so folders are removed even for rows not
	 * shown here. rowMap and rows are both cleared so the table's lookup map and its list stay in
	 * step before saving.
	 */
	private void clearFiles()
	{
		for (Row row : this.fileTable.rows) 
		{
			File file = new File(MyApplication.userDataDir + row.getValue("fileAllPath"));
			FileTool.deleteRecursive(file);
		}
		this.fileTable.rowMap.clear();
		this.fileTable.rows.clear();
		this.fileTable.save();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder2
	{
		ImageView avatar;
		TextView username;
		TextView time;
		ImageView image;
		TextView name;
		TextView size;
	}
	
}
