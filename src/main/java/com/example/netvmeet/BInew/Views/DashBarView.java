/*
 * Draws a bar chart from a LineBarObj by walking its data map and passing each "BARADD" series to
 * BIDrawHelper.drawLevelBars, together with the column geometry and a value-per-pixel scale worked
 * out here. onSizeChanged fixes the padding and fills the object's unit sizes, and onDraw turns
 * them into the content bounds that drawBars reads. setCurrentY and setLineBarObj both trigger a
 * redraw.
 */
package com.example.netvmeet.BInew.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.example.netvmeet.BInew.Beans.BIbaseObj;
import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIDrawHelper;
import com.example.netvmeet.R;

import java.util.Map;

public class DashBarView  extends View {
    public float bottomY;
    public float axisY;
    public float contentLeft;
    public float contentTop;
    public float contentRight;
    public float barStartX;
    public float columnWidth = 0;
    private final String tag = "DashBarView";
    private DisplayMetrics displayMetrics;
    private float textSize;
    private Paint paint;
    private Context context;
    private LineBarObj lineBarObj;
    // 柱的宽度(px)
    private float barWidth = 30;
    private float minValue;
    private float valueScale;

    /**
     * Passed unchanged to drawLevelBars on every draw; setCurrentY replaces it and redraws.
     */
    private int currentY = 100000;
    public void setCurrentY(int currentY){
        this.currentY = currentY;
        invalidate();
    }

    public DashBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        setBackgroundColor(this.getResources().getColor(R.color.bi_whole_bg));
        Log.i(tag, "LineBarView LineBarView");
        displayMetrics = context.getResources().getDisplayMetrics();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                displayMetrics);
    }

    /**
     * barStartX is seeded from the object's stored bar width. When that is 0 it falls back to the
     * left padding, which is still 0 before the first layout, so onSizeChanged repeats this step
     * after padding is set.
     */
    public void setLineBarObj(LineBarObj lineBarObj) {
        Log.i(tag, "LineBarView setLineBarObj");
        if (lineBarObj == null) {
            return;
        }
        this.lineBarObj = lineBarObj;
        barStartX = lineBarObj.getBarWidth();
        if (barStartX == 0) {
            barStartX = getPaddingLeft();
            lineBarObj.setBarWidth(barStartX);
        }

        invalidate();
    }

    public DashBarView(Context context) {
        this(context, null);
    }

    public DashBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i(tag, "LineBarView onDraw");
        // Fills the whole canvas with white, covering the background color set in the constructor.
        canvas.drawColor(Color.WHITE);
        if (lineBarObj == null)
            return;
        float strokeWidth = paint.getStrokeWidth();
        contentLeft = getPaddingLeft();
        contentRight = getWidth() - getPaddingRight();
        contentTop = getPaddingTop() + strokeWidth;
        bottomY = getHeight() - getPaddingBottom() - BIbaseObj.unit - BIbaseObj.offsetUnit;
        axisY = bottomY + BIbaseObj.offsetUnit;

        drawBars(canvas);
    }

    private void drawBars(Canvas canvas) {
        float maxValue = 0;
        minValue = 0;
        valueScale = 0;
        if (!lineBarObj.isShowPoints()) {
            // Columns divide the content width by the legend count, or by one less when points are
            // shown. For example, a 600px width with 6 legends gives 100px columns, or 120px with
            // points.
            columnWidth = (contentRight - contentLeft) / (lineBarObj.getLegends().length);
        } else {
            columnWidth = (contentRight - contentLeft) / (lineBarObj.getLegends().length - 1);
        }
        if (lineBarObj.isShowBars()) {
            // With bars shown, each bar takes two thirds of its column, e.g. 80px of a 120px
            // column.
            barWidth = 2 * columnWidth / 3;
        } else {
            barWidth = columnWidth;
        }
        for (Map.Entry<String, Float[]> entry : lineBarObj.getData().entrySet()) {
            String key = entry.getKey();
            // Any key that does not already end in "_0" gets "_0" appended, so "a_BARADD_255_1"
            // becomes "a_BARADD_255_1_0" and its fourth part is still "1".
            if (!key.endsWith("_0") || key.endsWith("_1")) {
                key = key + "_0";
            }
            String[] keys = key.split("_");
            // A key with fewer than four underscore-separated parts stops the loop, so the entries
            // after it in the map are not drawn during this pass.
            if (keys.length < 4) {
                return;
            }
            String keyType = keys[1];
            String keyColor = keys[2];
            String varType = (keys[3]);
            Float[] values = entry.getValue();
            Float[] addons = null;
            switch (varType) {
                case "0":
                    if (lineBarObj.getBarData() != null)
                        addons = lineBarObj.getBarData().get(key);
                    break;
                case "1":
                    if (lineBarObj.getLineData() != null)
                        addons = lineBarObj.getLineData().get(key);
                    break;
                default:
                    break;
            }

            // The third key part is parsed as a decimal color int; a non-numeric part throws
            // NumberFormatException.
            paint.setColor(new Integer(keyColor));
            if ("0".equals(varType)) {
                maxValue = lineBarObj.getYMax();
                minValue = lineBarObj.getYMin();
            } else if ("1".equals(varType)) {
                maxValue = lineBarObj.getXMin();
                minValue = lineBarObj.getXMax();
            }
            // Value units per pixel over the drawable height. For example, a range from 0 to 100
            // over a 200px height gives 0.5.
            valueScale = (maxValue - minValue) / (bottomY - contentTop);
            switch (keyType) {
                case "BARADD":
                    if (addons != null) {
                        // A series is drawn only when it is "BARADD" and has a matching entry,
                        // under the extended key, in the bar or line map picked by its fourth key
                        // part.
                        BIDrawHelper.drawLevelBars(canvas, paint, lineBarObj.isShowBars(), getPaddingLeft(), bottomY, columnWidth, valueScale, minValue, lineBarObj, values, barWidth,
                                currentY,textSize);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (lineBarObj == null) {
            return;
        }
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        float value = 40;
        int marginTab = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                outMetrics);

        float barbottom = 17;
        int bottomPaddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barbottom,
                outMetrics);

        float barRight = 17;
        int rightPaddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barRight,
                outMetrics);

        // The left and right padding are both 17dp, the top is 40dp and the bottom is 17dp.
        setPadding(rightPaddingSize, marginTab, rightPaddingSize, bottomPaddingPixel);

        if (lineBarObj.unit == 0) {
            lineBarObj.unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    outMetrics);
            lineBarObj.offsetUnit = lineBarObj.unit * 3 / 2;
            lineBarObj.largeCount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    outMetrics);
            lineBarObj.mediumCount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    outMetrics);
            lineBarObj.smallCount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    outMetrics);
            lineBarObj.tickCount = context.getResources().getColor(R.color.bi_grag_bar_bg);
            paint.setStrokeWidth(lineBarObj.smallCount);
        }
        if (barStartX == 0) {
            barStartX = getPaddingLeft();
            lineBarObj.setBarWidth(barStartX);
        }
    }

}
