/*
 * A ViewPager that will not take over a drag while the rectangle passed to set() still reaches
 * past the screen edge in the drag direction. Until then, the gesture stays with the page's
 * content.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.example.netvmeet.service.MyApplication;

public class MyViewPagerPre extends ViewPager {

    int deltaX,downX;
	public MyViewPagerPre(Context context) {
		super(context);
	}

	public MyViewPagerPre(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	RectF bounds;
	public void set(RectF bounds){
		this.bounds = bounds;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = (int) ev.getX() - downX;
			break;

		}
		try {
			// A drag to the right (deltaX > 0) stays with the child while bounds.left is negative.
			// Any other drag stays with the child while bounds.right is past
			// MyApplication.metricsWidth. A down event always reaches super, so the pager records
			// where the gesture starts.
			if(bounds!=null && ev.getAction()!=MotionEvent.ACTION_DOWN){
				if(deltaX>0){
					if(bounds.left<0){
						return false;
					}
				}
				else{
					if(bounds.right>MyApplication.metricsWidth){
						return false;
					}
				}
			}
			
			return super.onInterceptTouchEvent(ev);
		} catch (java.lang.IllegalArgumentException e) {
			return false;
		} 
	}

}
