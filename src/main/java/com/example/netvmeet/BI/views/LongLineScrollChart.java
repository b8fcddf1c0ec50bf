/*
 * Draws a horizontal timeline across the middle of the view, repeating time labels every half view
 * width with a vertical line at every third label. Every draw scrolls the view 2 px and schedules
 * another draw, so it animates on its own once shown.
 */
package com.example.netvmeet.BI.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.example.netvmeet.BInew.Tools.DisplayUtil;

public class LongLineScrollChart extends View {
	private Context context;
	private Paint paint;
	private Path path;
	private float offsetX;
	private float offsetY;
	private int stepX;
	private int labelY;
	private String[] labels = new String[] { "00:00", "00:10", "00:20", "00:30", "00:40", "00:50", "00:60", "00:70",
			"00:80", "00:90", "01:10", "01:20", "01:30", "01:40", "01:50", "01:60", "01:70", "01:80", "01:90", "02:10",
			"03:10" };

	public LongLineScrollChart(Context context) {
		this(context, null);
	}

	public LongLineScrollChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LongLineScrollChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initPaint();
		initDimensions();
	}

	/**
	 * 初始化绘制参数
	 */
	private void initDimensions() {
		// Width and height are 0 during the constructor, so onDraw calls this again each frame
		// with the real size; labels sit half a view width apart.
		stepX = getWidth() / 2;
		labelY = 50;
		offsetY = getHeight() / 2;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
		path = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initDimensions();
		drawTimeline(canvas);
		// Each frame shifts the content 2 px left and schedules the next draw 10 ms later, so the
		// timeline scrolls continuously.
		scrollBy(2, 0);
		// 控制刷新间隔为10毫秒
		postInvalidateDelayed(10);
	}

	private void drawTimeline(Canvas canvas) {
		canvas.drawLine(offsetX, offsetY, offsetX + DisplayUtil.dip2px(context, 10000), offsetY, paint);
		paint.setTextSize(DisplayUtil.dip2px(context, 18));
		for (int i = 0; i < DisplayUtil.dip2px(context, 10000); i++) {
			// Labels cycle through the array, so i = 21 shows labels[0] again; vertical lines fall
			// at i = 2, 5, 8 and so on.
			int index = i % labels.length;
			canvas.drawText(labels[index], offsetX + stepX * i, offsetY + labelY, paint);

			if ((i + 1) % 3 == 0) {
				canvas.drawLine(offsetX + stepX * i, 0, offsetX + i * stepX, getHeight(), paint);
			}
		}
	}
}
