// Stand-in for com.mapbar.android.maps.MapView (Mapbar Android map SDK, not served by Maven Central).
// No map engine: it keeps the center, zoom and overlays it is given, draws the overlays on a plain
// background, lays out child views at their GeoPoints with a linear projection and passes taps to the
// overlays; no map tiles are drawn.
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	/** Linear projection: at zoom z one degree spans 2^z * 8 pixels, center in the middle. */
	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double scale = (1 << Math.max(0, zoom)) * 8 / 1E6;
			out.x = (int) (getWidth() / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
			out.y = (int) (getHeight() / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffe9efe6);
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
	}

	/** A tap goes to the overlays, topmost first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap((int) event.getX(), (int) event.getY(), this)) {
					return true;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				projection.toPixels(((LayoutParams) lp).point, p);
				x = p.x - w / 2;
				y = (((LayoutParams) lp).alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? p.y - h : p.y;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child view at a GeoPoint. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
