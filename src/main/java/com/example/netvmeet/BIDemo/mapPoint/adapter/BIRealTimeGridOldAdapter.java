/*
 * Supplies one cell per entry of a title list and pairs each title with the subtitle at the same
 * index. getCount and getItem read only the titles, while getView also reads the subtitles, so the
 * two lists are parallel and must stay aligned.
 */
package com.example.netvmeet.BIDemo.mapPoint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.ArrayList;

public class BIRealTimeGridOldAdapter extends BaseAdapter {

	private ArrayList<String> titles;
	private ArrayList<String> subtitles;
	private Context context;

	public BIRealTimeGridOldAdapter(Context context, ArrayList<String> titles, ArrayList<String> subtitles) {
		this.context = context;
		this.titles = titles;
		this.subtitles = subtitles;
	}

	@Override
	public int getCount() {
		// The count follows the titles alone. A subtitle list shorter than the title list makes
		// getView throw IndexOutOfBoundsException at the first missing index.
		return this.titles.size();
	}

	@Override
	public Object getItem(int position) {
		return this.titles.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This is a field rather than a local and is reassigned on every getView call. It only carries
	 * the holder from the branch below to the setText calls.
	 */
	private ViewHolder2 holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its holder in its tag, so findViewById runs only when a
		// new cell is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_bi_real_time_grid_cell_old, null);
			holder = new ViewHolder2();
			holder.title = (TextView) convertView.findViewById(R.id.bi_gv_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.bi_gv_subtitle);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		String subValue = (String) this.getItem(position);
		String subSubValue = this.subtitles.get(position);

		holder.title.setText(subValue);
		holder.subtitle.setText(subSubValue);
		return convertView;
	}

	class ViewHolder2 {
		TextView title;
		TextView subtitle;
	}

}
