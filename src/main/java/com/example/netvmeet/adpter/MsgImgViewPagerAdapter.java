/*
 * Pages through the image paths in the shared static Bimp.showList, creating one ZoomImageView per
 * page and removing it when the ViewPager destroys that page. Paths that fail the image check show
 * a default bitmap decoded once in the constructor. Each page is tagged with its position so that
 * getItemPosition can force the current page to be rebuilt after notifyDataSetChanged.
 */
package com.example.netvmeet.adpter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.imagecheckdemo.Bimp;
import com.example.netvmeet.R;
import com.example.netvmeet.imgTools.ImgTools;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BitmapUtil;
import com.example.netvmeet.views.ZoomImageView;

public class MsgImgViewPagerAdapter extends PagerAdapter {
	private ViewPager viewPager;
	private RelativeLayout container;
	/**
	 * zoomable and the outer container are passed to every ZoomImageView the adapter creates.
	 */
	private boolean zoomable;
	// 默认加载图片
	private Bitmap defaultBitmap;
	


	public MsgImgViewPagerAdapter(Activity activity, ViewPager viewPager, RelativeLayout container,boolean zoomable) {
		this.viewPager = viewPager;
		this.container = container;
		this.zoomable = zoomable;
		defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ai61);
	}

	@Override
	public int getCount() {
		return Bimp.showList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }

	public View createPage(ViewGroup container, int position) {

		ZoomImageView v = new ZoomImageView(container.getContext(),
				null, this.container,this.zoomable);
		// The two -1 values are MATCH_PARENT for width and height, so each page fills the pager.
		container.addView(v,-1,-1);
		

		if(!ImgTools.isInvalidImage(Bimp.showList.get(position))){
			
			// Valid files are decoded against the screen width and height rather than at full
			// size.
			v.setImageBitmap(BitmapUtil.decodeSampledFile(Bimp.showList.get(position), MyApplication.metricsWidth, MyApplication.metricsHeight));
		}else{
			v.setImageBitmap(defaultBitmap);
		}
		// 设置标签，在ViewPager切换时使用
		v.setTag(position);

		return v;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }

	// 和notifyDataSetChanged配合使用，会重走instantiateItem方法,否则viewPager不会刷新界面
	@Override
	public int getItemPosition(Object object) {

		// Example: if the pager shows item 2, the page tagged 2 returns POSITION_NONE and is
		// destroyed and instantiated again; every other page keeps the parent's default.
		int tag = (int) ((View) object).getTag();
		int currentItem = viewPager.getCurrentItem();
		if (currentItem == tag) {
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}
	
	

}
