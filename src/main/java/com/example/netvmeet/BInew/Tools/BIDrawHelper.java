/*
 * Static routines that draw chart parts (markers, guide dots, curved and straight series lines,
 * bar columns, banded level bars, comparison bars and plain bars) onto a Canvas with a Paint the
 * caller supplies, taking sizes and series settings from LineBarObj. They share one mapping: a
 * value v is plotted at y = xAxisY − v/ySpacing + xAxisOffset/ySpacing, and item i sits at
 * paddingLeft + (i + 0.5)·itemWidth, or at paddingLeft + i·itemWidth where obj.isShowPoints() is
 * used. Each routine changes the paint's style, colour, alpha or stroke width and leaves it
 * changed, so callers should set the paint before each call.
 */
package com.example.netvmeet.BInew.Tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.example.netvmeet.BInew.Beans.LineBarObj;

public class BIDrawHelper {

    /**
     * Draws a triangle from startY to one unit above arrowTipY, a rounded square of side 2·unit
     * centred on arrowTipY, then three white vertical strokes inside it, all at the x from
     * obj.getBarWidth(); the paint is left white with stroke width smallCount.
     */
    public static void drawPointerMarker(Canvas canvas, Paint paint, LineBarObj obj, float startY, float arrowTipY) {
        paint.setAlpha(190);
        float centerX = obj.getBarWidth();

        Path path = new Path();
        path.moveTo(centerX, startY);
        path.lineTo(centerX - LineBarObj.unit / 3f, arrowTipY - LineBarObj.unit);
        path.lineTo(centerX + LineBarObj.unit / 3f, arrowTipY - LineBarObj.unit);
        path.close();
        canvas.drawPath(path, paint);

        RectF rectF = new RectF(centerX - LineBarObj.unit, arrowTipY - LineBarObj.unit, centerX + LineBarObj.unit, arrowTipY + LineBarObj.unit);
        canvas.drawRoundRect(rectF, 5f, 5f, paint);

        // setColor also replaces the alpha of 190 set above, so the strokes come out opaque.
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(LineBarObj.smallCount);

        // Each stroke is one unit tall, placed at centerX and half a unit to either side.
        canvas.drawLine(centerX, arrowTipY + LineBarObj.unit / 2f, centerX, arrowTipY - LineBarObj.unit / 2f, paint);
        canvas.drawLine(centerX - LineBarObj.unit / 2f, arrowTipY + LineBarObj.unit / 2f, centerX - LineBarObj.unit / 2f, arrowTipY - LineBarObj.unit / 2f, paint);
        canvas.drawLine(centerX + LineBarObj.unit / 2f, arrowTipY + LineBarObj.unit / 2f, centerX + LineBarObj.unit / 2f, arrowTipY - LineBarObj.unit / 2f, paint);
    }

    /**
     * Draws a vertical guide at obj.getBarWidth() from 10 px above topY to 1 px above the axis,
     * and a dot on the key's series only where that x lands on item index.
     */
    public static void drawValueDot(Canvas canvas, Paint paint, LineBarObj obj, float xAxisY, float topY, float paddingLeft, float xAxisOffset, int index, float itemWidth, float ySpacing, String key) {
        paint.setStrokeWidth(LineBarObj.smallCount);
        float centerX = obj.getBarWidth();
        canvas.drawLine(centerX, topY - 10, centerX, xAxisY - 1, paint);

        // With itemWidth 40, paddingLeft 20 and index 2 this gives 100 with showPoints and 120
        // (the slot centre) without.
        float dotX = obj.isShowPoints()
                ? (index * itemWidth + paddingLeft)
                : ((index * itemWidth + paddingLeft) + ((index + 1) * itemWidth + paddingLeft)) / 2f;

        // Exact float comparison: the dot is drawn only when the guide x was computed the same way
        // as dotX.
        if (centerX == dotX) {
            // The data entry for key must be a Float[] with an element at index.
            Float[] values = (Float[]) obj.getData().get(key);
            float dotY = xAxisY - values[index] / ySpacing + (xAxisOffset / ySpacing);
            canvas.drawCircle(centerX, dotY, LineBarObj.largeCount, paint);
        }
    }

    /**
     * Draws one series as a chain of cubic segments plus filled dots at its first and last points;
     * values needs at least one element, and with exactly one only the dots are drawn.
     */
    public static void drawSmoothCurve(Canvas canvas, Paint paint, int paddingLeft, float xAxisY,
                                       float itemWidth, float ySpacing, float xAxisOffset, LineBarObj obj, Float[] values, String key) {
        int length = values.length;

        float firstPointY = xAxisY - values[0] / ySpacing + xAxisOffset / ySpacing;
        float firstPointX = obj.isShowPoints()
                ? paddingLeft
                : (1f * itemWidth + paddingLeft + paddingLeft) / 2f;

        float lastPointX = obj.isShowPoints()
                ? paddingLeft + (length - 1) * itemWidth
                : (((length - 1) * itemWidth + paddingLeft) + (length * itemWidth + paddingLeft)) / 2f;

        float lastPointY = xAxisY - values[length - 1] / ySpacing + xAxisOffset / ySpacing;

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(firstPointX, firstPointY, LineBarObj.largeCount, paint);
        canvas.drawCircle(lastPointX, lastPointY, LineBarObj.largeCount, paint);

        PointF startPoint = new PointF();
        PointF endPoint = new PointF();

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(240);
        paint.setStrokeWidth(LineBarObj.smallCount);

        // The series whose key equals obj.getKeys() at getLineIndex() gets a wider stroke
        // (mediumCount) and alpha 190 instead of 240.
        int lineIndex = obj.getLineIndex();
        if (obj.getKeys().get(lineIndex).equals(key)) {
            paint.setAlpha(190);
            paint.setStrokeWidth(LineBarObj.mediumCount);
        }

        for (int i = 0; i < values.length - 1; i++) {
            int j = i + 0;
            int k = i + 1;
            float startX = j * itemWidth + paddingLeft;
            float startY = xAxisY - values[j] / ySpacing + xAxisOffset / ySpacing;
            // Without showPoints both ends move to slot centres, e.g. j = 0, itemWidth 40,
            // paddingLeft 20 gives 40 to 80; with showPoints they are the left edges 20 to 60.
            float endX = (k * itemWidth + paddingLeft + (k + 1) * itemWidth + paddingLeft) / 2f;
            float endY = xAxisY - values[k] / ySpacing + xAxisOffset / ySpacing;

            if (obj.isShowPoints()) {
                endX = k * itemWidth + paddingLeft;
            } else {
                startX = (j * itemWidth + paddingLeft + k * itemWidth + paddingLeft) / 2f;
            }

            startPoint.set(startX, startY);
            endPoint.set(endX, endY);

            // Both control points use the segment's middle x, one at each end's height, so the
            // curve leaves and reaches every point horizontally.
            float midX = (startPoint.x + endPoint.x) / 2;
            PointF controlPoint1 = new PointF();
            PointF controlPoint2 = new PointF();
            controlPoint1.y = startPoint.y;
            controlPoint1.x = midX;
            controlPoint2.y = endPoint.y;
            controlPoint2.x = midX;
            Path path = new Path();
            path.moveTo(startPoint.x, startPoint.y);
            path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, endPoint.x, endPoint.y);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Draws one series as straight segments from the first point through each later point, with
     * filled end dots; the path is built before the paint is changed, and the paint ends in FILL
     * style.
     */
    public static void drawPolyline(Canvas canvas, Paint paint, int paddingLeft, float xAxisY,
                                    float itemWidth, float ySpacing, float xAxisOffset, LineBarObj obj, Float[] values, String key) {
        int length = values.length;
        float firstPointX = obj.isShowPoints()
                ? paddingLeft
                : (1f * itemWidth + paddingLeft + paddingLeft) / 2f;

        float firstPointY = xAxisY - values[0] / ySpacing + xAxisOffset / ySpacing;

        Path path = new Path();
        path.moveTo(firstPointX, firstPointY);

        for (int i = 0; i < values.length - 1; i++) {
            int j = i + 1;
            float nextX = j * itemWidth + paddingLeft;
            float nextY = xAxisY - values[j] / ySpacing + xAxisOffset / ySpacing;

            // Slot centre of item j: with j = 1, itemWidth 40 and paddingLeft 20 this is 80.
            float controlX = (((j + 1) * itemWidth + paddingLeft) + nextX) / 2f;

            if (obj.isShowPoints()) {
                controlX = nextX;
            }

            path.lineTo(controlX, nextY);
        }

        float lastPointX = obj.isShowPoints()
                ? paddingLeft + (length - 1) * itemWidth
                : (((length - 1) * itemWidth + paddingLeft) + (length * itemWidth + paddingLeft)) / 2f;

        float lastPointY = xAxisY - values[length - 1] / ySpacing + xAxisOffset / ySpacing;

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(firstPointX, firstPointY, LineBarObj.largeCount, paint);
        canvas.drawCircle(lastPointX, lastPointY, LineBarObj.largeCount, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(240);
        paint.setStrokeWidth(LineBarObj.smallCount);

        int lineIndex = obj.getLineIndex();
        if (obj.getKeys().get(lineIndex).equals(key)) {
            paint.setAlpha(190);
            paint.setStrokeWidth(LineBarObj.mediumCount);
        }

        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }


    /**
     * Fills one full-height column per legend entry, from topY down to the axis and centred on its
     * slot, outlined in white when notShowBorder is false.
     */
    public static void drawBarBackgrounds(Canvas canvas, Paint paint, int paddingLeft, float xAxisY,
                                          float topY, float itemWidth, boolean notShowBorder,
                                          LineBarObj obj, float barWidth) {
        int length = obj.getLegends().length;

        for (int j = 0; j < length; j++) {
            float centerX = (j * itemWidth + paddingLeft + (j + 1) * itemWidth + paddingLeft) / 2f;
            float topBoundary = topY;
            float bottomBoundary = xAxisY;

            // Fill background
            paint.setStyle(Paint.Style.FILL);
            // LineBarObj.tickCount is passed to setColor here, so it must hold a colour value.
            paint.setColor(LineBarObj.tickCount);

            RectF rectF = new RectF(
                    centerX - barWidth / 2,
                    topBoundary,
                    centerX + barWidth / 2,
                    bottomBoundary
            );

            canvas.drawRect(rectF, paint);

            // Draw border if showing border is requested
            if (!notShowBorder) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(1);
                canvas.drawRect(rectF, paint);
            }
        }
    }

    /**
     * Draws one bar per legend entry, coloured by value and position, with "Low", "Medium" and
     * "High" labels 40 px below the axis; values needs at least as many elements as there are
     * legends.
     */
    public static void drawLevelBars(Canvas canvas, Paint paint, boolean rtl, int paddingLeft, float xAxisY,
                                     float itemWidth, float ySpacing, float xAxisOffset, LineBarObj obj,
                                     Float[] values, float barWidth, int axisWidth, float textSize) {
        int length = obj.getLegends().length;

        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        boolean mediumShown = false;
        boolean highShown = false;

        // Display "Low" label at the x-axis position of the first bar
        float startX = paddingLeft + itemWidth / 2f;
        float textY = xAxisY + 40;
        canvas.drawText("Low", startX - barWidth / 2, textY, textPaint);

        for (int i = 0; i < length; i++) {
            float centerX = (i * itemWidth + paddingLeft + (i + 1) * itemWidth + paddingLeft) / 2f;
            float topY = xAxisY - values[i] / ySpacing + xAxisOffset / ySpacing;

            paint.setStyle(Paint.Style.FILL);

            // Set bar color based on value ranges
            if (values[i] > axisWidth) {
                paint.setColor(Color.parseColor("#EAEAEA"));
            } else {
                if (i < 20) {
                    paint.setColor(Color.parseColor("#186322"));
                } else if (i < 30) {
                    paint.setColor(Color.parseColor("#FFEE2C"));
                } else {
                    paint.setColor(Color.parseColor("#d80911"));
                }
            }

            RectF rectF = new RectF(
                    centerX - barWidth / 2,
                    topY,
                    centerX + barWidth / 2,
                    xAxisY
            );

            canvas.drawRect(rectF, paint);

            // Draw border if showing border is requested
            if (!rtl) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(1);
                canvas.drawRect(rectF, paint);
            }

            // Add "Medium" and "High" labels at their corresponding positions
            if (i >= 20 && !mediumShown) {
                canvas.drawText("Medium", centerX - barWidth / 2, xAxisY + 40, textPaint);
                mediumShown = true;
            } else if (i >= 30 && !highShown) {
                canvas.drawText("High", centerX - barWidth / 2, xAxisY + 40, textPaint);
                highShown = true;
            }
        }
    }

    /**
     * For each data2 value, draws a bar from that value's height down by data1's height: with
     * xAxisY 500, ySpacing 2, offset 0, data2 300 and data1 100, the bar spans 350 to 400; the
     * paint's colour on entry is restored after each white outline.
     */
    public static void drawComparisonBars(Canvas canvas, Paint paint, boolean rtl, int paddingLeft,
                                          float xAxisY, float itemWidth, float ySpacing,
                                          float xAxisOffset, LineBarObj obj, Float[] data1,
                                          Float[] data2, String key, float barWidth) {
        int compareColor = paint.getColor();
        int lineWidth = LineBarObj.smallCount;
        int alpha = 240;
        int data1Length = data1.length;

        for (int i = 0; i < data2.length; i++) {
            float centerX = (i * itemWidth + paddingLeft + (i + 1) * itemWidth + paddingLeft) / 2f;
            float topY = xAxisY - data2[i] / ySpacing + xAxisOffset / ySpacing;

            // Where data1 has no entry it counts as 0, so diffHeight equals topY and the bar has
            // zero height.
            float data1Value = i < data1Length ? data1[i] : 0;
            float difference = data2[i] - data1Value;
            float diffHeight = xAxisY - difference / ySpacing + xAxisOffset / ySpacing;

            // Equal values would also give zero height, so the bar is drawn down to the axis
            // instead.
            if (difference == 0) {
                diffHeight = xAxisY;
            }

            int lineIndex = obj.getLineIndex();
            // Once the key matches, the wider stroke and alpha 190 stay for all later bars in this
            // call.
            if (obj.getKeys().get(lineIndex).equals(key)) {
                lineWidth = LineBarObj.mediumCount;
                alpha = 190;
            }

            paint.setAlpha(alpha);
            paint.setStrokeWidth(lineWidth);
            paint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(
                    centerX - barWidth / 2,
                    topY,
                    centerX + barWidth / 2,
                    diffHeight
            );
            canvas.drawRect(rectF, paint);
            if (!rtl) {
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rectF, paint);
                paint.setColor(compareColor);
                paint.setStrokeWidth(lineWidth);
                paint.setAlpha(alpha);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /**
     * Draws each data1 value as a bar from its height down to the x axis, with the same emphasis
     * and white outline rules as drawComparisonBars.
     */
    public static void drawHighlightBars(Canvas canvas, Paint paint, boolean rtl, int paddingLeft,
                                         float xAxisY, float itemWidth, float ySpacing,
                                         float xAxisOffset, LineBarObj obj, Float[] data1,
                                         String key, float barWidth) {
        int compareColor = paint.getColor();
        int lineWidth = LineBarObj.smallCount;
        int alpha = 240;
        int data1Length = data1.length;

        for (int i = 0; i < data1.length; i++) {
            float centerX = (i * itemWidth + paddingLeft + (i + 1) * itemWidth + paddingLeft) / 2f;
            float topY = xAxisY - data1[i] / ySpacing + xAxisOffset / ySpacing;

            float data1Value = i < data1Length ? data1[i] : 0;
            float highlightHeight = xAxisY;

            int lineIndex = obj.getLineIndex();
            if (obj.getKeys().get(lineIndex).equals(key)) {
                lineWidth = LineBarObj.mediumCount;
                alpha = 190;
            }

            paint.setAlpha(alpha);
            paint.setStrokeWidth(lineWidth);
            paint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(
                    centerX - barWidth / 2,
                    topY,
                    centerX + barWidth / 2,
                    highlightHeight
            );
            canvas.drawRect(rectF, paint);
            if (!rtl) {
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rectF, paint);
                paint.setColor(compareColor);
                paint.setStrokeWidth(lineWidth);
                paint.setAlpha(alpha);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }
}
