// Stand-in for com.bin.david.form.core.SmartTable (huangyanbin SmartTable, not served by Maven Central).
// It draws the rows it is given (setData), one ruled line of text a row.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SmartTable<T> extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<T> data = new ArrayList<>();

	public SmartTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void setData(List<T> data) {
		this.data = new ArrayList<>(data);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float line = paint.getTextSize() * 1.6f, y = 0;
		for (T row : data) {
			canvas.drawText(String.valueOf(row), 8, y + paint.getTextSize() * 1.2f, paint);
			canvas.drawLine(0, y + line, getWidth(), y + line, paint);
			y += line;
		}
	}
}
