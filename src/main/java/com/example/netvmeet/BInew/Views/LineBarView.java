/*
 * Draws a combined bar and line chart from a LineBarObj: each frame paints column backgrounds,
 * then every data series, then a header with the highlighted value and a pointer marker. Series
 * keys are underscore-separated fields, read as label, type (LINE, CURVE, BAR or BARADD), integer
 * color and axis flag "0" or "1". Column step, bar width, scale and minimum are worked out again
 * on each draw and passed to BIDrawHelper. Touches go to a gesture detector first; a finger lift
 * it does not handle moves indicatorX to the column at the object's bar index and stores it back
 * through setBarWidth.
 */
package com.example.netvmeet.BInew.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.netvmeet.BInew.Beans.LineBarObj;
import com.example.netvmeet.BInew.Tools.BIDrawHelper;
import com.example.netvmeet.BInew.Tools.IntCallback;
import com.example.netvmeet.BInew.Tools.IntListener;
import com.example.netvmeet.R;

import java.util.Map;


/**
 * 柱线图的view
 */
public class LineBarView extends BIbaseView implements View.OnTouchListener {

    //说明：指针X表示indicatorX，是某个时间对应的线图中的标记点+x坐标
    public float indicatorX;

    //定义柱的宽度
    private float barWidth = 30;
    //X阶梯宽度
    public float stepWidth = 0;
    //数据源
    private LineBarObj lineBarObj;
    //手势监听
    private IntCallback moveListener;
    private IntListener clickListener;
    private LineBarGestureDecture gestureHandler;
    private GestureDetector gestureDetector;
    //比例关系
    private float scale;
    /**
     * Both minValue and scale are fields, but drawSeries rebuilds them for each series, so after a
     * frame they hold the values of the last series drawn.
     */
    private float minValue;
    private Context context;

    public LineBarView(Context context) {
        this(context, null);
    }

    public LineBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        setBackgroundColor(getResources().getColor(R.color.bi_whole_bg));

    }

    //手势监听
    public void setOnMoveListen(IntCallback intCallback) {
        // gestureHandler is only created in setLineBarObj, so this setter must be called after it;
        // a null callback is stored but not passed on.
        this.moveListener = intCallback;
        if (moveListener != null) {
            gestureHandler.setScrollListener(intCallback);
        }
    }

    //单击事件
    public void setOnSingleClickListner(IntListener intListener) {
        // Like setOnMoveListen, this needs setLineBarObj to have run first so that gestureHandler
        // exists.
        this.clickListener = intListener;
        if (clickListener != null) {
            gestureHandler.setTapListener(intListener);
        }
    }

    public LineBarObj getLineBarObj() {
        return lineBarObj;
    }

    public void setLineBarObj(LineBarObj lineBarObj) {
        // A null object is ignored and the chart keeps showing the previous data.
        if (lineBarObj == null) return;
        super.setBIbaseObj(lineBarObj);//设置全局界面参数
        this.lineBarObj = lineBarObj;
        // The paint belongs to the data object; the drawing code changes its color and text
        // alignment as it goes.
        this.paint = lineBarObj.getPaint();
        this.paint.setAntiAlias(true);
        // The object's barWidth value holds the indicator x: -1 makes drawSeries place it on the
        // first column, and 0 makes onSizeChanged put it at the left padding.
        this.indicatorX = lineBarObj.getBarWidth();
        //手势监听
        gestureHandler = new LineBarGestureDecture(this);
        gestureDetector = new GestureDetector(gestureHandler);
        setOnTouchListener(this);
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //未设置数据 不绘制图形
        if (lineBarObj == null) return;

        //1、绘制横纵坐标轴数据
        drawScale(canvas);
        //2、绘制各数据系列
        drawSeries(canvas);
        //3、绘制标识
        int lineIndex = lineBarObj.getLineIndex();
        String currentKey = lineBarObj.getKeys().get(lineIndex);
        //显示x或者y标签
        String axis = currentKey.split("_")[3];
        //获取坐标
        int barIndex = lineBarObj.getBarIndex();
        Float[] pointF = lineBarObj.getData().get(currentKey);
        // A bar index past the end of the highlighted series is clamped to its last value, e.g.
        // barIndex 7 with 5 values gives index 4.
        int indexNum = barIndex <= pointF.length - 1 ? barIndex : pointF.length - 1;
        paint.setColor(new Integer(currentKey.split("_")[2]));

        String legendTitle = lineBarObj.getLegends()[indexNum];
        // By default the header baseline sits two-thirds down the top padding; with a legend it
        // moves to 57dp so it clears the legend.
        float offDp = getPaddingTop() * 2 / 3;

        //是否显示legend
        if(lineBarObj.isShowLegend()) {
            offDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57f, this.context.getResources().getDisplayMetrics());
        }

        /**<!--标签-->*/
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(legendTitle, getPaddingLeft()*3/4, offDp, paint);

        /**<!--显示坐标轴对应的X、Y轴数据-->*/
        paint.setTextAlign(Paint.Align.RIGHT);
        // The header texts are right-aligned and chained leftward: axis title at endX, the value
        // to its left with a 5px gap, then key field 0 with a 10px gap in total.
        if (lineBarObj.isVisible()) {
            String axisData = lineBarObj.getXAxisTitle();
            if ("1".equals(axis)) {
                axisData = lineBarObj.getYAxisTitle();
            }
            /**<!--单位显示-->*/
            canvas.drawText(axisData, endX, offDp, paint);
            String data = "" + lineBarObj.getData().get(currentKey)[indexNum];
            canvas.drawText(data, endX - paint.measureText(axisData) - 5, offDp, paint);
            /**<!--对比-->*/
            canvas.drawText(currentKey.split("_")[0], endX - paint.measureText(data) - paint.measureText(axisData) - 10, offDp, paint);

        }
        /**<!--绘制显示坐标-->*/
        if (lineBarObj.isShowLines()) {
            // Only line and curve series get a value dot; the pointer marker is drawn for every
            // type. The minimum and scale are taken from the axis of the highlighted series.
            if ("LINE".equals(currentKey.split("_")[1]) || "CURVE".equals(currentKey.split("_")[1])) {
                // The dot uses the same min/max pairing as drawSeries, so it lands on the plotted
                // line: axis "1" takes its minimum from getXMax.
                float dotMin = "1".equals(axis) ? lineBarObj.getXMax() : lineBarObj.getYMin();
                float dotMax = "1".equals(axis) ? lineBarObj.getXMin() : lineBarObj.getYMax();
                BIDrawHelper.drawValueDot(canvas, paint, lineBarObj, bottomY, topY, getPaddingLeft(), dotMin, indexNum, stepWidth, (dotMax - dotMin) / (bottomY - topY), currentKey);
            }
            BIDrawHelper.drawPointerMarker(canvas, paint, lineBarObj, bottomY, axisY);
        }
    }

    /**<!--Y轴数据-->*/
    private void drawScale(Canvas canvas) {
        // With labels hidden, drawing stops here, but drawSeries still computes stepWidth and
        // barWidth for the frame.
        if (!lineBarObj.isShowLabels()) return;
        if (!lineBarObj.isShowPoints()) {
            // Without points each legend gets a full column; with points the values sit on column
            // edges, e.g. width 600 and 6 legends give 100 or 120.
            stepWidth = (endX - startX) / lineBarObj.getLegends().length;
        } else {
            stepWidth = (endX - startX) / (lineBarObj.getLegends().length - 1);
        }

        if (lineBarObj.isShowBars()) {
            // Bars take two-thirds of a column, e.g. a step of 90 gives bars 60 wide.
            barWidth = stepWidth * 2 / 3;
        } else {
            barWidth = stepWidth;
        }
        BIDrawHelper.drawBarBackgrounds(canvas, paint, getPaddingLeft(), bottomY, topY, stepWidth, lineBarObj.isShowBars(), lineBarObj, barWidth);
    }

    /**<!--绘制各数据系列-->*/
    private void drawSeries(Canvas canvas) {

        // Reset every frame.
        float maxValue = 0;
        minValue = 0;
        scale = 0;

        if (!lineBarObj.isShowPoints()) {
            stepWidth = (endX - startX) / lineBarObj.getLegends().length;
        } else {
            stepWidth = (endX - startX) / (lineBarObj.getLegends().length - 1);
        }

        // The first column's center is paddingLeft + stepWidth/2, e.g. padding 40 and step 100
        // give 90; in point mode it is the left padding itself.
        if (indicatorX == -1) {
            indicatorX = (getPaddingLeft() + stepWidth * (1) + getPaddingLeft()) / 2;
            if (lineBarObj.isShowPoints()) {
                indicatorX = getPaddingLeft();
            }
            lineBarObj.setBarWidth(indicatorX);
        }

        if (lineBarObj.isShowBars()) {
            barWidth = stepWidth * 2 / 3;
        } else {
            barWidth = stepWidth;
        }

        for (Map.Entry<String, Float[]> entry : lineBarObj.getData().entrySet()) {

            String oldKey = entry.getKey();
            // Keys that do not end in "_0" get "_0" appended, so the split below yields a trailing
            // field while fields 0 to 3 stay the same.
            if (!oldKey.endsWith("_0") || oldKey.endsWith("_1")) {
                oldKey = oldKey + "_0";
            }
            String[] args = oldKey.split("_");
            // A malformed key ends the whole pass, so the series after it in map order are not
            // drawn either.
            if (args.length < 4) {
                return;
            }

            String type = args[1];
            String color = args[2];
            String axis = args[3];

            Float[] pointF = entry.getValue();
            Float[] pointFadd = null;
            // Comparison data for BARADD comes from the bar map for axis "0" and from the line map
            // for axis "1", under the normalized key.
            if("0".equals(axis)) {
                if (lineBarObj.getBarData() != null) {
                    pointFadd = lineBarObj.getBarData().get(oldKey);
                }
            }else if("1".equals(axis)){
                if (lineBarObj.getLineData() != null) {
                    pointFadd = lineBarObj.getLineData().get(oldKey);
                }
            }

            paint.setColor(new Integer(color));
            if ("0".equals(axis)) {
                maxValue = lineBarObj.getYMax();
                minValue = lineBarObj.getYMin();
            } else if ("1".equals(axis)) {
                // Axis "1" takes its maximum from getXMin and its minimum from getXMax; any other
                // flag keeps the previous series' range.
                maxValue = lineBarObj.getXMin();
                minValue = lineBarObj.getXMax();
            }
            // Value units per pixel, e.g. range 0 to 100 over bottomY 500 and topY 100 gives 0.25.
            scale = (maxValue - minValue) / (bottomY - topY);

            //绘图
            switch (type) {
                case "LINE":
                    BIDrawHelper.drawPolyline(canvas, paint, getPaddingLeft(), bottomY, stepWidth, scale, minValue, lineBarObj, pointF, oldKey);
                    break;
                case "CURVE":
                    BIDrawHelper.drawSmoothCurve(canvas, paint, getPaddingLeft(), bottomY, stepWidth, scale, minValue, lineBarObj, pointF, oldKey);
                    break;
                case "BAR":
                    BIDrawHelper.drawHighlightBars(canvas, paint, lineBarObj.isShowBars(), getPaddingLeft(), bottomY, stepWidth, scale, minValue, lineBarObj, pointF, oldKey, barWidth);
                    break;
                case "BARADD":
                    // A BARADD series with no matching comparison array is skipped.
                    if (pointFadd == null) {
                        break;
                    }
                    BIDrawHelper.drawComparisonBars(canvas, paint, lineBarObj.isShowBars(), getPaddingLeft(), bottomY, stepWidth, scale, minValue, lineBarObj, pointF, pointFadd, oldKey, barWidth);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 触摸事件监听
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //手势监听
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Only lifts that the gesture detector did not consume move the indicator.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //指针水平坐标
            if (!lineBarObj.isShowPoints()) {
                // Centers the indicator in the selected column: padding + step × (index + 0.5),
                // e.g. padding 40, step 100 and index 2 give 290; in point mode it gives 240.
                indicatorX = (stepWidth * (lineBarObj.getBarIndex() + 1) + getPaddingLeft() + stepWidth * (lineBarObj.getBarIndex()) + getPaddingLeft()) / 2;
            } else {
                indicatorX = (stepWidth * (lineBarObj.getBarIndex()) + getPaddingLeft());
            }
            lineBarObj.setBarWidth(indicatorX);
            invalidate();
        }
        // Every event is consumed, so the view keeps receiving the whole gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (lineBarObj == null) return;
        // Zero means no position was stored yet, so the indicator starts at the left padding.
        if (indicatorX == 0) {
            indicatorX = getPaddingLeft();
            lineBarObj.setBarWidth(indicatorX);
        }
    }

}
