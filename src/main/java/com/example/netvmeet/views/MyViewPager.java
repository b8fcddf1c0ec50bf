/*
 * A ViewPager that claims every touch in its area and turns a short press-and-release into a
 * single-tap callback. Intercepting always sends touches to onTouchEvent here rather than to the
 * pages. That method asks the parent not to intercept while the finger is down, and allows it
 * again on lift or cancel. A release close to the press point fires the listener set by
 * setOnSingleTouchListener and skips the pager's own paging logic.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class MyViewPager extends ViewPager {

	PointF downPoint = new PointF();
	PointF movePoint = new PointF();
	OnSingleTouchListener singleTouchListener;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (interceptParent != null)
			interceptParent.requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		movePoint.x = ev.getX();//当前坐标
		movePoint.y = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {//触摸
			downPoint.x = ev.getX();//起始坐标
			downPoint.y = ev.getY();
			
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {//UP动作
			// Example: a press at (100, 50) and a release at (106, 47) differ by 6 and 3, both
			// under 10, so this counts as a tap.
			if (Math.abs(downPoint.x - movePoint.x) < 10
					&& Math.abs(downPoint.y - movePoint.y) < 10) {//判断中心10px是否是最后坐标
				fireSingleTap();//触摸离开屏幕则触发按键事件，然后返回，终止继续运动
				return true;
			}
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.onTouchEvent(ev);
	}

	public interface OnSingleTouchListener {
		public void onSingleTap();
	}

	public void fireSingleTap() {
		if (singleTouchListener != null)
			singleTouchListener.onSingleTap();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener) {
		this.singleTouchListener = singleTouchListener;
	}

	private ViewGroup interceptParent;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always true, even on the down event, so the pages never receive touches and all paging
		// runs through onTouchEvent.
		return true;
	}
}
