/*
 * Draws a two-series line chart from a keyIndexLinebean. Margins are a seventh of the width on
 * each side and an eighth of the height top and bottom. onDraw always draws the frame, and then,
 * if a source is set, the legends, x and y labels and both polylines in that order. The top margin
 * holds the legends and the side and bottom margins hold the labels. setDateSource stores the
 * source and redraws; nothing is cached between draws.
 */
package com.example.netvmeet.realtimedata.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.example.netvmeet.realtimedata.bean.keyIndexLinebean;

import java.util.List;

/**
 * Frame with a legend (left and right titles), x and y labels and two polylines: the primary
 * series in red, the secondary in blue, both scaled between minValue and maxValue.
 */
public class RealtimeLineChart extends View {
    /**
     * Null until setDateSource. While it is null, only the empty frame is drawn.
     */
    private keyIndexLinebean dateSource;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RealtimeLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.BLACK);
    }

    public void setDateSource(keyIndexLinebean source) {
        this.dateSource = source;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 700x400 view gives mx 100 and my 50, so the frame spans x 100..600 and y
        // 50..350.
        float w = getWidth(), h = getHeight(), mx = w / 7, my = h / 8;
        linePaint.setStrokeWidth(2);
        // The frame uses a semi-transparent black, #50000000 in ARGB.
        linePaint.setColor(Color.parseColor("#50000000"));
        canvas.drawRect(mx, my, w - mx, h - my, linePaint);
        if (dateSource == null) {
            return;
        }
        // Label and legend text is a third of the top margin, so it scales with the view's height.
        textPaint.setTextSize(my / 3);
        textPaint.setTextAlign(Paint.Align.LEFT);
        legend(canvas, mx, my, Color.RED, dateSource.getLeftTitle());
        // The left legend starts at the left margin and the right legend at mid-width.
        legend(canvas, w / 2, my, Color.BLUE, dateSource.getRightTitle());
        textPaint.setTextAlign(Paint.Align.CENTER);
        List<String> xs = dateSource.getXLabels();
        // At least two labels are needed because the spacing divides by size-1. For example, 5
        // labels over the 500-pixel frame land every 125 pixels from the left edge to the right
        // edge.
        if (xs != null && xs.size() > 1) {
            for (int i = 0; i < xs.size(); i++) {
                canvas.drawText(xs.get(i), mx + i * (w - 2 * mx) / (xs.size() - 1), h - my / 4, textPaint);
            }
        }
        List<String> ys = dateSource.getYLabels();
        if (ys != null && ys.size() > 1) {
            for (int i = 0; i < ys.size(); i++) {
                // Y labels go from the bottom edge upward, centered in the left margin. my/9
                // lowers each baseline so the text sits near its grid line.
                canvas.drawText(ys.get(i), mx / 2, h - my - i * (h - 2 * my) / (ys.size() - 1) + my / 9, textPaint);
            }
        }
        // The blue secondary series is drawn last, so it covers the red one where they cross.
        line(canvas, dateSource.getPrimaryValues(), Color.RED, mx, my);
        line(canvas, dateSource.getSecondaryValues(), Color.BLUE, mx, my);
    }

    private void legend(Canvas canvas, float x, float my, int color, String text) {
        linePaint.setStrokeWidth(3);
        linePaint.setColor(color);
        // A short colored stroke my/2 long at half the top margin height, with the title starting
        // 5 pixels after it.
        canvas.drawLine(x, my / 2, x + my / 2, my / 2, linePaint);
        if (text != null) {
            canvas.drawText(text, x + my / 2 + 5, my * 2 / 3, textPaint);
        }
    }

    private void line(Canvas canvas, List<Float> values, int color, float mx, float my) {
        // X spacing comes from getPointCount, not from the list size, so a series with fewer
        // values ends before the right edge.
        int points = dateSource.getPointCount();
        float range = dateSource.getMaxValue() - dateSource.getMinValue();
        // A zero range would divide by zero, and fewer than two points leaves no spacing, so such
        // a series is skipped.
        if (values == null || points < 2 || range == 0) {
            return;
        }
        float step = (getWidth() - 2 * mx) / (points - 1), inner = getHeight() - 2 * my;
        Path path = new Path();
        for (int i = 0; i < values.size(); i++) {
            // Values are not clamped. For example, with min 0, max 100, value 25 and a plot height
            // of 300 in a 400-pixel view, y = 400 - 50 - 75 = 275.
            float x = mx + i * step, y = getHeight() - my - (values.get(i) - dateSource.getMinValue()) * inner / range;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        linePaint.setStrokeWidth(3);
        linePaint.setColor(color);
        canvas.drawPath(path, linePaint);
    }
}
