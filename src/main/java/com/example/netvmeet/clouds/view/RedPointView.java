/*
 * Draws a filled circle centred in the view, using the paint's colour (red by default, changeable
 * at runtime).
 */
package com.example.netvmeet.clouds.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RedPointView extends View {

	private Paint paint = new Paint();

	public RedPointView(Context context) {
		this(context, null);
	}

	public void setPointColor(int color) {
		paint.setColor(color);
		// invalidate() schedules onDraw, so a new colour shows at once instead of waiting for the
		// next layout pass.
		invalidate();
	}

	public RedPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);// 设置画笔的锯齿效果
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius comes from the width alone; for example, a 20×20 view gives a circle at (10,
		// 10) with radius 10, touching all four edges.
		canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f,
				getWidth() / 2.0f, paint);
	}
}
