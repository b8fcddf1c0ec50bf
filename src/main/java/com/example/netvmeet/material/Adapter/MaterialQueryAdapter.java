/*
 * Renders each record Row as a card with its order time, a pickup status worked out from
 * confirmtime and, in "all" mode, the recipient's name. On "goodslist" rows the card also shows a
 * remark and then either the reply or a reply prompt. Each card holds a nested ListView, fed by an
 * InfoAdapter for the same Row, which fitListViewHeight stretches to show every item. The three
 * listeners are optional and are read in getView at bind time, so one set after cards are drawn
 * only reaches those cards when they are bound again.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.ItemIndexListener;
import com.example.netvmeet.callback.PositionListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class MaterialQueryAdapter extends BaseAdapter 
{
	private Context context;
	private ArrayList<Row> rows;
	private Tbl table;
	private String listType;
	/**
	 * getView compares this with "all"; that value shows the recipient line and lets the reply
	 * prompt appear.
	 */
	private String mode = "";
	private ItemIndexListener replyClickListener,canteenClickListener;
	private PositionListener longClickListener;
	
	public MaterialQueryAdapter(Context context,String listType,ArrayList<Row>rows,String mode)
	{
		this.context = context;
		this.rows = rows;
		this.listType = listType;
		this.mode = mode;
		// The table is taken from the shared canteenSet by listType and loaded once, when the
		// adapter is constructed.
		table = MyApplication.canteenSet.getTable(listType);
		table.load();
	}
	public void setReplyClickListener(ItemIndexListener replyclickListener2) 
	{
		replyClickListener = replyclickListener2;
	}
	public void setLongClickListener(PositionListener longClickListener2)
	{
		longClickListener = longClickListener2;
	}
	public void setCanteenClickListener(ItemIndexListener canteenClickListener2)
	{
		canteenClickListener = canteenClickListener2;
	}
	@Override
	public int getCount() 
	{
		// A null row list counts as empty, so the list shows nothing instead of failing.
		if (rows == null) return 0;
		else return rows.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder2 holder2 = null;  
		if (convertView == null) 
		{  
			holder2 = new ViewHolder2();  
			// Inflated without a parent, so the root view's layout attributes are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_material_recoder, null);  
			holder2.dateText = (TextView)convertView.findViewById(R.id.tv_date);
			holder2.statusText = (TextView)convertView.findViewById(R.id.tv_status);
			holder2.employText = (TextView)convertView.findViewById(R.id.tv_employ);
			holder2.infoList = (ListView)convertView.findViewById(R.id.lv_info);
			holder2.remarkText = (TextView)convertView.findViewById(R.id.goods_remark_tv);
			holder2.replyText = (TextView)convertView.findViewById(R.id.goods_reply_edit);
			holder2.canteenLayout = (LinearLayout) convertView.findViewById(R.id.canteen_con);
			holder2.canteenLayout2 = (LinearLayout) convertView.findViewById(R.id.canteen_con2);
			// The holder rides on the view, so a recycled card skips the findViewById lookups.
			convertView.setTag(holder2);  
		} 
		else 
		{  
			holder2 = (ViewHolder2)convertView.getTag();  
		}
		
		final Row row = rows.get(position);
		
		holder2.dateText.setText("日期："+getOrderTime(row));
		holder2.statusText.setText(getStatusText(row));
		// Hidden on every bind and shown again only in "all" mode, so a recycled card never keeps
		// a stale recipient line.
		holder2.employText.setVisibility(View.GONE);
		if ("all".equals(mode)) 
		{
			holder2.employText.setVisibility(View.VISIBLE);
			holder2.employText.setText("领取人："+DataTool.getUserName(row.getValue("employId"),context.getString(R.string.myApp_unknown_name)));
		}
		// Cases: no remark hides both lines; remark plus reply shows both; a remark without a
		// reply shows the "请输入回复" prompt in "all" mode and hides the reply line otherwise. Other
		// list types hide both lines. Each branch sets the visibility of both lines, so recycled
		// cards keep no leftovers.
		if(listType.equals("goodslist"))
		{
			if(TextUtils.isEmpty(row.getValue("remark")))
			{
				holder2.remarkText.setVisibility(View.GONE);
				holder2.replyText.setVisibility(View.GONE);
			}
			else
			{
				holder2.remarkText.setText("备注："+row.getValue("remark"));
				holder2.remarkText.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(row.getValue("reply")))
				{
					if (mode.equals("all"))
					{
						holder2.replyText.setText("请输入回复");
						holder2.replyText.setVisibility(View.VISIBLE);				
					} 
					else
					 holder2.replyText.setVisibility(View.GONE);
				}else
				{
					holder2.replyText.setText("回复："+row.getValue("reply"));
					holder2.replyText.setVisibility(View.VISIBLE);
				}
			}
		}else
		{
			holder2.remarkText.setVisibility(View.GONE);
			holder2.replyText.setVisibility(View.GONE);
		}
		// Uses the same four conditions as the reply prompt, so only an item showing the prompt
		// is tappable. The else clears any listener a recycled view still carries.
		if (listType.equals("goodslist")&& !TextUtils.isEmpty(row.getValue("remark")) && TextUtils.isEmpty(row.getValue("reply")) && mode.equals("all")) 
		{
			holder2.canteenLayout2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (replyClickListener != null) 
					{
						replyClickListener.onIndex(position);
					}
				}
			});
		}else 
		{
			holder2.canteenLayout2.setOnClickListener(null);
		}
		
		// A new InfoAdapter is built on every bind, so the nested list always shows this row even
		// when the card is recycled.
		InfoAdapter infoAdapter = new InfoAdapter(context, row, listType);
		
		holder2.infoList.setAdapter(infoAdapter);
		// Must run after setAdapter, because fitListViewHeight returns early when the list has no
		// adapter.
		fitListViewHeight(holder2.infoList);		
		// The listener is handed to the inner adapter together with this card's position. It also
		// fires on a long press of the card itself, and returning true consumes the event.
		if (longClickListener != null) 
		{
			infoAdapter.setLongClickListener(longClickListener, position);
			convertView.setOnLongClickListener(new View.OnLongClickListener() 
			{			
				@Override
				public boolean onLongClick(View v) 
				{
					longClickListener.onPosition(position);
					return true;
				}
			});
		}
		// As with the long click, the canteen listener goes both to the inner adapter with this
		// position and to the card's canteen layout.
		if (canteenClickListener != null) 
		{
			infoAdapter.setClickListener(canteenClickListener, position);
			holder2.canteenLayout.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					canteenClickListener.onIndex(position);
					
				}
			});
		}
		return convertView;  
	}
	private String getOrderTime(Row row)
	{
		return row.getValue("ordertime");
	}
	/**
	 * TextUtils.isEmpty treats null and "" alike, so a row with no confirmtime gets the pending
	 * label and any other value gets the collected label.
	 */
	private String getStatusText(Row row)
	{
		String statusText = "状态：";
		if (TextUtils.isEmpty(row.getValue("confirmtime"))) 
		{
			statusText += "待领取";
		} else 
		{
			statusText += "已领取";
		}
		return statusText;
	}
	
	private class ViewHolder2  
	{  
		TextView  dateText,statusText,employText,remarkText,replyText;
		ListView infoList;
		LinearLayout canteenLayout,canteenLayout2;
	}  
	
	/**
	 * Gives a nested ListView a fixed height equal to the sum of its rows, so every item shows
	 * inside the outer card instead of scrolling. Each row is built fresh and measured with
	 * measure(0, 0), which is UNSPECIFIED in both dimensions, and one divider height is added
	 * between each pair of rows. Example: three rows of 40 px with a 2 px divider give 120 + 2 × 2
	 * = 124 px.
	 */
	public void fitListViewHeight(ListView list)
	{
		ListAdapter adapter = list.getAdapter();
		if (adapter==null) return;
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++)
		{
			View itemView = adapter.getView(i, null, list);
			itemView.measure(0, 0);
			totalHeight += itemView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = list.getLayoutParams();
		lp.height = totalHeight+(list.getDividerHeight()*(adapter.getCount()-1));
		list.setLayoutParams(lp);
	}
	
}
