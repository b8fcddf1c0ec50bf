/*
 * Fills a grid of chat group members, one cell per member string, each with a round avatar and a
 * user name looked up from the normalized mac value. Two flags fixed at construction decide
 * whether extra cells follow the members: an add cell, a remove cell, or neither. getCount and
 * getView must agree on those extra positions, which sit directly after the last member.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.util.DataTool;

public class ChatGroupSettingAdapter extends BaseAdapter
{
	private String[] members;
	private boolean manageMode;
	private Context context;
	/**
	 * Set from the istxlry argument; when true and manageMode is false, no add cell is shown.
	 */
	private boolean readOnly;
	private final Drawable defaultHead;
	
	public ChatGroupSettingAdapter(String[] members,boolean manageMode,boolean istxlry,Context context)
	{
		this.members = members;
		this.manageMode = manageMode;
		this.context = context;
		this.readOnly = istxlry;
		// Built once and passed to every avatar load as the placeholder.
		defaultHead = ImageShowHelper.getRoundDefaultHeadDrawable(context, 4);
	}
	
	@Override
	public int getCount()
	{
		// Example with 5 members: manageMode gives 7 cells (index 5 add, index 6 remove);
		// otherwise a non-readOnly adapter gives 6 (index 5 add); readOnly gives 5. manageMode
		// takes precedence over readOnly.
		if(members == null)
		{
			return 0;
		}else
		{
			if(manageMode)
			{
				return members.length + 2;
			}else if(!readOnly)
			{
				return members.length + 1;
			}else
			{
				return members.length;
			}
		}
	}

	@Override
	public Object getItem(int index)
	{
		return getMember(index);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}
	
	/**
	 * Reads the array directly, so calling it (or getItem) for an add or remove position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getMember(int index)
	{
		return members[index];
	}

	@Override
	public View getView(int index, View contentView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(contentView == null)
		{
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.activity_chat_group_setting_item, null);
			holder.avatarView = (ImageView)contentView.findViewById(R.id.img_touxiang);
			holder.nameView = (TextView)contentView.findViewById(R.id.tv_username);
			contentView.setTag(holder);
		}else
		{
			holder = (ViewHolder)contentView.getTag();
		}
		
		if(manageMode)
		{
			// The remove cell is always last and the add cell just before it, so the index checks
			// come before any member lookup.
			if(index == members.length+1)
			{
				holder.avatarView.setImageResource(R.drawable.chat_removeperson);
				// Clearing the text stops a recycled cell from keeping a member's name.
				holder.nameView.setText("");
			}else if(index == members.length)
			{
				holder.avatarView.setImageResource(R.drawable.chat_addperson);
				holder.nameView.setText("");
			}else
			{
				// The normalized mac is the key for both the avatar and the name lookup; the
				// unknown-name string is the fallback name.
				String mac = DataTool.normalizeMac(getMember(index));
				ImageShowHelper.ShowHead_round(context, mac, holder.avatarView, defaultHead, 4f);
				String name = DataTool.getUserName(mac, context.getString(R.string.myApp_unknown_name));
				holder.nameView.setText(name);
			}
		}else
		{
			if(!readOnly)
			{
				if(index == members.length)
				{
					holder.avatarView.setImageResource(R.drawable.chat_addperson);
					holder.nameView.setText("");
				}else
				{
					String mac = DataTool.normalizeMac(getMember(index));
					ImageShowHelper.ShowHead_round(context, mac, holder.avatarView, defaultHead, 4f);
					String name = DataTool.getUserName(mac, context.getString(R.string.myApp_unknown_name));
					holder.nameView.setText(name);
				}
			}else
			{
				String mac = DataTool.normalizeMac(getMember(index));
				ImageShowHelper.ShowHead_round(context, mac, holder.avatarView, defaultHead, 4f);
				String name = DataTool.getUserName(mac, context.getString(R.string.myApp_unknown_name));
				holder.nameView.setText(name);
			}
		}
		
		return contentView;
	}
	
	public class ViewHolder
	{
		public ImageView avatarView;
		public TextView nameView;
	}

}
