/*
 * Draws two line series on a custom View from a keyIndexLinebean that setDateSource stores before
 * calling invalidate, so that onDraw runs again. onDraw insets a plot box by a seventh of the
 * width and an eighth of the height and draws a legend in the top margin. It then spreads labels
 * along the bottom and up the left side, and builds one path per series. Both series are scaled so
 * that getLastValue sits on the bottom edge and getNowValue sits on the top edge. The paints are
 * created in the two-argument constructor, which the one-argument constructor also reaches.
 */
package com.example.netvmeet.scene.keyindex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.example.netvmeet.scene.keyindex.bean.keyIndexLinebean;

public class KeyIndexLineChart extends View {

    private Paint redPaint;
    private Paint bluePaint;
    private Paint gridPaint;
    private Paint centerTextPaint;
    private Paint leftTextPaint;
    private keyIndexLinebean dateSource;

    public KeyIndexLineChart(Context context) {
        this(context, null);
    }

    public void setDateSource(keyIndexLinebean source) {
        this.dateSource = source;
        invalidate(); // 触发重绘
    }

    public KeyIndexLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyIndexLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(3);
        redPaint.setStrokeCap(Paint.Cap.ROUND);
        redPaint.setStyle(Paint.Style.STROKE);

        bluePaint = new Paint();
        bluePaint.setAntiAlias(true);
        bluePaint.setColor(Color.BLUE);
        bluePaint.setStrokeWidth(3);
        bluePaint.setStrokeCap(Paint.Cap.ROUND);
        bluePaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(2);

        int color = Color.parseColor("#50000000");//半透明的黑色
        gridPaint.setColor(color);

        leftTextPaint = new Paint();
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setTextAlign(Paint.Align.LEFT);
        leftTextPaint.setColor(Color.BLACK);

        centerTextPaint = new Paint();
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The division is done in int before widening, so the margins are whole pixels: a width of
        // 700 gives marginX 100, and a height of 800 gives marginY 100.
        float marginX = getWidth() / 7;
        float marginY = getHeight() / 8;
        canvas.drawLine(marginX, marginY, getWidth() - marginX, marginY, gridPaint);//上横线
        canvas.drawLine(marginX, marginY, marginX, getHeight() - marginY, gridPaint);//左竖线
        canvas.drawLine(marginX, getHeight() - marginY, getWidth() - marginX, getHeight() - marginY, gridPaint);//下横线
        canvas.drawLine(getWidth() - marginX, marginY, getWidth() - marginX, getHeight() - marginY, gridPaint);//右竖线

        if (dateSource != null) {
            // The legend text is a third of the top margin high, so a margin of 100 gives a size
            // of about 33.3.
            leftTextPaint.setTextSize(marginY / 3);
            // The blue swatch is half a horizontal margin long and sits halfway down the top
            // margin; the unit text follows it, so the blue series is labelled by the unit.
            canvas.drawLine(marginX, marginY / 2, marginX + marginX / 2, marginY / 2, bluePaint);
            // The text starts 5 px right of the swatch, with its baseline at two thirds of the top
            // margin less 3 px.
            canvas.drawText(dateSource.getUnit(), marginX + marginX / 2 + 5, marginY / 3 * 2 - 3, leftTextPaint);

            // The red swatch starts at the horizontal centre and is followed by the name, so the
            // red series is labelled by the name.
            canvas.drawLine(getWidth() / 2, marginY / 2, getWidth() / 2 + marginX / 2, marginY / 2, redPaint);
            canvas.drawText(dateSource.getName(), getWidth() / 2 + marginX / 2 + 5, marginY / 3 * 2 - 3, leftTextPaint);

            centerTextPaint.setTextSize(marginY / 3);
            if (dateSource.getLabels() != null) {
                // Dividing the plot width by the label count minus one puts the first label on the
                // left edge and the last on the right; a width of 700 with 6 labels gives 500 / 5
                // = 100 px apart.
                float x = (getWidth() - marginX - marginX) / (dateSource.getLabels().size() - 1);

                for (int i = 0; i < dateSource.getLabels().size(); i++) {
                    // The baseline is 7.75 margins down, which is three quarters of the way into
                    // the bottom margin, since the bottom edge sits at height minus one margin.
                    canvas.drawText(dateSource.getLabels().get(i), marginX + i * x, marginY / 4 * 3 + marginY * 7, centerTextPaint);
                }
            }
            centerTextPaint.setTextSize(marginY / 3);
            if (dateSource.getSubLabels() != null) {
                // Label 0 lands on the bottom edge and the last label on the top edge; the labels
                // are centred at half the left margin, and the +9 lowers each baseline toward its
                // grid line.
                float y = (getHeight() - marginY - marginY) / (dateSource.getSubLabels().size() - 1);
                for (int i = 0; i < dateSource.getSubLabels().size(); i++) {
                    canvas.drawText(dateSource.getSubLabels().get(i), marginX / 2, getHeight() - marginY - i * y + 9, centerTextPaint);
                }
            }

            // The step comes from getIndex, not from the list sizes, so getIndex points fill the
            // full width and a shorter list stops early.
            float x = (getWidth() - marginX - marginX) / (dateSource.getIndex() - 1);
            Path pathNow = new Path();
            Path pathLast = new Path();

            // Both lists must be non-null, or both paths stay empty and the drawPath calls below
            // draw nothing.
            if (dateSource.getLastValues() != null && dateSource.getValues() != null) {
                for (int i = 0; i < dateSource.getValues().size(); i++) {
                    if (i > 0) {
                        // This maps a value linearly from lastValue at the bottom edge to nowValue
                        // at the top: with a height of 800, marginY 100, last 300, now 340 and
                        // value 320, y = 700 - 20 * 600 / 40 = 400, which is mid-plot.
                        pathNow.lineTo(marginX + i * x, getHeight() - marginY - (dateSource.getValues().get(i) - dateSource.getLastValue()) * (getHeight() - marginY - marginY) / (dateSource.getNowValue() - dateSource.getLastValue()));
                    } else {
                        // The first point must use moveTo to start the path, so that no line is
                        // drawn from the origin.
                        pathNow.moveTo(marginX + i * x, getHeight() - marginY - (dateSource.getValues().get(i) - dateSource.getLastValue()) * (getHeight() - marginY - marginY) / (dateSource.getNowValue() - dateSource.getLastValue()));
                    }

                }
                // The previous series reuses the same step and vertical scale, so the two lines
                // can be compared on the same axes.
                for (int i = 0; i < dateSource.getLastValues().size(); i++) {
                    if (i > 0) {
                        pathLast.lineTo(marginX + i * x, getHeight() - marginY - (dateSource.getLastValues().get(i) - dateSource.getLastValue()) * (getHeight() - marginY - marginY) / (dateSource.getNowValue() - dateSource.getLastValue()));
                    } else {
                        pathLast.moveTo(marginX + i * x, getHeight() - marginY - (dateSource.getLastValues().get(i) - dateSource.getLastValue()) * (getHeight() - marginY - marginY) / (dateSource.getNowValue() - dateSource.getLastValue()));
                    }
                }
            }
            // Red is drawn first, so the blue line covers it where the two overlap.
            canvas.drawPath(pathNow, redPaint);
            canvas.drawPath(pathLast, bluePaint);


        }
    }
}
