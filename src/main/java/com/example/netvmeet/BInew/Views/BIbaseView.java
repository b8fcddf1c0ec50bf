/*
 * Draws the common frame of a chart from a BIbaseObj: a horizontal axis line with a dot at each
 * end, a title, category labels along the left margin and value labels along the right margin.
 * setBIbaseObj supplies the data and the Paint. onSizeChanged then sets padding from the view
 * width and fixed dp sizes and, once, fills BIbaseObj's static unit sizes. onDraw reads that
 * padding and those units to place every element, and stores the resulting bounds in the public
 * startX, endX, topY, bottomY and axisY fields on each draw.
 */
package com.example.netvmeet.BInew.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.example.netvmeet.BInew.Beans.BIbaseObj;
import com.example.netvmeet.BInew.Tools.DisplayUtil;
import com.example.netvmeet.R;

public class BIbaseView extends View {
    public Paint paint;
    public float startX;
    public float endX;
    public float topY;
    public float bottomY;
    public float axisY;
    private int titleColor;
    private int labelColor;
    private Context context;
    private BIbaseObj dataObj;
    private float titleTextSize;
    private float smallTextSize;

    /**
     * The Paint comes from the data object, so every draw call shares that object's Paint state;
     * this must run before anything is drawn, which onDraw enforces by returning while dataObj is
     * null.
     */
    public void setBIbaseObj(BIbaseObj dataObj) {
        this.dataObj = dataObj;
        paint = dataObj.getPaint();
    }
    public BIbaseView(Context context) {
        this(context, null);
    }

    public BIbaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BIbaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(this.getResources().getColor(R.color.bi_whole_bg));
        this.context=context;
        initDimens(context);
    }

    /**
     * Text sizes use sp, so they follow the user's font scale; colors are read once here and not
     * refreshed afterwards.
     */
    private void initDimens(Context context){
        //绘制数值字的尺寸
        smallTextSize= DisplayUtil.sp2px(context,12);
        //绘制表头文字尺寸
        titleTextSize=DisplayUtil.sp2px(context,15);
        //标题颜色
        titleColor=this.getResources().getColor(R.color.bi_title_tv);
        //标签元素颜色
        labelColor=this.getResources().getColor(R.color.bi_Ly_tv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until data is attached and has both categories and legends; a partly
        // filled object draws an empty background.
        if(dataObj==null)return;
        if(dataObj.getCategories()==null){
            return;
        }
        if(dataObj.getLegends()==null){
            return;
        }

        float strokeWidth = paint.getStrokeWidth();
        startX = getPaddingLeft();
        endX = getWidth() - getPaddingRight();
        topY = getPaddingTop() + strokeWidth;
        // Reserves unit plus offsetUnit above the bottom padding, and the axis sits offsetUnit
        // below bottomY. For example, with unit 24px the axis sits 36px below the lowest label
        // row.
        bottomY = getHeight() - getPaddingBottom() - BIbaseObj.unit - BIbaseObj.offsetUnit;
        axisY = bottomY + BIbaseObj.offsetUnit;
        paint.setColor(BIbaseObj.gridColor);
        canvas.drawLine(startX, axisY, endX, axisY, paint);
        canvas.drawCircle(startX, axisY, BIbaseObj.largeCount, paint);
        canvas.drawCircle(endX, axisY, BIbaseObj.largeCount, paint);
        paint.setColor(titleColor);
        paint.setTextSize(titleTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        if(!dataObj.isShowLegend()) {
            // Integer division places the title at one third of the left and top padding, e.g.
            // left padding 100 gives x 33; with a legend shown the baseline is fixed at 22dp
            // instead.
            canvas.drawText(dataObj.getTitle(), getPaddingLeft()/3, getPaddingTop() /3, paint);
        }else{
            canvas.drawText(dataObj.getTitle(), getPaddingLeft()/3, DisplayUtil.dip2px(context,22), paint);
        }
        int cateCount;
        float matrixHeight;

        if (dataObj.getCategories() != null) {
            /************************绘制纵向J数据***********************/
            paint.setColor(labelColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(smallTextSize);
            cateCount = dataObj.getCategories().length;
            // Spreads the labels evenly from bottomY up to topY. With a 300px span and 4
            // categories the step is 100, so the labels land at bottomY, -100, -200 and -300, the
            // last one at topY. The max(…,1) keeps a single category from dividing by zero.
            matrixHeight = (bottomY - topY) / (float) Math.max(cateCount - 1, 1);
            for (int i = 0; i < cateCount; i++) {
                // Right-aligned text ending an eighth of the left padding before the content edge,
                // so the labels sit inside the left padding.
                canvas.drawText("" + dataObj.getCategories()[i], startX - getPaddingLeft()*1 / 8, bottomY - i * matrixHeight, paint);
            }
        }
        if(dataObj.getValues()!=null){
            paint.setColor(labelColor);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(smallTextSize);
            cateCount = dataObj.getValues().length;
            matrixHeight = (bottomY - topY) / (float) Math.max(cateCount - 1, 1);
            for (int i = 0; i < cateCount; i++) {
                // Value labels mirror the category labels: left-aligned, starting an eighth of the
                // right padding past endX.
                canvas.drawText("" + dataObj.getValues()[i], endX + getPaddingRight()*1/8, bottomY - i * matrixHeight, paint);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding and unit sizes are set only here, so if data is attached after the first layout
        // they stay at their defaults until the size changes again.
        if(dataObj ==null)return;
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        float value = 70;
        int marginTab = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                outMetrics);

        float marginTab1 = 80;
        int margin1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTab1,
                outMetrics);

        float barbottom = 17;
        int bottomPaddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barbottom,
                outMetrics);

        float barRight = 30;
        int rightPaddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barRight,
                outMetrics);
        if(!dataObj.isShowLegend()) {
            // Left padding is an eighth of the width, e.g. 100px on an 800px view; the top padding
            // grows from 70dp to 80dp when a legend is shown to leave room for it.
            setPadding(w / 8, marginTab, rightPaddingSize, bottomPaddingPixel);
        }else{
            setPadding(w / 8, margin1, rightPaddingSize, bottomPaddingPixel);
        }

        // unit is static on BIbaseObj, as onDraw's BIbaseObj.unit shows, so the first view sized
        // with data fills these values for every instance. At density 2 this gives unit 24,
        // offsetUnit 36, largeCount 6, mediumCount 4 and smallCount 2 px.
        if (dataObj.unit == 0) {
            dataObj.unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    outMetrics);
            dataObj.offsetUnit = dataObj.unit * 3 / 2;
            dataObj.largeCount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    outMetrics);
            dataObj.mediumCount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    outMetrics);
            dataObj.smallCount = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    outMetrics);
            dataObj.tickCount = context.getResources().getColor(R.color.bi_grag_bar_bg);

            paint.setStrokeWidth(dataObj.smallCount);
        }
    }
}
