/*
 * Adapts a list of underscore-separated strings to rows for either a grid or a list, and
 * highlights one chosen position. Each string is split on "_" into a title, a unit and a total.
 * layoutType selects the layout: "grid" uses the grid layout, "lv_left" uses the list layout with
 * left colours, and any other value uses the list layout with right colours. setSelectedPosition
 * stores the chosen position and triggers a redraw, and getView compares each row's position
 * against it.
 */
package com.example.netvmeet.scene.meihao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.List;

public class meihaoAdapter extends BaseAdapter {
	
	private List<String> items;
	private Context context;
	private String layoutType;
	/**
	 * -1 matches no position, because rows are numbered from 0, so nothing is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

    //修改当前选中的位置
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
        // Redraws the visible rows so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

	public meihaoAdapter(List<String> items, Context context,String layoutType) {
		this.items = items;
		this.context = context;
		this.layoutType=layoutType;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are plain positions, because the items carry no id of their own.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// layoutType is fixed at construction, so one adapter always inflates the same layout, and
		// a recycled view always holds a ViewHolder2 filled the same way.
		if(layoutType.equals("grid"))
		{
			ViewHolder2 holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.layout_meihao_grid_item, viewGroup, false);
				holder = new ViewHolder2();
				holder.titleText = (TextView) view.findViewById(R.id.layout_grid_cell_title);//标题文本
				holder.unitText = (TextView) view.findViewById(R.id.layout_grid_cell_unit);//单位
				holder.totalAmountText = (TextView) view.findViewById(R.id.layout_grid_cell_total_amount);//总量
				holder.backgroundLayout=(LinearLayout)view.findViewById(R.id.relative);
				view.setTag(holder);
			} else {
				holder = (ViewHolder2) view.getTag();
			}

			// Both branches set a background, because a recycled view keeps the background set for
			// an earlier position.
			if(position==selectedPosition)
			{

				holder.backgroundLayout.setBackgroundResource(R.color.meihao_grid_true);
			}else
			{
				holder.backgroundLayout.setBackgroundResource(R.drawable.girdview_meihao_biankuan);
			}

			// Each item needs at least three "_"-separated parts. For example, "A_t_42" shows
			// title A, amount 42 and unit "( t )". An item with fewer parts throws
			// ArrayIndexOutOfBoundsException.
			holder.titleText.setText(items.get(position).split("_")[0]);
			holder.totalAmountText.setText(items.get(position).split("_")[2]);
			holder.unitText.setText("( " + items.get(position).split("_")[1] + " )");
		}else
		{
			ViewHolder2 holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.layout_meihao_list_item, viewGroup, false);
				holder = new ViewHolder2();
				holder.titleText = (TextView) view.findViewById(R.id.layout_grid_cell_title);//标题文本
				holder.unitText = (TextView) view.findViewById(R.id.layout_grid_cell_unit);//单位
				holder.totalAmountText = (TextView) view.findViewById(R.id.layout_grid_cell_total_amount);//总量
				view.setTag(holder);
			} else {
				holder = (ViewHolder2) view.getTag();
			}

			if(position==selectedPosition)
			{
				// A selected list row uses the left or right highlight colour. Any non-grid type
				// other than "lv_left" gets the right colours.
				if(layoutType.equals("lv_left"))
				{
					view.setBackgroundResource(R.color.meihao_lv_left_true);
				}
				else
				{
					view.setBackgroundResource(R.color.meihao_lv_right_true);
				}
			}else
			{
				if(layoutType.equals("lv_left"))
				{
					view.setBackgroundResource(R.color.meihao_lv_left_background);
				}else
				{
					view.setBackgroundResource(R.color.meihao_lv_right_background);
				}
			}

			holder.titleText.setText(items.get(position).split("_")[0]);
			holder.totalAmountText.setText(items.get(position).split("_")[2]);
			holder.unitText.setText("( " + items.get(position).split("_")[1] + " )");
		}
		return view;
	}

	/**
	 * Caches the child views found once per inflated row, so recycled rows skip findViewById.
	 * backgroundLayout is filled only in the grid branch and stays null for list rows, which
	 * colour the whole row view instead.
	 */
	private class ViewHolder2 {//这个类就是一个私有类.并没有重写父类的方法。

		  private TextView titleText;
	    private TextView unitText;
	    private TextView totalAmountText;

	    private LinearLayout backgroundLayout;



	}
}
