/*
 * ViewPager whose height follows its first child instead of filling the parent. onMeasure measures
 * child 0 with the pager's own specs, and measureHeight picks the final height from that child and
 * the height spec.
 */
package com.example.netvmeet.meetingcalendar.view;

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

        View view = getChildAt(0);
        if (view != null) {
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, view));
    }

    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY keeps the given size. Otherwise the child's height is used, capped by the limit
        // under AT_MOST: with an 800 limit, a 600-high child gives 600 and a 900-high child gives
        // 800. With no child the height is 0.
        if (specMode != MeasureSpec.EXACTLY) {
            result = (view != null) ? view.getMeasuredHeight() : 0;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        return result;
    }
}
