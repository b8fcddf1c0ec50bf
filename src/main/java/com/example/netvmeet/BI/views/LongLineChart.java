/*
 * Draws one polyline per series over a list of Row objects. Each name in lineNames picks a colour
 * from lineColors and a value from every row, and points are plotted at steps of 10 pixels along
 * x. initLayout derives the scale, the origin and the view's desired size from yLength, the
 * padding and the data count. The constructor and every onDraw call run it, and onMeasure reads
 * the width and height it left behind. The setters only store references and do not redraw, so
 * data, names and colours must be set before the next layout and draw pass.
 */
package com.example.netvmeet.BI.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.example.netvmeet.BInew.Tools.DisplayUtil;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LongLineChart extends View {

    private Context context;

    /**
     * Number of bands the 500-pixel chart height is split into; must not be zero, because
     * initLayout divides by it.
     */
    private int yLength = 5; //y轴的长度
    private int width;
    private int height;
    private Paint linePaint;
    private Paint textPaint;
    private Paint pointPaint;
    /**
     * Height of the text "100" as measured with pointPaint, set once in initPaints.
     */
    private int textHeight;
    private float yStep;
    private float scale;
    private int xStep;
    private int chartHeight;
    private float originY;
    private float originX;
    private float bottomY;
    private float pointRadius;
    private float labelWidth;
    private float labelGap;

    private List<Row> datas = new ArrayList<>();
    private HashMap<String, String> lineColors = new HashMap<>();
    private List<String> lineNames = new ArrayList<>();

    public LongLineChart(Context context) {
        this(context, null);
    }

    public LongLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public void setYLength(int yLength) {
        this.yLength = yLength;
    }

    public void setmLineColors(HashMap<String, String> linesColor) {
        this.lineColors = linesColor;
    }

    public void setLineNames(List<String> linesName) {
        this.lineNames = linesName;
    }

    public void setDatas(List<Row> datas) {
        this.datas = datas;
    }

    public LongLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //设置一些控件Padding
        setPadding(DisplayUtil.dip2px(this.context, 0), DisplayUtil.dip2px(this.context, 20), DisplayUtil.dip2px(this.context, 0), DisplayUtil.dip2px(this.context, 30));

        initPaints();
        initLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec); //宽度模式
        int widthSize = MeasureSpec.getSize(widthMeasureSpec); //图形的宽度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec); //高度模式
        int heightSize = MeasureSpec.getSize(heightMeasureSpec); //图形的高度

        // Under UNSPECIFIED neither branch runs, so the width and height last set by initLayout
        // are used unchanged.
        if (widthMode == MeasureSpec.EXACTLY) {
            //如果match_parent或具体的值，直接赋值
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //如果是wrap_content,设置为我们计算的值,但最大不能超过父类给的值
            width = Math.min(width, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            //如果match_parent或具体的值，直接赋值
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //如果是wrap_content,设置为我们计算的值,但最大不能超过父类给的值
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);//保存测量宽度和测量高度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //设置一些控件Padding
        setPadding(DisplayUtil.dip2px(context, 12), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 30));

        initLayout();

        //画起点、终点及底线
        canvas.drawCircle(originX, bottomY, pointRadius, linePaint);
        // The end point sits (n - 1) steps right of originX; with 5 rows that is originX + 40.
        canvas.drawCircle(originX + (datas.size() - 1) * xStep, bottomY, pointRadius, linePaint);
        canvas.drawLine(originX, bottomY, originX + (datas.size() - 1) * xStep, bottomY, linePaint);

        if (datas.size() > 0) {
            for (String linename : lineNames) {
                // Reset to FILL for each series, because drawSeries leaves the paint in STROKE for
                // its segments.
                pointPaint.setStyle(Paint.Style.FILL);
                // Every name in lineNames needs a colour string in lineColors that
                // Color.parseColor accepts.
                pointPaint.setColor(Color.parseColor(lineColors.get(linename)));
                drawSeries(canvas, linename);
            }
        }
    }

    /**
     * Each row must hold a value for linename that Float.parseFloat accepts; y is (originY -
     * value) * scale, so larger values plot higher.
     */
    private void drawSeries(Canvas canvas, String linename) {
        //画起点
        canvas.drawCircle(originX, (originY - Float.parseFloat(datas.get(0).getValue(linename))) * scale, pointRadius, pointPaint);
        //画终点
        canvas.drawCircle(originX + (datas.size() - 1) * xStep, (originY - Float.parseFloat(datas.get(datas.size() - 1).getValue(linename))) * scale, pointRadius, pointPaint);
        pointPaint.setStyle(Paint.Style.STROKE);
        // Segment j joins point j - 1 to point j, so n rows give n - 1 segments.
        for (int j = 1; j < datas.size(); j++) {
            canvas.drawLine(originX + (j - 1) * xStep, (originY - Float.parseFloat(datas.get(j - 1).getValue(linename))) * scale, originX + j * xStep, (originY - Float.parseFloat(datas.get(j).getValue(linename))) * scale, pointPaint);
        }
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(2);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtil.dip2px(context, 12.0F));

        pointPaint = new Paint();
        pointPaint.setColor(Color.RED);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(2);
        pointPaint.setAntiAlias(true);

        Rect textBoundRect = new Rect();
        String heightText = String.valueOf(100);
        // No text size is set on pointPaint, so the bounds use its default size, not textPaint's
        // 12dp.
        pointPaint.getTextBounds(heightText, 0, heightText.length(), textBoundRect);
        textHeight = textBoundRect.bottom - textBoundRect.top;
    }

    private void initLayout() {
        xStep = 10; //x轴上每条竖线的间隔
        chartHeight = 500; //图形总高度
        // The division is done on ints before the float store: yLength 5 gives 100 and scale 1.0,
        // while yLength 3 gives 166 and scale 1.66.
        yStep = chartHeight / yLength;//y轴上每条横线的间隔
        // For example, yLength 5, paddingTop 60 and textHeight 14 give 600 + 60 - 21 = 639, so a
        // value of 100 plots at y 539.
        originY = (yLength + 1) * 100 + getPaddingTop() - textHeight * 3 / 2;
        //比例尺
        scale = yStep / 100f;

        originX = getPaddingLeft();
        bottomY = chartHeight + getPaddingTop();

        pointRadius = 8;
        labelWidth = 60;
        labelGap = 10;

        // The desired width spans the data: 5 rows with 36 px left and 60 px right padding give 36
        // + 40 + 60 = 136.
        width = getPaddingLeft() + xStep * (datas.size() - 1) + getPaddingRight();
        height = chartHeight + getPaddingTop() + getPaddingBottom();
    }
}
