/*
 * Legend that splits its height equally among the entries of list and draws each one as a colored
 * swatch with its name beside it. setList replaces the list and redraws; a null or empty list
 * draws nothing.
 */
package com.example.netvmeet.BIDemo.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Legend of the heat map: one row per color area, a swatch followed by its name.
 */
public class ColorView extends View {
    private List<MycolorArea> list;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<MycolorArea> list) {
        this.list = list;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (list == null || list.isEmpty()) {
            return;
        }
        float row = (float) getHeight() / list.size();
        // The swatch side is 70% of the row height, capped at 14 dp, and doubles as the text size.
        // Example: height 140, four entries and density 2 give row 35 and box min(24.5, 28) =
        // 24.5.
        float box = Math.min(row * 0.7f, getResources().getDisplayMetrics().density * 14);
        paint.setTextSize(box);
        for (int i = 0; i < list.size(); i++) {
            float top = i * row + (row - box) / 2;
            paint.setColor(list.get(i).getColor());
            // The swatch is 1.5 boxes wide; the text starts at 2 boxes, leaving half a box of
            // space.
            canvas.drawRect(0, top, box * 1.5f, top + box, paint);
            paint.setColor(0xff333333);
            canvas.drawText(list.get(i).getName(), box * 2, top + box * 0.85f, paint);
        }
    }
}
