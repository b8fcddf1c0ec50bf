/*
 * Draws a draggable handle below a 500 px tall area: a gray rounded square with white grip lines
 * and a triangular pointer, whose vertical line runs up to the top padding, all shifted right by
 * scrollOffset. Touches go through onTouch to a GestureDetector. onDown starts a drag only inside
 * the handle box. onScroll snaps the handle to 10 px steps and posts the step index to the
 * supplied Handler. A double tap on the handle opens BILongLineActivity. Layout values are
 * recomputed from padding, dataLength and ySegments on every draw.
 */
package com.example.netvmeet.BI.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.netvmeet.BI.BILongLineActivity;
import com.example.netvmeet.BInew.Tools.DisplayUtil;

public class LongLineIndicator extends View implements View.OnTouchListener {
	private float startX;
	private int measuredWidth;
	private int measuredHeight;
	/**
	 * Left edge of the handle in pixels; onScroll keeps it a multiple of stepWidth, from 0 up to
	 * dataLength × stepWidth.
	 */
	private float scrollOffset = 0;
	private Paint paint;
	private Handler handler;
	private Context context;
	private int dataLength = 10;
	private boolean clickable = true;
	private int ySegments = 5;// 坐标轴等分数

	public LongLineIndicator(Context context) {
		this(context, null);
	}

	public LongLineIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LongLineIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// initLayout below runs with this 0/20/0/30 dp padding; onDraw later swaps in 12 dp left
		// and 20 dp right, and every size derived from left padding follows that change.
		setPadding(DisplayUtil.dip2px(this.context, 0), DisplayUtil.dip2px(this.context, 20),
				DisplayUtil.dip2px(this.context, 0), DisplayUtil.dip2px(this.context, 30));
		initLayout();
		GestureListener detector = new GestureListener();
		gestureDetector = new GestureDetector(this.context, detector);
		// Routing every touch through onTouch feeds the gesture detector, whose listener moves the
		// handle and notifies the handler.
		setOnTouchListener(this);
	}

	/* 增加数据长度 */
	public void setDataLength(int length) {
		dataLength = length;
	}

	/* 控制是否可以点击 */
	public void setIsCanClick(boolean canClick) {
		clickable = canClick;
	}

	/**
	 * Receives one Message per drag step, with what set to the step index; it must be set before
	 * the first drag, since onScroll calls it without a null check.
	 */
	public void setmHandler(Handler handler) {
		this.handler = handler;
	}

	private RectF indicatorRect;
	private float baseY;
	private int stepWidth;
	private int chartHeight;
	private int stepY;
	private Message message;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Padding is reset on every draw before initLayout, so startX, baseY and the handle size
		// use the 12 dp left padding.
		setPadding(DisplayUtil.dip2px(context, 12), DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20),
                DisplayUtil.dip2px(context, 30));
		// initPaint must run first each frame, because the end of the previous draw left the paint
		// white.
		initPaint();
		initLayout();
		// The handle box is a square of side 2 × paddingLeft whose top is 1.5 × tickHeight (15 px)
		// below baseY; with paddingLeft 36 px it spans scrollOffset to scrollOffset + 72.
		indicatorRect.left = scrollOffset;
		indicatorRect.right = scrollOffset + getPaddingLeft() * 2f;
		indicatorRect.top = baseY + tickHeight * 3.0f / 2f;
		indicatorRect.bottom = baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2f;

		canvas.drawRoundRect(indicatorRect, 5f, 5f, paint);
		Path trianglePath = new Path();
		// The triangle base runs from 1/3 to 2/3 of the box width (24 and 48 px in that example,
		// by integer division), with its tip at startX on baseY, the box's centre column.
		trianglePath.moveTo(scrollOffset + getPaddingLeft() * 2 / 3, baseY + tickHeight * 3.0f / 2f);
		trianglePath.lineTo(scrollOffset + startX, baseY);
		trianglePath.lineTo(scrollOffset + getPaddingLeft() * 4 / 3, baseY + tickHeight * 3.0f / 2f);
		trianglePath.close();
		// 绘制尖角箭头
		canvas.drawPath(trianglePath, paint);
		canvas.drawLine(scrollOffset + startX, baseY, scrollOffset + startX, getPaddingTop(), paint);

		paint.setStrokeWidth(2f);
		paint.setColor(Color.WHITE);

		// Three white grip lines sit at 1/3, 1/2 and 2/3 of the box width, each from 1/8 to 7/8 of
		// its height; the middle one is 1 px wide, the outer ones 2 px.
		canvas.drawLine(scrollOffset + getPaddingLeft() * 2 / 3,
				baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2 / 8, scrollOffset + getPaddingLeft() * 2 / 3,
				baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2 * 7 / 8, paint);
		paint.setStrokeWidth(1f);
		canvas.drawLine(scrollOffset + startX, baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2 / 8,
				scrollOffset + startX, baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2 * 7 / 8, paint);
		paint.setStrokeWidth(2f);
		canvas.drawLine(scrollOffset + getPaddingLeft() * 4 / 3,
				baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2 / 8,
				scrollOffset + getPaddingLeft() * 4 / 3,
				baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2 * 7 / 8, paint);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2f);
		indicatorRect = new RectF();
	}

	/* 增加y坐标长度 */
	public void setyLength(int length) {
		ySegments = length;
	}

	/**
	 * Chart height is fixed at 500 px with baseY at its bottom; the content width is both paddings
	 * plus 10 px per data step, e.g. 36 + 10 × 10 + 60 = 196 px.
	 */
	private void initLayout() {
		startX = getPaddingLeft();
		stepWidth = 10;
		tickHeight = 10.0f;
		chartHeight = 500;
		stepY = chartHeight / ySegments;
		baseY = chartHeight + getPaddingTop();
		measuredWidth = getPaddingLeft() + stepWidth * dataLength + getPaddingRight();
		measuredHeight = chartHeight + getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// EXACTLY takes the parent's size, AT_MOST caps the content size at it, and UNSPECIFIED
		// keeps the content size.
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			measuredWidth = widthSpecSize;
		} else if (widthSpecMode == MeasureSpec.AT_MOST) {
			measuredWidth = Math.min(measuredWidth, widthSpecSize);
		}
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			measuredHeight = heightSpecSize;
		} else if (heightSpecMode == MeasureSpec.AT_MOST) {
			measuredHeight = Math.min(measuredHeight, heightSpecSize);
		}
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private boolean dragging = false;
	private float tickHeight;
	private GestureDetector gestureDetector;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes every event, so the detector sees the full down, scroll and up
		// sequence.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (clickable) {
				float posX = e.getX();
				float posY = e.getY();
				// This is the same hit box as onDown; a double tap inside it opens
				// BILongLineActivity with the boolean extra "two" set, unless setIsCanClick(false)
				// was called.
				if (posX > scrollOffset && posX <= scrollOffset + getPaddingLeft() * 2f
						&& posX <= getPaddingLeft() + dataLength * stepWidth + getPaddingRight()
						&& posY > baseY + tickHeight * 3.0f / 2f
						&& posY < baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2f) {
					Intent intent = new Intent(context, BILongLineActivity.class);
					intent.putExtra("two", true);
					context.startActivity(intent);
				}
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (dragging) {
				// A fresh Message is needed for each event, since one passed to sendMessage
				// belongs to the queue.
				message = new Message();
				// Asks the grandparent, which must exist, to stop intercepting, so a scrolling
				// container does not take over the horizontal drag.
				getParent().getParent().requestDisallowInterceptTouchEvent(true);
				float touchX = e2.getX();
				if (touchX >= startX && touchX <= measuredWidth - getPaddingRight()) {
					// With paddingLeft 36 and stepWidth 10, touchX 100 gives (100 − 36) / 10 =
					// 6.4, truncated to 6; since 100 is past 82, scrollOffset becomes 60 and
					// message.what is 6.
					int touchPos = (int) ((touchX - getPaddingLeft()) / stepWidth);
					// Touches within 2×paddingLeft+10 snap to step 0; at or past
					// paddingLeft+dataLength×stepWidth they clamp to dataLength, so what stays in
					// 0..dataLength.
					if (touchX >= startX && touchX <= (getPaddingLeft() * 2 + 10)) {
						scrollOffset = 0;
						touchPos = 0;
					} else if (touchX >= getPaddingLeft() + dataLength * stepWidth) {
						scrollOffset = dataLength * stepWidth;
						touchPos = dataLength;
					} else {
						scrollOffset = stepWidth * touchPos;
					}
					message.what = touchPos;
					handler.sendMessage(message);
					invalidate();
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Each gesture starts undragged; only a down inside the handle box lets onScroll move
			// the handle.
			dragging = false;
			float posX = e.getX();
			float posY = e.getY();
			if (posX > scrollOffset && posX <= scrollOffset + getPaddingLeft() * 2f
					&& posX <= getPaddingLeft() + dataLength * stepWidth + getPaddingRight()
					&& posY > baseY + tickHeight * 3.0f / 2f
					&& posY < baseY + tickHeight * 3.0f / 2f + getPaddingLeft() * 2f) {
				dragging = true;
				getParent().getParent().requestDisallowInterceptTouchEvent(true);
			}

			return super.onDown(e);
		}
	}
}
