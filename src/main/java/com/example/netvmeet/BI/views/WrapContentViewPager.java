/*
 * A ViewPager whose height follows its first child. After the normal measure it re-measures that
 * child and, unless the height is exact, uses the child's measured height, capped by any AT_MOST
 * limit.
 */
package com.example.netvmeet.BI.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapContentViewPager extends ViewPager {
	public WrapContentViewPager(Context context) {
		super(context);
	}

	public WrapContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View firstChild = getChildAt(0);
		if (firstChild != null) {
			// Re-measures child index 0 with the pager's own specs, so its measured height is
			// current before resolveHeight reads it.
			firstChild.measure(widthMeasureSpec, heightMeasureSpec);
		}
		int measuredWidth = getMeasuredWidth();
		int resolvedHeight = resolveHeight(heightMeasureSpec, firstChild);
		setMeasuredDimension(measuredWidth, resolvedHeight);
	}

	private int resolveHeight(int heightMeasureSpec, View firstChild) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		int height;
		switch (mode) {
		case MeasureSpec.EXACTLY:
			height = size;
			break;
		// AT_MOST caps the child height at the spec size, UNSPECIFIED falls through here and
		// leaves it uncapped, and with no child the height is 0.
		case MeasureSpec.AT_MOST:
		default:
			height = firstChild != null ? firstChild.getMeasuredHeight() : 0;
			height = MeasureSpec.UNSPECIFIED == mode ? height : Math.min(height, size);
			break;
		}
		return height;
	}
}
