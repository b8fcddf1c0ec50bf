/*
 * Draws a centred row of page dots for a ViewPager, filling the dot of the selected page and
 * outlining the others. setViewPager records the current item and registers a listener that
 * updates current and redraws on every page selection. onDraw reads the page count from the
 * pager's adapter on each pass.
 */
package com.example.netvmeet.BI.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page; the current page's dot is filled.
 */
public class CircleIndicator extends View {
    private ViewPager viewPager;
    private int current;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Nothing is drawn with no pager, no adapter, or fewer than two pages.
        if (count < 2) {
            return;
        }
        // Dot radius is 3 dp, capped at half the view height so dots never get clipped vertically.
        float r = Math.min(getHeight() / 2f, getResources().getDisplayMetrics().density * 3);
        float gap = r * 4;
        // Centres the row. Example: density 2, height 40 and width 200 give r 6 and gap 24. Three
        // pages give x = (200 - 48) / 2 = 76, so dots sit at 76, 100 and 124.
        float x = (getWidth() - gap * (count - 1)) / 2, y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(0xff888888);
            canvas.drawCircle(x + i * gap, y, r, paint);
        }
    }
}
