/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each view is itself the page key, so
 * isViewFromObject matches by identity.
 */
package com.example.netvmeet.scene.keyindex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * \u5173\u952e\u6307\u6807ViewPager\u7684adapter
 * 
 */
public class KeyIndexViewPageAdapter extends PagerAdapter {
	private List<View> pages;

	public KeyIndexViewPageAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		if (pages == null)
			return 0;
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A position past the end of the list is ignored, so destroying a page after the list
		// shrank does nothing.
		if (position >= pages.size()) {
			return;
		}
		container.removeView(pages.get(position)); // \u5220\u9664\u9875\u5361
	}

}
