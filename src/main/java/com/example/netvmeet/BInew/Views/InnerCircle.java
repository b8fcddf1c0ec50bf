package com.example.netvmeet.BInew.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a translucent white disk the width of the view, with a label line and a number line of
 * white text inside it.
 */
public class InnerCircle extends View {
    private Paint circlePaint;
    private Paint textPaint;
    private String centerText="总数";
    private String decilText="17777";

    public InnerCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public InnerCircle(Context context) {
        this(context, null);
    }
    public InnerCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * The setters do not invalidate, so new text appears only at the next redraw.
     */
    public void setInText(String text){
        this.centerText=text;
    }
    public void setInDecilText(String text){
        this.decilText=text;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the width, so a view shorter than it is wide clips the disk at the
        // top and bottom.
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2,circlePaint);
        // The disk is still drawn, but both text lines are skipped if either string is empty.
        if(TextUtils.isEmpty(centerText))return;
        if(TextUtils.isEmpty(decilText))return;
        // Integer division places the text at fixed fractions of the view. For a 200×200 view the
        // label starts at x 70 on baseline 75 and the number at x 60 on baseline 132.
        canvas.drawText(centerText,getWidth()/20*7,getHeight()/8*3,textPaint);
        canvas.drawText(decilText,getWidth()/10*3,getHeight()/3*2,textPaint);
    }
    private void initPaints(){
        circlePaint=new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        // Alpha 60 of 255 leaves the disk mostly transparent over whatever is behind it.
        circlePaint.setAlpha(60);

        textPaint=new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2);
        textPaint.setColor(Color.WHITE);
        // The text size is 30 raw pixels, not scaled by density.
        textPaint.setTextSize(30);
    }
}
