/*
 * Draws a red filled circle, eight density-independent pixels across by default, centred in
 * whatever bounds the layout finally gives the view.
 */
package com.example.netvmeet.msg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small red dot marking something unread (unplayed voice, unread item).
 */
public class MsgRedPointIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MsgRedPointIndicator(Context context) {
		this(context, null);
	}

	public MsgRedPointIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Eight dp converted to pixels: at density 2.0 this is 16 px; resolveSize lets an exact or
		// smaller at-most spec from the parent override it.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the shorter side as radius keeps the circle inside a view that ended up non-square.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
