/*
 * Draws a column of y-axis value labels, spaced evenly upward from the bottom of a fixed 500 px
 * area and centred in the left padding. Paint and layout are rebuilt on each draw from yValues and
 * the current padding, while measuring uses the sizes initLayout last computed.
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

public class LongLineYaxis extends View {
	private Context context;
	private Paint paint;
	private int[] yValues = new int[] { 100, 200, 300, 400, 500, 600 };
	private int chartHeight;
	private float labelOffset;
	private float labelAreaWidth;
	private float baseY;
	private int tickStep;
	private int paddingX;
	private int paddingY;

	public LongLineYaxis(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initLayout();
	}

	public LongLineYaxis(Context context) {
		this(context, null);
	}

	public LongLineYaxis(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Needs at least two values, because initLayout divides by length − 1 and onDraw reads the
	 * first value.
	 */
	public void setY_axis(int[] yValues) {
		this.yValues = yValues;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initPaint();
		initLayout();
		Rect bounds = new Rect();
		paint.getTextBounds(String.valueOf(yValues[0]), 0, String.valueOf(yValues[0]).length(), bounds);
		// Only the first label is measured, so every label shares the x that centres that one in
		// the left padding.
		int labelWidth = bounds.right - bounds.left;
		float labelX = (labelAreaWidth - labelWidth) / 2;
		for (int i = 0; i < yValues.length; i++) {
			String label = String.valueOf(yValues[i]);
			// Labels go bottom up: with the six defaults tickStep is 100, so value 100 sits at
			// paddingTop + 508 and value 600 at paddingTop + 8.
			float textY = baseY + labelOffset - i * tickStep;
			canvas.drawText(label, labelX, textY, paint);
		}
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setTextSize(DisplayUtil.dip2px(context, 12.0f));
	}

	private void initLayout() {
		chartHeight = 500;
		tickStep = chartHeight / (yValues.length - 1);
		labelAreaWidth = getPaddingLeft();
		baseY = chartHeight + getPaddingTop();
		labelOffset = 8;
		// The content is only as wide as the horizontal padding and 500 px plus padding tall;
		// onMeasure then applies the parent's limits to these.
		paddingX = getPaddingLeft() + getPaddingRight();
		paddingY = chartHeight + getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			paddingX = widthSpecSize;
		} else if (widthSpecMode == MeasureSpec.AT_MOST) {
			paddingX = Math.min(paddingX, widthSpecSize);
		}
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			paddingY = heightSpecSize;
		} else if (heightSpecMode == MeasureSpec.AT_MOST) {
			paddingY = Math.min(paddingY, heightSpecSize);
		}
		setMeasuredDimension(paddingX, paddingY);
	}
}
