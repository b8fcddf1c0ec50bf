/*
 * Fills a grid of local images and videos from the static list Bimp.showList. Selection lives in
 * the static map Bimp.mHashMap keyed by file path, so it outlasts this adapter and is shared with
 * other code that reads Bimp. Tapping a cell's check mark toggles its path in that map, shows or
 * hides the selection overlay, and rewrites the button label with the map's size. When actionType
 * is 2, selecting a path also sends it at once through MsgData under a folder-specific path. Empty
 * path entries are drawn as hidden placeholder cells.
 */
package com.example.netvmeet.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.imagecheckdemo.Bimp;
import com.example.imagecheckdemo.tools.LocalImageView;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.msg.util.MsgData;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ChildAdapter extends BaseAdapter {

	/**
	 * Overwritten by each image view's measure callback, so it holds the size last measured by any
	 * cell.
	 */
	private Point imageSize=new Point(0, 0);//图片控件测量出的尺寸
	private GridView gridView;
	private ImageLoadCallback callback = null;
	private ImageSelectCallback selectCallback=null;
	/*
	 * 调用者 Context
	 * */
	private Context context;
	/*
	 * 要显示文件夹的名称
	 * */
	private String folder;
	private int maxCount = 1;
	private HashMap<String, Boolean> selectedState;
	protected LayoutInflater inflater;
	/*
	 * 标题
	 * */
	private String title;
	/*
	 * 发送按钮
	 * */
	private Button sendButton;
	/*
	 * 监听的界面类型
	 * */
	private int actionType;

	/**
	 * folder is only used to build the send path "maintainImg/" + folder; actionType picks the
	 * label text and whether selection sends.
	 */
	public ChildAdapter(Context context, GridView gridView,Button sendButton,String folder,String title,int actionType) {
		this.gridView=gridView;
		this.context = context;
		this.sendButton=sendButton;
		this.folder=folder;
		this.title=title;
		this.actionType=actionType;
		inflater = LayoutInflater.from(context);
		selectedState = new HashMap<String, Boolean>();
	}

	/**
	 * Count and items come straight from the static list, so changes to it show only after the
	 * grid is refreshed.
	 */
	@Override
	public int getCount() {
		return Bimp.showList.size();
	}

	@Override
	public Object getItem(int position) {
		return Bimp.showList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String path = Bimp.showList.get(position);
		ViewHolder holder=null;
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_child_item, null);
			holder.imageView = (LocalImageView) convertView
					.findViewById(R.id.child_image);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.child_checkbox);
			holder.coverView=convertView.findViewById(R.id.view_ImageView_up);
			holder.selectBag=(LinearLayout)convertView.findViewById(R.id.ll_showImage_Onclick_bag);
			// Registered once per inflated view; every cell reports into the same shared
			// imageSize.
			holder.imageView.setOnMeasureListener(new LocalImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					imageSize.set(width, height);
				}
			});
			convertView.setTag(holder);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// An empty path hides the image, clears checkbox state and the click listener, and
		// returns early.
		if("".equals(path))
		{
			holder.imageView.setVisibility(View.GONE);
			holder.checkBox.setOnClickListener(null);
			holder.checkBox.setImageResource(R.drawable.showonselect2);
			holder.selectBag.setVisibility(View.GONE);
			return convertView;
		}else
		{
			holder.imageView.setVisibility(View.VISIBLE);
		}

		// Videos and images are loaded the same way and differ only in the placeholder drawable.
		if(ImgTools.isVideo(path))
		{
			ImageShowHelper.ShowFileImage_Center(context, path, R.drawable.ai61, R.drawable.ai61, holder.imageView);
		}else
		{
		holder.checkBox.setVisibility(View.VISIBLE);
		ImageShowHelper.ShowFileImage_Center(context, path,
				R.drawable.ai6, R.drawable.ai6, holder.imageView);
		
		}
		// A final copy lets the anonymous listener reach this cell's holder.
		final ViewHolder clickHolder = holder; 
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deselecting removes the key rather than storing false, so a false value can only
				// come from code outside this adapter.
				if (Bimp.mHashMap.containsKey(path)) {
					Bimp.mHashMap.remove(path);
					clickHolder.checkBox
							.setImageResource(R.drawable.showonselect2);
					clickHolder.selectBag.setVisibility(View.GONE);
				} else {
					Bimp.mHashMap.put(path, true);
					clickHolder.checkBox
							.setImageResource(R.drawable.showselect);
					clickHolder.selectBag.setVisibility(View.VISIBLE);
					
					// Only actionType 2 sends on selection, and only when a path is added;
					// deselecting sends nothing.
					if (actionType!=0) {
						if(actionType==2)
						{
							MsgData.sendPhoto("maintainImg/"+folder, path, "");
						}
					} 
				}
				// actionType 2 and -1 use the confirm text and every other value uses the send
				// text. The number is the size of the whole static map, so it includes selections
				// made from other folders. Example: 3 selected paths gives ensure(3) followed by a
				// space.
				if(actionType==2)
				{
					sendButton.setText(context.getString(R.string.ensure)+"(" + Bimp.mHashMap.size()+ ") ");
				}
				else if(actionType==-1)
				{
					sendButton.setText(context.getString(R.string.ensure)+"(" + Bimp.mHashMap.size()+ ") ");
				}
				else
				{
					sendButton.setText(context.getString(R.string.send)+"(" + Bimp.mHashMap.size()+ ") ");
				}

			}
		});
		// Each bind restores the check mark from the map because a recycled view still shows its
		// previous path's state; a stored false is drawn the same as no entry.
		if (Bimp.mHashMap.containsKey(path)) {
			if (Bimp.mHashMap.get(path)) {
				holder.checkBox.setImageResource(R.drawable.showselect);
				holder.selectBag.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setImageResource(R.drawable.showonselect2);
				holder.selectBag.setVisibility(View.GONE);
			}

		} else {
			holder.checkBox.setImageResource(R.drawable.showonselect2);
			holder.selectBag.setVisibility(View.GONE);
		}

		return convertView;
	}

	public interface ImageSelectCallback {
	   
	}

	public interface ImageLoadCallback {
	

	}
	/**
	 * 加载图片控件
	 * */
	public static class ViewHolder
	{
		public LocalImageView imageView;
		public ImageView checkBox;
		public LinearLayout selectBag;
		public View coverView;
	}
}
