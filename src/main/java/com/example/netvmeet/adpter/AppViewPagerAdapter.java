/*
 * Supplies ViewPager pages, one center-cropped ImageView per drawable resource id. Each ImageView
 * is added to the container and also returned as the page key, so isViewFromObject compares by
 * identity and destroyItem removes that view.
 */
package com.example.netvmeet.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AppViewPagerAdapter extends PagerAdapter{
	
	
	private int[] imageResIds;
	private Context context;
	
	public AppViewPagerAdapter(Context context,int[] imageResIds){
		this.context = context;
		this.imageResIds = imageResIds;
	}

	@Override
	public int getCount() {
		// A null array gives zero pages.
		if(imageResIds == null){
			return 0;
		}
		return imageResIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(imageResIds[position]);
		container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		
		return imageView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Positions past the array's end are ignored.
		if(position >= imageResIds.length){
			return ;
		}
		container.removeView((View)object);
	}

}
