/*
 * Pages through a list of views that are already built: instantiateItem adds the view at a
 * position to the container and returns that same view as the page key, isViewFromObject then
 * matches keys by identity, and destroyItem removes the view again.
 */
package com.example.netvmeet.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * viewpager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
	ArrayList<View> views;// 内容集合
	public ViewPagerAdapter(ArrayList<View> views)
	{
		this.views = views;
	}
	@Override
	public int getCount() {
		if (views == null)
		{
			return 0;
		}
		return views.size();

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		container.addView(this.views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		// Positions past the end of the current list are skipped, so get() is never called out of
		// range.
		if (position >= views.size())
		{
			return;
		}
		container.removeView(this.views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	
}
