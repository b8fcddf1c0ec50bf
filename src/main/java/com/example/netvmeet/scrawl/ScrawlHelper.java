package com.example.netvmeet.scrawl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import com.example.netvmeet.util.Shared;

import java.util.ArrayList;

/**
 * Strokes of a page, kept under the key file name + page index: this device's in
 * Shared.textBuffers, those received from peers in Shared.lineMap. A stroke reads
 * "file≈page≈colorCode≈point∮x,y&x,y&…" with points in bitmap coordinates; the color code is the
 * color's RGB in hex.
 */
public class ScrawlHelper {

    private static final int HIGHLIGHT = Color.parseColor("#FF9C00");

    public String colorToCode(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }

    /** Stroke settings shared by drawing and replay: round, 5 dp wide. */
    public void applyPaintStyle(Context context, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                context.getResources().getDisplayMetrics()));
    }

    public void drawLine(Context context, String fileName, int index, Canvas canvas, Paint paint) {
        int color = paint.getColor();
        float width = paint.getStrokeWidth();
        applyPaintStyle(context, paint);
        drawStrokes(Shared.textBuffers.get(fileName + index), canvas, paint);
        drawStrokes(Shared.lineMap.get(fileName + index), canvas, paint);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private void drawStrokes(ArrayList<StringBuilder> strokes, Canvas canvas, Paint paint) {
        if (strokes == null)
            return;
        for (StringBuilder stroke : new ArrayList<>(strokes)) {
            String[] parts = stroke.toString().split("≈");
            if (parts.length != 4 || !parts[3].contains("∮"))
                continue;
            int color;
            try {
                color = Color.parseColor("#" + parts[2]);
            } catch (IllegalArgumentException e) {
                continue;
            }
            paint.setColor(color);
            // As when drawing: the highlight color is nearly transparent.
            paint.setAlpha(color == HIGHLIGHT ? 7 : 0xFF);
            Path path = new Path();
            int n = 0;
            for (String point : parts[3].substring(parts[3].indexOf('∮') + 1).split("&")) {
                String[] xy = point.split(",");
                if (xy.length != 2)
                    continue;
                try {
                    float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
                    if (n++ == 0)
                        path.moveTo(x, y);
                    else
                        path.lineTo(x, y);
                } catch (NumberFormatException ignored) {
                }
            }
            if (n == 1)
                path.rLineTo(0.5f, 0);
            canvas.drawPath(path, paint);
        }
    }

    /** Drops this device's last stroke on the page; false when there is none. */
    public boolean removeLine(String fileName, int index) {
        ArrayList<StringBuilder> strokes = Shared.textBuffers.get(fileName + index);
        if (strokes == null || strokes.isEmpty())
            return false;
        strokes.remove(strokes.size() - 1);
        return true;
    }

    public void clearLines(String fileName, int index) {
        if (Shared.textBuffers.get(fileName + index) != null)
            Shared.textBuffers.get(fileName + index).clear();
        if (Shared.lineMap.get(fileName + index) != null)
            Shared.lineMap.get(fileName + index).clear();
    }
}
