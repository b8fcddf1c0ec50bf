/*
 * Draws a dashed vertical line down the middle of the view, or only its top half, with an optional
 * horizontal tick from the midpoint. initPaint prepares a 1-dp stroke with 3-dp dashes and gaps
 * and a 40-dp tick length. onLayout saves the view's bounds, and onDraw uses their width and
 * height. The two setters change a flag and request a redraw, and postInvalidate lets them be
 * called from any thread.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.example.netvmeet.util.DisplayUtil;

public class VerticalDashView extends View {

	private int tickLength;

	private Paint paint;
	private Rect bounds;
	private boolean halfLine = false; // 是否为半虚线
	private boolean showCrossLine = false; // 是否显示横杠
	private Context context;

	public VerticalDashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	@SuppressWarnings("deprecation")
	private void initPaint() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Draws this view in software; the version check skips the call where setLayerType
			// does not exist.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		tickLength = DisplayUtil.dip2px(this.context, 40);

		// In here we directly set each size of line widthes and dashes, but
		// let's convert them to pixels
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
		float lineLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
		float gapLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);

		paint = new Paint();
		paint.setColor(Color.parseColor("#334455"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		// The array alternates on and off lengths, so the pattern is a gapLength dash followed by
		// a lineLength gap; both are 3 dp here, so the order makes no visible difference.
		paint.setPathEffect(new DashPathEffect(new float[] { gapLength, lineLength }, 0));
		bounds = new Rect();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an exact width the view asks for at most 300 px; the height defaults to 40 dp.
		int w = 300;
		int h = DisplayUtil.dip2px(this.context, 40);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			w = widthSize;

		} else if (widthMode == MeasureSpec.AT_MOST) {
			w = Math.min(w, widthSize);
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			h = heightSize;

		} else if (heightMode == MeasureSpec.AT_MOST) {
			// Under AT_MOST the height takes the larger value: the whole offered height, or 40 dp
			// if that is more.
			h = Math.max(h, heightSize);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// onDraw uses only the size of these bounds, because left and top are in the parent's
		// coordinates while the canvas starts at the view's own origin.
		bounds.left = left;
		bounds.top = top;
		bounds.right = right;
		bounds.bottom = bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = (bounds.right - bounds.left) / 2.0f + 0f;
		// Example: a 300 x 120 px view gives cx = 150 and cy = 120; a half line ends at y = 60,
		// and the tick runs from (150, 60) to (150 + tickLength, 60).
		float cy = bounds.bottom + 0f - bounds.top;

		if (!halfLine) {// 是否为半虚线
			canvas.drawLine(cx, 0, cx, cy, paint);
		} else {
			canvas.drawLine(cx, 0, cx, cy / 2, paint);
		}

		if (showCrossLine) { // 是否显示横线
			// The tick sits at half the full height even in half-line mode, so there it meets the
			// end of the line.
			cy = (0 + cy) / 2;
			canvas.drawLine(cx, cy, cx + tickLength, cy, paint);
		}
	}

	public void setHalfLine(boolean halfLine) {
		this.halfLine = halfLine;
		postInvalidate();
	}

	public void setShowCrossLine(boolean showCrossLine) {
		this.showCrossLine = showCrossLine;
		postInvalidate();
	}
}
