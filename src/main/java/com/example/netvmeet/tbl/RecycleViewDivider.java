/*
 * Draws a divider line for each child of a RecyclerView and reserves room for it. Every
 * constructor chains to the two-argument one, which checks the orientation and loads the theme's
 * list divider. The other constructors swap in a drawable resource or add a solid-colour paint.
 * getItemOffsets reserves the gap under each item, and onDraw chooses the drawing routine from the
 * stored orientation. Each routine paints the drawable and/or the paint into the same bounds.
 */
package com.example.netvmeet.tbl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分隔线
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

	/**
	 * Theme attribute read by the two-argument constructor to get the platform's default list
	 * divider drawable.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	private Drawable divider;

	private Paint paint;

	/**
	 * 水平或者垂直方向
	 */
	private int orientation;

	/**
	 * 分隔线宽度
	 */
	private int dividerHeight = 1;

	/**
	 * Throws unless orientation is LinearLayoutManager.VERTICAL or HORIZONTAL; both other
	 * constructors run this first, so they inherit the check and the theme drawable.
	 */
	public RecycleViewDivider(Context context, int orientation) {
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("请输入正确的参数！");
		}
		this.orientation = orientation;

		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		a.recycle();
	}

	/**
	 * The resource drawable replaces the theme one, and its intrinsic height replaces the default
	 * of 1 as the reserved gap.
	 */
	public RecycleViewDivider(Context context, int orientation, int drawableId) {
		this(context, orientation);

		divider = ContextCompat.getDrawable(context, drawableId);
		dividerHeight = divider.getIntrinsicHeight();
	}

	/**
	 * The theme drawable set by the chained constructor stays non-null here, so the draw routines
	 * paint it first and then fill the same bounds with this colour.
	 */
	public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
		this(context, orientation);

		this.dividerHeight = dividerHeight;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Every item gets dividerHeight pixels of space below it, whichever orientation was
		// chosen; the other three sides get none.
		outRect.set(0, 0, 0, dividerHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);

		// VERTICAL uses drawVertical, which paints a strip to the right of each child; any other
		// accepted value (HORIZONTAL) paints a strip under each child.
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	private void drawHorizontal(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Example: child bottom 200, bottomMargin 4 and dividerHeight 2 give a strip from y
			// 204 to 206, spanning the padded width.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerHeight;
			if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			if (paint != null) {
				c.drawRect(left, top, right, bottom, paint);
			}
		}
	}

	private void drawVertical(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Strip starts after the child's right edge plus its right margin and runs the full
			// padded height of the RecyclerView.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + dividerHeight;
			if (divider != null) {
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			if (paint != null) {
				c.drawRect(left, top, right, bottom, paint);
			}
		}
	}
}
