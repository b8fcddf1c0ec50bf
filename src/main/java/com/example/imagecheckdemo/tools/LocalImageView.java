/*
 * ImageView that passes its measured width and height to one listener after every measure pass.
 */
package com.example.imagecheckdemo.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that reports its measured size, so callers can decode images to fit it.
 */
public class LocalImageView extends ImageView {
	/**
	 * Null until set; there is one listener at a time, and a new one replaces the old.
	 */
	private OnMeasureListener onMeasureListener;

	public LocalImageView(Context context) {
		super(context);
	}

	public LocalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super.onMeasure, so the getMeasured values are this pass's results. Views can
		// be measured several times per layout, so the listener may be called repeatedly with the
		// same size.
		if (onMeasureListener != null)
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
	}

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}
}
