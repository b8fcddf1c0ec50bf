/*
 * Shows one page bitmap in an ImageView whose matrix supports panning, pinch zoom and animated
 * double-tap zoom, and records finger strokes in bitmap coordinates when drawing is switched on.
 * Each touch goes first to a tap detector, then to a scale detector, then to onTouch. onTouch
 * either pans the matrix or appends stroke points to a StringBuilder kept in the per-page list in
 * Shared.textBuffers. A finished stroke is sent over the socket as a Line message when target
 * identifiers are set. onDraw applies the matrix, paints the bitmap, hands the canvas, file name
 * and page index to ScrawlHelper.drawLine and may add a rotated watermark. The first global layout
 * that finds a bitmap fits, centers and names the page, so pathName must already be set by then.
 */
package com.example.netvmeet.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;

import java.util.ArrayList;

/**
 * Acts as its own touch, scale and global-layout listener; the constructor and onAttachedToWindow
 * wire these up.
 */
public class ScrawlView extends ImageView implements
        ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener
{
    private String fileName;//文件名称
    private int index;//第几页
    private String pathName;
    private Context context;
    private ImageView touchIndicator, paletteView;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Stroke messages for the current file and page; it is the same list object stored in
     * Shared.textBuffers, so adding to it updates the shared store.
     */
    private ArrayList<StringBuilder> pathList;
    private ScrawlHelper helper = new ScrawlHelper();
    /**
     * Lowest zoom allowed by pinch, and the zoom a double tap returns to after MAX_SCALE;
     * computeFitScale overwrites it with the fit scale.
     */
    private float minScale = 1f;
    private static final float MAX_SCALE = 4.0f;
    private static final float DOUBLE_SCALE = 2.0f;
    /**
     * Maps bitmap pixels to view pixels. Only equal-factor postScale and postTranslate are
     * applied, so MSCALE_X alone gives the zoom and a view point maps back as (x - left) / scale.
     */
    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    /**
     * Cleared after the first layout that had a bitmap, so fitting and centering happen once.
     */
    private boolean needsInit = true;
    private int touchSlop;
    private Paint  paint;
    /**
     * anchorX/Y hold the last recorded stroke point in bitmap coordinates; pointX/Y hold the point
     * being added.
     */
    float anchorX, anchorY, pointX, pointY;
    private SingleClickListener singleClickListener;
    private boolean isWaterMark = false;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Stroke text for the current touch; created on ACTION_DOWN and extended on ACTION_MOVE.
     */
    StringBuilder msg;
    private boolean canScroll = true;
    private boolean canScrollHorizontal = true;
    private boolean canDraw = false;
    private boolean canFullScreen = false;
    private boolean canClearScreen = false;
    float lastX;
    /**
     * Set by a second finger, a pinch start, a double tap or a single tap-up. While it is set,
     * strokes are neither extended nor sent.
     */
    private boolean isGesturing = false;
    /**
     * Target identifiers for stroke messages; when null or empty, strokes are kept locally but not
     * sent.
     */
    private String macs;
    private String tag = "ScrawlView";
    public interface SingleClickListener {
        void onSingleTap();
    }
    public void setIsWaterMark(boolean isWaterMark) {
        this.isWaterMark = isWaterMark;
    }
    public void setSingleClick(SingleClickListener singleClick) {
        this.singleClickListener = singleClick;
    }
    public void setIsScrawl(boolean canDraw) {
        this.canDraw = canDraw;
    }
    public boolean getcanDraw() {
        return canDraw;
    }
    public void setIsFullScreen(boolean canFullScreen) {
        this.canFullScreen = canFullScreen;
    }
    public void setIsClearScreen(boolean canClearScreen) {
        this.canClearScreen = canClearScreen;
    }
    public Canvas getCanvas() {
        return this.canvas;
    }
    public void setCurrentPaint(ImageView paletteView) {
        this.paletteView = paletteView;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setPathName(String pathName) {
        this.pathName = pathName;
    }
    public void setDrawImg(ImageView touchIndicator) {
        this.touchIndicator = touchIndicator;
    }
    public Bitmap getBm() {
        return bitmap;
    }
    public void setBm(Bitmap bm) {
        this.bitmap = bm;
    }
    public void setMacsSel(String macs) {
        this.macs = macs;
    }
    public ScrawlView(Context context, Paint paint) {
        this(context, null, paint);
    }
    public ScrawlView(Context context, AttributeSet attrs, Paint paint) {
        this(context, attrs, 0, paint);
    }
    /**
     * The paint is shared with the caller and is recolored at every stroke start. When hosted by
     * ScrawlActivityPerPage2 the target identifiers come from that activity, and setMacsSel can
     * replace them later.
     */
    public ScrawlView(Context context, AttributeSet attrs, int defStyle, Paint _paint) {
        super(context, attrs, defStyle);
        this.paint = _paint;
        this.context = context;
        if (context instanceof ScrawlActivityPerPage2) {
            String deviceStr = ((ScrawlActivityPerPage2) context).getMacs();
            this.macs = deviceStr;
        }
        // MATRIX scale type keeps ImageView from fitting content on its own; placement comes from
        // the matrix field applied in onDraw.
        super.setScaleType(ScaleType.MATRIX);
        setDrawingCacheEnabled(true);
        setBackgroundColor(Color.WHITE);
        initPaint(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Minimum finger travel in pixels before a move counts as a pan.
        touchSlop = configuration.getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new TapGestureListener());
        scaleDetector = new ScaleGestureDetector(context, this);
        this.setOnTouchListener(this);
    }
    private float watermarkTextSize;
    private int watermarkColor, watermarkRotation;
    private String watemarkText;
    private Paint watermarkPaint;
    private void initPaint(Context context) {
        // 35.5sp converted to pixels for the display density, so the watermark keeps its size
        // across screens.
        watermarkTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35.5f, context.getResources().getDisplayMetrics());
        watermarkColor = getResources().getColor(com.example.netvmeet.R.color.watermark_text);
        watermarkRotation = -30;
        watemarkText = MyApplication.userName + "       " + MyApplication.macAddress + "       " + MyApplication.userName;
        watermarkPaint = new Paint();
        watermarkPaint.setAntiAlias(true);
        watermarkPaint.setTextSize(watermarkTextSize);
        watermarkPaint.setColor(watermarkColor);
        // Reads the application-wide setting, so the field's false initializer only lasts until
        // construction; setIsWaterMark can change it afterwards.
        isWaterMark = MyApplication.waterMarkEnable;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept for drawWatermark and getCanvas; getCanvas returns the canvas of the latest draw.
        this.canvas = canvas;
        if (bitmap == null)
            return;
        // Everything drawn after this is in bitmap coordinates, which is why stroke points are
        // stored with the offset removed and divided by the scale.
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        helper.drawLine(context, fileName, index, canvas, paint);
        // Drawn last, so it lies over both the bitmap and the lines.
        if (isWaterMark)
            drawWatermark();
    }
    /**
     * Rotates the canvas -30 degrees around half the view's width and height, then writes the text
     * at one, two and three thirds of the height. The canvas already carries the matrix, so the
     * watermark pans and zooms with the page. With height 1920 the baselines are 640, 1280 and
     * 1920. It relies on onDraw having just set canvas.
     */
    private void drawWatermark() {
        canvas.rotate(watermarkRotation, this.getWidth() / 2, this.getHeight() / 2);
        int height = getHeight();
        for (int i = 1; i <= 3; i++) {
            float baseLine = (height * i) / 3;
            canvas.drawText(this.watemarkText, 0, baseLine, this.watermarkPaint);
        }
    }
    /**
     * Pointer count of the previous event; a change resets the pan baseline so adding or lifting a
     * finger does not make the image jump.
     */
    private int lastPointerCount;
    /**
     * Previous midpoint of all pointers, the reference for the pan delta.
     */
    private float lastMidX, lastMidY;
    /**
     * isDragStarted turns true once movement passes the touch slop; isAnimating blocks new
     * double-tap zooms while one runs.
     */
    private boolean isDragStarted, isAnimating;
    /**
     * X of the previous move event; updateParentIntercept compares it with the current X to get
     * the horizontal direction.
     */
    float touchDownX;
    private final int modeValue = 2;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A consumed double tap or confirmed single tap ends handling here, so neither scaling nor
        // drawing sees that event.
        if (gestureDetector.onTouchEvent(event))
            return true;
        // The scale detector sees every remaining event, so pinch zoom works in both pan and draw
        // modes.
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float midX = 0, midY = 0;
        // Sums pointer positions; dividing by the count gives the midpoint that panning follows.
        for (int i = 0; i < pointerCount; i++) {
            midX += event.getX(i);
            midY += event.getY(i);
        }
        if (pointerCount != lastPointerCount) {
            isDragStarted = false;
            lastMidX = midX / pointerCount;
            lastMidY = midY / pointerCount;
        }
        lastPointerCount = pointerCount;
        // Current on-screen bounds of the bitmap, used for intercept decisions and for converting
        // touches to bitmap coordinates.
        RectF rectF = getMatrixRectF();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                // In pan mode the parent may take the gesture only when the whole image fits
                // inside the view.
                if (!canDraw) {
                    if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    //禁止parent拦截上下滑事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Converts the touch to bitmap pixels as (x - left) / scale: with scale 2,
                    // left -100 and x 300 this gives 200.
                    anchorX = event.getX() / getScale() - rectF.left / getScale();
                    anchorY = event.getY() / getScale() - rectF.top / getScale();
                    // Keys are the file name joined to the page index, so "a.pdf" and 3 give
                    // "a.pdf3"; the list is created on the first stroke of that page.
                    if (Shared.textBuffers.get(fileName + index) == null) {
                        pathList = new ArrayList<>();
                        Shared.textBuffers.put(fileName + index, pathList);
                    } else {
                        pathList = Shared.textBuffers.get(fileName + index);
                    }
                    // The palette view's tag must hold a color string that Color.parseColor
                    // accepts; it sets the stroke color at each stroke start.
                    String tag = (String) paletteView.getTag();
                    paint.setColor(Color.parseColor(tag));
                    helper.applyPaintStyle(getContext(), paint);
                    // A paint whose color equals the one parsed from #FF9C00 gets alpha 7 of 255;
                    // any other color is fully opaque.
                    if (paint.getColor() == Color.parseColor("#FF9C00")) {
                        paint.setAlpha(7);
                    } else {
                        paint.setAlpha(0xFF);
                    }
                    // The color parsed from #898989 records nothing and only moves touchIndicator
                    // under the finger; other colors start a message.
                    if (paint.getColor() != Color.parseColor("#898989")) {
                        msg = new StringBuilder();
                        // The header is file name, page index and the helper's color code
                        // separated by ≈, then point∮, and each point follows as x,y&. The builder
                        // goes into the shared list by reference, so later appends in ACTION_MOVE
                        // show up there too.
                        msg.append(fileName + "≈" + index + "≈" + helper.colorToCode(paint.getColor()) + "≈point∮");
                        msg.append(anchorX + "," + anchorY + "&");
                        pathList.add(msg);
                    } else {
                        touchIndicator.setX(event.getX());
                        touchIndicator.setY(event.getY());
                        touchIndicator.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                if (!canDraw) {
                    updateParentIntercept(rectF);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Updated only after updateParentIntercept, so that call compares the previous X
                // with the current one.
                touchDownX = lastX;
                if (!canDraw) {
                    // Pan delta is the change of the pointers' midpoint since the previous move.
                    float dx = midX / pointerCount - lastMidX;
                    float dy = midY / pointerCount - lastMidY;
                    if (!isDragStarted && isDragBeyondSlop(dx, dy)) {
                        isDragStarted = true;
                    }
                    if (isDragStarted && this.bitmap != null) {
                        canScroll = true;//图片高度大于ScrawlView高度
                        canScrollHorizontal = true;//图片宽度大于ScrawlView宽度
                        // An axis where the image is smaller than the view is not panned, and
                        // limitTranslation is told not to clamp it, so the earlier centering
                        // stays.
                        if (rectF.width() < getWidth()) {
                            dx = 0;
                            canScrollHorizontal = false;
                        }
                        if (rectF.height() < getHeight()) {
                            dy = 0;
                            canScroll = false;
                        }
                        matrix.postTranslate(dx, dy);
                        //限制滚动范围
                        limitTranslation();
                        invalidate();
                    }
                    // The baseline advances on every move, even before the slop is passed, so the
                    // slop check compares successive events, not total travel since touch-down.
                    lastMidX = midX / pointerCount;
                    lastMidY = midY / pointerCount;
                } else {
                    // Stroke points stop being recorded once a second finger, a pinch or a tap
                    // gesture sets isGesturing. The flag stays set until the final ACTION_UP or
                    // ACTION_CANCEL.
                    if (canDraw && (!isGesturing)) {
                        // Points batched into this event since the previous one are recorded
                        // first, so fast strokes keep their shape.
                        int size = event.getHistorySize();
                        for (int j = 0; j < size; j++) {
                            float hx = event.getHistoricalX(j);
                            float hy = event.getHistoricalY(j);
                            pointX = hx / getScale() - rectF.left / getScale();
                            pointY = hy / getScale() - rectF.top / getScale();
                            if (paint.getColor() != Color.parseColor("#898989")) {
                                msg.append(pointX + "," + pointY + "&");
                            }
                            anchorX = pointX;
                            anchorY = pointY;
                        }
                        // The event's own position comes last, and only this step invalidates, so
                        // the stroke redraws once per event.
                        pointX = event.getX() / getScale() - rectF.left / getScale();
                        pointY = event.getY() / getScale() - rectF.top / getScale();
                        if (paint.getColor() != Color.parseColor("#898989")) {
                            msg.append(pointX + "," + pointY + "&");
                            invalidate();
                        } else {
                            touchIndicator.setX(event.getX());
                            touchIndicator.setY(event.getY());
                        }
                        anchorX = event.getX() / getScale() - rectF.left / getScale();
                        anchorY = event.getY() / getScale() - rectF.top / getScale();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Resets the pointer memory so the next touch-down starts a fresh pan baseline.
                lastPointerCount = 0;
                // touchIndicator is hidden on every lift, whatever the mode.
                touchIndicator.setVisibility(View.GONE);
                if (paint.getColor() != Color.parseColor("#898989")) {
                    if (!isGesturing) {
                        if ((canDraw)) {
                            float upX = event.getX() / getScale() - rectF.left / getScale();
                            float upY = event.getY() / getScale() - rectF.top / getScale();
                            // When the lift point equals the last recorded point, the trailing &
                            // of that point is removed; otherwise the message keeps it.
                            if (anchorX == upX && anchorY == upY) {
                                if (msg.length() > 0)
                                    msg.deleteCharAt(msg.length() - 1);
                            }
                            // Sent only when target identifiers are set; the message carries the
                            // stroke text plus the host and port of MyApplication.socketObj, and
                            // sendMessage gets no callback.
                            if (!TextUtils.isEmpty(macs)) {
                                MessageObj messageObj = new MessageObj(InfoType.Line, System.currentTimeMillis(), MyApplication.macAddress, macs, msg.toString(), MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj);
                                SocketUtil.sendMessage(messageObj, null);
                            }
                        }
                    }
                }
                isGesturing = false;
                break;
            // Cancel sends nothing; a stroke already started stays in the shared list as recorded
            // so far.
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                isGesturing = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN://多点触摸标志
                isGesturing = true;
                break;
        }
        return true;
    }
    /**
     * Scales about the bitmap's center, which keeps that point at half the bitmap size, then
     * shifts it by half the size difference to the view center. View 1080x1920 and bitmap
     * 2000x1000: the center (1000,500) moves by (-460,460) to (540,960). The shift uses integer
     * division, and it composes onto the current matrix, so the result is centered only when the
     * matrix starts as identity.
     */
    public void centerBitmap(float scale, Bitmap bitmap) {
        matrix.postScale(scale, scale, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postTranslate(
                (getWidth() - bitmap.getWidth()) / 2,
                (getHeight() - bitmap.getHeight()) / 2);
    }
    /**
     * Picks the starting zoom and also stores it as minScale; unmatched cases keep 1. With
     * canFullScreen, a bitmap only wider than the view uses the width ratio, one only taller uses
     * the height ratio, and one larger or smaller on both axes uses the larger ratio so it covers
     * the view. View 1080x1920 and bitmap 2160x1000 give 1080 / 2160 = 0.5.
     */
    public float computeFitScale(Bitmap bitmap) {
        float scale = 1.0f;
        int vWidth = getWidth();
        int vHeight = getHeight();
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        //大于ScrawlView，不可移动时，填满ScrawlView高/宽
        if (canFullScreen) {
            if (bWidth > vWidth && bHeight <= vHeight)
                scale = (vWidth * 1f) / bWidth;
            if (bHeight > vHeight && bWidth <= vWidth)
                scale = (vHeight * 1f) / bHeight;
            if ((bWidth > vWidth && bHeight > vHeight) || (bWidth < vWidth && bHeight < vHeight)) {
                scale = Math.max((vWidth * 1f) / bWidth, (vHeight * 1f) / bHeight);
            }
        } else {
            // Without canFullScreen the ratios are crossed: only wider uses the height ratio, only
            // taller uses the width ratio. The same 2160x1000 bitmap in a 1080x1920 view gives
            // 1920 / 1000 = 1.92.
            if (bWidth > vWidth && bHeight <= vHeight)
                scale = (vHeight * 1f) / bHeight;
            if (bHeight > vHeight && bWidth <= vWidth)
                scale = (vWidth * 1f) / bWidth;
            //都大于ScrawlView，最小化显示
            if (bWidth > vWidth && bHeight > vHeight)
                scale = Math.min((vWidth * 1f) / bWidth, (vHeight * 1f) / bHeight);
        }
        // Later pinches cannot go below this value, and a double tap past MAX_SCALE returns to it.
        minScale = scale;
        return scale;
    }
    /**
     * Reads only the X scale, which serves as the zoom because the matrix gets no rotation or skew
     * and both axes scale equally.
     */
    public final float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }
    /**
     * Bitmap bounds mapped through the matrix into view pixels; an empty rectangle at 0,0 when
     * there is no bitmap.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        RectF rectF = new RectF();
        Bitmap bm = bitmap;
        if (bm != null) {
            rectF.set(0, 0, bm.getWidth(), bm.getHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }
    /**
     * Used after zoom steps. On an axis where the image is at least as large as the view it closes
     * any gap at either edge; on an axis where it is smaller it centers it. The centering delta is
     * half the view minus the image center: view 1080 and image from 100 to 700 give 540 - 400 =
     * 140.
     */
    private void constrainMatrix() {
        //获取当前图片显示区域
        RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float deltaX = 0, deltaY = 0;
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        //图片宽度没有充满ScrawlView宽度,水平居中
        if (rect.width() < viewWidth) {
            deltaX = (viewWidth * 0.5f) - rect.right + 0.5f * rect.width();
        }
        //图片高度没有充满ScrawlView高度，垂直居中
        if (rect.height() < viewHeight) {
            deltaY = (viewHeight * 0.5f) - rect.bottom + 0.5f * rect.height();
        }
        matrix.postTranslate(deltaX, deltaY);
    }
    //限制滚动范围
    private void limitTranslation() {
        // Unlike constrainMatrix it never centers: it only pulls an edge back to the view border,
        // on axes whose flags onTouch set. An image 1200 wide in a 1080 view whose left edge
        // reaches 30 gets deltaX -30.
        RectF rect = getMatrixRectF();
        float deltaX = 0, deltaY = 0;
        float w = getWidth();
        float h = getHeight();
        //上滑
        if (rect.top > 0 && canScroll) {
            deltaY = -rect.top;
        }
        //下滑
        if (rect.bottom < h && canScroll) {
            deltaY = h - rect.bottom;
        }
        //左右滑
        if (rect.left > 0 && canScrollHorizontal) {
            deltaX = -rect.left;
        }
        if (rect.right < w && canScrollHorizontal) {
            deltaX = w - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }
    private boolean isDragBeyondSlop(float x, float y) {
        // Straight-line distance of the delta compared with the system touch slop.
        return Math.sqrt(x * x + y * y) >= touchSlop;
    }
    /**
     * Runs before onTouch; a callback returning true makes onTouch return early for that event.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        //双击
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Marks the touch as a gesture so draw mode neither extends nor sends a stroke for it.
            isGesturing= true;
            if (isAnimating) {
                return true;
            }
            float x = e.getX();
            float y = e.getY();
            // Zoom cycles around the tap point: below 2 goes to 2, from 2 to below 4 goes to 4,
            // and 4 or more returns to minScale.
            if (getScale() < DOUBLE_SCALE) {
                // The first step runs after 16 ms, about one frame at 60 Hz.
                postDelayed(new AutoScaleRunnable(DOUBLE_SCALE, x, y), 16);
                isAnimating = true;
            } else if (getScale() >= DOUBLE_SCALE && getScale() < MAX_SCALE) {
                postDelayed(new AutoScaleRunnable(MAX_SCALE, x, y), 16);
                isAnimating = true;
            } else {
                postDelayed(new AutoScaleRunnable(minScale, x, y), 16);
                isAnimating = true;
            }
            return true;
        }
        //单击
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (singleClickListener != null)
                singleClickListener.onSingleTap();
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The lift of a plain tap then sends nothing; a one-point stroke started on touch-down
            // still stays in the shared list.
            isGesturing = true;
            return super.onSingleTapUp(e);
        }
    }
    /**
     * Animates zoom toward targetScale around the focus point by 7 percent per frame, then applies
     * one exact correction. From 1 to 2: 1.07^10 is about 1.97, so the eleventh step reaches about
     * 2.10 and the final factor is 2 / 2.10, about 0.95.
     */
    private class AutoScaleRunnable implements Runnable {
        private float targetScale;
        private float focusX, focusY;
        private float stepFactor;
        public AutoScaleRunnable(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            // Direction is fixed here; when the scale already equals the target, shrinking is
            // chosen and the final correction scales back up.
            if (getScale() < targetScale)
                stepFactor = 1.07f;
            else
                stepFactor = 0.93f;
        }
        @Override
        public void run() {
            matrix.postScale(stepFactor, stepFactor, focusX, focusY);
            // Re-pins edges or re-centers after each step so zooming near a border leaves no gap.
            constrainMatrix();
            invalidate();
            float currentScale = getScale();
            if ((stepFactor > 1.0f && currentScale < targetScale) || (stepFactor < 1f && targetScale < currentScale)) {
                postDelayed(this, 16);
            } else {
                // Snaps to exactly targetScale, undoing the overshoot of the last step, and allows
                // the next double tap.
                float factor = targetScale / currentScale;
                matrix.postScale(factor, factor, focusX, focusY);
                constrainMatrix();
                invalidate();
                isAnimating = false;
            }
        }
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float detodr = detector.getScaleFactor();
        if (bitmap == null) {
            return true;
        }
        if ((scale < MAX_SCALE && detodr > 1.0f) || (scale > minScale && detodr < 1.0f)) {
            if (detodr * scale < minScale) {
                detodr = minScale / scale;
            }
            if (detodr * scale > MAX_SCALE) {
                detodr = MAX_SCALE / scale;
            }
            matrix.postScale(detodr, detodr, detector.getFocusX(), detector.getFocusY());
            constrainMatrix();
            invalidate();
        }
        return true;
    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A pinch marks the touch as a gesture, so the stroke begun under the first finger is not
        // extended or sent.
        isGesturing = true;
        return true;
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached so onGlobalLayout can run the setup once the view has a size.
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.removeGlobalOnLayoutListener(this);
        // The view recycles the bitmap given to setBm when it leaves the window, so that bitmap
        // must not be drawn elsewhere afterwards; onDraw draws nothing until a new one is set.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
    @Override
    public void onGlobalLayout() {
        // This runs its setup once, at the first layout that has a bitmap.
        if (needsInit) {
            // Layouts before setBm do nothing, so the setup waits for a bitmap.
            if (bitmap != null) {
                // Resets the shared paint's alpha, which ACTION_DOWN may have set to 7.
                paint.setAlpha(0xFF);
                float scale = computeFitScale(bitmap);
                centerBitmap(scale, bitmap);
                // The file name is the last path segment, set only when the path splits into two
                // or more parts: "/sdcard/a.pdf" gives "a.pdf", while "a.pdf" leaves fileName
                // unset. pathName must not be null here.
                String[] arr = pathName.split("/");
                int len = arr.length;
                if (len >= 2) {
                    fileName = arr[len - 1];
                }
                if (canClearScreen) {
                    helper.clearLines(fileName, index);
                }
                needsInit = false;
            }
        }
    }
    @Override
    public boolean isActivated() {
        return super.isActivated();
    }
    /**
     * Decides in pan mode whether the parent may take a horizontal move; touchDownX minus lastX is
     * positive when the finger moves left. For an image wider than the view at its right end,
     * moving left lets the parent intercept and moving right keeps the move; at the left end the
     * reverse holds, and in between the view keeps it. An image that is only taller, or fits, lets
     * the parent intercept. Steps within 0.01 leave the previous setting.
     */
    private void updateParentIntercept(RectF rectF) {
        if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
            if (rectF.width() > getWidth()) {
                if (rectF.right <= getWidth() && rectF.left < 0) {
                    //滑动到图片右边时
                    if ((touchDownX - lastX) > 0.01f) {
                        //允许parent拦截
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if ((touchDownX - lastX) < -0.01f) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (rectF.left >= 0 && rectF.right > getWidth()) {
                    //滑动到图片左边时
                    if ((touchDownX - lastX) > 0.01f) {
                        //不允许parent拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if ((touchDownX - lastX) < -0.01f) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else
                    getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }
}
