/*
 * Draws a histogramBean as vertical bars. setDatas stores the bean and requests a redraw. onDraw
 * splits the width into equal slots and fills each value's bar up from the bottom edge, scaled to
 * the larger of the bean's maximum and its largest value.
 */
package com.example.netvmeet.scene.huanbao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.netvmeet.scene.huanbao.bean.histogramBean;

import java.util.List;

/**
 * Vertical bars of a histogramBean: count slots, each value scaled to the bean's maximum.
 */
public class histogramView extends View {
    private histogramBean data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public histogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(histogramBean data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getValues() == null) {
            return;
        }
        List<Float> values = data.getValues();
        // Taking the larger of the two means a bean with count 0 still gets one slot per value.
        int slots = Math.max(data.getCount(), values.size());
        if (slots == 0) {
            return;
        }
        float max = data.getMaxValue();
        for (Float v : values) {
            max = Math.max(max, v);
        }
        float slot = (float) getWidth() / slots;
        int h = getHeight();
        paint.setColor(data.getColor());
        for (int i = 0; i < values.size(); i++) {
            // The bar height is value/max of the view height, e.g. 30 of max 120 in a 200 px view
            // gives top 150; with max at 0 or below, the top stays at the bottom and the bar has
            // no height.
            float top = max > 0 ? h - h * values.get(i) / max : h;
            // Each bar fills the middle half of its slot, with a quarter of the slot left free on
            // each side.
            canvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, h, paint);
        }
    }
}
