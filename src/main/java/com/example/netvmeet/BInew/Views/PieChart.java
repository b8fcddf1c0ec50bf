/*
 * Draws a pie chart from fractional values and lets the user turn it by dragging or tapping.
 * setDataSet turns the values into cumulative boundary angles, section midpoints from
 * PieChartAction and one paint per boundary; onDraw fills the wedges and, while no touch is in
 * progress, draws percentage labels rotated by initAngle. Dragging applies zero-length
 * RotateAnimations that follow the finger and shows the section under the pointer in an outside
 * TextView. Lifting or tapping animates the chosen section to the angle 90 minus its midpoint;
 * when that animation ends, labels are redrawn at the new angle. setTextView and setPieString must
 * be called before any touch that selects a section.
 */
package com.example.netvmeet.BInew.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.example.netvmeet.BInew.Tools.PieChartAction;
import com.example.netvmeet.BInew.Tools.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PieChart extends View implements View.OnTouchListener {

    private Context context;

    // angles of the horizontal rays delimiting each section
    private ArrayList<Float> cumulativeAngles = new ArrayList<Float>();

    // list of all positions of each label
    private ArrayList<PointF> labelPoints;

    // array of data set
    private ArrayList<Float> dataSet;

    //list of angle of each data separated
    private ArrayList<Float> sectionAngles;

    // bounds of the chart
    private RectF bounds;

    // Pieces of pie chart
    private ArrayList<Paint> sectionPaints;

    /**
     * Set by every touch event; it is cleared by a release with no section chosen or by the end of
     * a snap animation. While it is set, onDraw leaves out the percentage labels.
     */
    private boolean isTouching = false;

    // current section
    private int currentSection = -1;

    // touchAngle of the user finger on the screen
    private double touchAngle = 0;

    // previous touchAngle of the user finger on the screen
    private double previousTouchAngle = 0;

    // initial angles to calculate next segments to animate in circle
    private double initAngle = 0;

    // arc start from layer
    private double arcStart = 0;

    // start angle animation
    private double currentAngle = 0;

    // coordonate x
    private float touchX;

    // coordonate y
    private float touchY;

    // coordonate x center circle
    private float centerX;

    // coordonate y center circle
    private float centerY;

    // section to rotate
    private int selectedSection = -1;

    /**
     * Rebuilt for each move step, release and tap; it is not reused.
     */
    private RotateAnimation rotateAnimation;

    private GestureDetector gestureDetector;

    // total rotation animation
    private double totalRotation = 0;

    /**
     * Receives the label and color of the selected section from updateLabel.
     */
    private TextView textView;

    // current click touch
    private double grabOffset = 0;

    // control animation enabled / disabled
    private boolean animating = false;

    // debug tag
    private final String tag = PieChart.class.getSimpleName();

    // labels shown in the text view
    private ArrayList<String> pieLabels;

    public void setPieString(ArrayList<String> str) {
        this.pieLabels = str;
    }

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    private void initialize() {
        arcStart = 0;
        gestureDetector = new GestureDetector(getContext(), new TapListener());
        this.setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setDataSet has built the paints.
        if (sectionPaints == null) {
            return;
        }

        bounds = new RectF(0, 0, getWidth(), getHeight());
        // Paint i fills the wedge that ends at boundary i, so section k (counting from 1) uses
        // paint k; index 0 only sweeps from the carried-over arcStart back to 0, and the later
        // wedges are drawn over it.
        for (int i = 0; i < sectionPaints.size(); i++) {
            canvas.drawArc(bounds, (float) arcStart,
                    (float) (cumulativeAngles.get(i) - arcStart), true, sectionPaints.get(i));
            arcStart = cumulativeAngles.get(i);
        }

        // Labels are hidden during a drag, because the rotation animation would turn them with the
        // wedges.
        if (!isTouching) {
            labelPoints = PieChartAction.radialPoints(sectionAngles, initAngle, getWidth() / 2);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            canvas.save();
            // Rotates the canvas by minus initAngle around the center for the label pass only;
            // restore() puts it back.
            canvas.rotate(-(float) initAngle, getWidth() / 2, getHeight() / 2);

            for (int i = 0; i < labelPoints.size(); i++) {
                // currentSection counts from 0, matching dataSet, and its label is drawn larger
                // with slightly different offsets.
                if (i == currentSection) {
                    textPaint.setTextSize(DisplayUtil.dip2px(context,20));
                    // The fraction is turned into a whole percentage by truncation, e.g. 0.256
                    // shows as "25%".
                    canvas.drawText((int) (dataSet.get(i) * 100) + "%",
                            getWidth() / 2 + labelPoints.get(i).x - 45, getHeight() / 2 - labelPoints.get(i).y + 30, textPaint);
                } else {
                    textPaint.setTextSize(DisplayUtil.dip2px(context,15));
                    canvas.drawText((int) (dataSet.get(i) * 100) + "%",
                            getWidth() / 2 + labelPoints.get(i).x - 40, getHeight() / 2 - labelPoints.get(i).y + 20, textPaint);
                }
            }
            canvas.restore();
        }
    }

    private ArrayList<Paint> createPaints() {
        ArrayList<Paint> paints = new ArrayList<Paint>();
        // Seven colors, given as three channel values each; three next() calls per paint read one
        // color.
        Integer[] mColors = {0, 212, 53,
                0, 177, 212,
                255, 145, 0,
                255, 0, 54,
                134, 74, 181,
                222, 69, 116,
                223, 216, 15};

        List<Integer> colors = Arrays.asList(mColors);

        Iterator<Integer> it = colors.iterator();
        // One paint per entry in cumulativeAngles, which is one more than the number of values.
        for (int i = 0; i < cumulativeAngles.size(); i++) {
            // When the seven colors run out, the iterator starts again, so colors repeat from the
            // eighth paint on; 21 entries keep each restart on a color boundary.
            if (!it.hasNext()) {
                it = colors.iterator();
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setARGB(255, it.next(), it.next(), it.next());
            paint.setStyle(Paint.Style.FILL);
            paints.add(paint);

        }
        return paints;
    }


    public void setDataSet(ArrayList<Float> dataset) {
        dataSet = dataset;
        cumulativeAngles.clear();
        cumulativeAngles.add((float) 0);

        // This first sum is only logged; the boundaries are built in the second loop.
        float sum = 0;
        for (float d : dataset) {
            sum = sum + d;
        }

        Log.i(tag, "setDataSet sumTemp " + sum);
        sum = 0;
        // Running total times 360, e.g. values 0.25, 0.5 and 0.25 give boundaries 0, 90, 270 and
        // 360.
        for (float d : dataset) {
            sum = sum + d * 360;
            Log.i(tag, "setDataSet sum " + sum);
            cumulativeAngles.add(sum);
        }
        // The last boundary is forced to 360 so rounding or a total other than 1 still closes the
        // circle.
        cumulativeAngles.set(dataSet.size(), 360.0f);

        sectionAngles = PieChartAction.computeMidpoints(cumulativeAngles);

        sectionPaints = createPaints();
    }

    private void setInitAngle(double value) {
        // Also clears the touch flag so the next draw shows the labels at the new angle.
        initAngle = value;
        isTouching = false;
        invalidate();
    }

    private void setIsTouch(boolean state) {
        isTouching = state;
        invalidate();
    }

    /**
     * Sets the section whose label is drawn enlarged
     */
    private void setCurrentSection(int section) {
        this.currentSection = section;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops parent views from taking over the gesture, e.g. for scrolling, while the chart is
        // being turned.
        getParent().requestDisallowInterceptTouchEvent(true);
        setIsTouch(true);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // The detector is fed before the animation check, so taps are still seen while a snap
        // animation runs.
        gestureDetector.onTouchEvent(event); // call for ontap within swipe event..

        // manual rotation disable if animation active
        if (animating) {
            return true;
        }

        touchX = event.getX();
        touchY = event.getY();


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalRotation = 0;
                // Angle of the finger around the center in degrees: 0 straight up and growing
                // clockwise, e.g. a touch directly right of center gives 90.
                touchAngle = Math.toDegrees(Math.atan2(touchX - centerX, centerY - touchY));
                arcStart = PieChartAction.normalizeAngle(touchAngle);
                // Offset between finger and chart rotation, so the grabbed point stays under the
                // finger: rotation 30 with the finger at 100 gives 70, and moving the finger to
                // 130 then gives rotation 60.
                grabOffset = PieChartAction.normalizeAngle(touchAngle) - initAngle;
                break;

            case MotionEvent.ACTION_UP:
                totalRotation = PieChartAction.normalizeDegrees180(
                        PieChartAction.normalizeAngle(touchAngle) - grabOffset);

                // Below 1 means the drag never reached a section, so labels come back without any
                // snap.
                if (selectedSection < 1) {
                    setIsTouch(false);
                    break;
                }
                // Targets the rotation that puts the selected section's midpoint at 90 minus that
                // midpoint; initAngle is set to that value now, before the animation ends.
                double endAngle = PieChartAction.wrapAroundAngle(totalRotation, 90 - sectionAngles.get(selectedSection - 1)) % 360;
                rotateAnimation = createRotateAnimation(totalRotation, endAngle, 400, true);

                rotateAnimation.setAnimationListener(createAnimationListener());
                setAnimation(rotateAnimation);
                initAngle = 90 - sectionAngles.get(selectedSection - 1);
                break;
            case MotionEvent.ACTION_MOVE:
                previousTouchAngle = touchAngle;
                touchAngle = Math.toDegrees(Math.atan2(touchX - centerX, centerY - touchY));
                // A zero-length step from the previous finger angle to the current one; fill-after
                // keeps the view turned between events.
                rotateAnimation = createRotateAnimation(PieChartAction.normalizeAngle(previousTouchAngle) - grabOffset,
                        PieChartAction.normalizeAngle(touchAngle) - grabOffset, 0, false);
                startAnimation(rotateAnimation);
                currentAngle = (PieChartAction.normalizeAngle(touchAngle) - grabOffset) % 360;
                // The section under the current rotation, counted from 1; updateLabel relies on
                // that.
                selectedSection = PieChartAction.segmentIndexAt(cumulativeAngles, currentAngle);
                updateLabel();
                break;
        }

        return true;
    }

    private RotateAnimation createRotateAnimation(double from, double to, long duration, boolean end) {
        // Pivots at the view's center, given as half its width and height.
        RotateAnimation rotateAnim = new RotateAnimation((float) from, (float) to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(duration);
        rotateAnim.setFillEnabled(true);
        rotateAnim.setFillAfter(true);
        // Adds this step to the running totalRotation as a side effect.
        totalRotation = (to - from) + totalRotation;
        return rotateAnim;

    }

    private void updateLabel() {
        // pieLabels is indexed from 0, hence the minus one, while the color comes from paint
        // selectedSection, which fills that same section in onDraw.
        textView.setText(pieLabels.get(selectedSection - 1));
        textView.setTextColor(sectionPaints.get(selectedSection).getColor());
    }

    public void setTextView(TextView text) {
        this.textView = text;
    }

    private Animation.AnimationListener createAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            //Invoke when Animation is complete and change status of app
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the lock set by a tap, enlarges the selected label and redraws the labels
                // at the final angle.
                animating = false;
                setCurrentSection(selectedSection - 1);
                setInitAngle(initAngle);
            }
        };
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            touchX = e.getX();
            touchY = e.getY();
            double clickAngle, relativeAngle;

            // Finger angle shifted back by 90 degrees and normalized, so it is measured in the
            // same frame as the boundaries.
            clickAngle = PieChartAction.normalizeAngle((PieChartAction.normalizeAngle(Math.toDegrees(
                    Math.atan2(touchX - centerX, centerY - touchY))) - 90) % 360);
            Log.i(tag, clickAngle + " b1 section " + selectedSection);


            // Removing the current rotation gives the angle in the chart's own frame, so the
            // boundaries can be searched directly.
            relativeAngle = PieChartAction.normalizeAngle(((clickAngle - initAngle)) % 360);
            Log.i(tag, relativeAngle + " b2 section " + selectedSection);

            // Returns a section counted from 1; sectionAngles is read at that value minus one.
            selectedSection = PieChartAction.findSegmentIndex(cumulativeAngles, relativeAngle);
            Log.i(tag, relativeAngle + " b3 section " + selectedSection);

            double startAngle = (90 - sectionAngles.get(selectedSection - 1)) % 360;

            initAngle = PieChartAction.normalizeDegrees180(initAngle);
            double endAngle = PieChartAction.wrapAroundAngle(initAngle, startAngle);
            Log.i(tag, endAngle + " b4 section " + selectedSection);
            // If the chart is already within 0.01 degrees of the target, no animation starts and
            // the touch flag stays set.
            if (Math.abs(PieChartAction.normalizeDegrees180(endAngle) - initAngle) <= 0.01) {
                return true;
            }

            // Blocks manual dragging in onTouch until onAnimationEnd clears it.
            animating = true;
            rotateAnimation = createRotateAnimation(initAngle, endAngle, 400, true);
            initAngle = PieChartAction.normalizeAngle(endAngle);
            rotateAnimation.setAnimationListener(createAnimationListener());
            setCurrentSection(selectedSection - 1);
            startAnimation(rotateAnimation);
            updateLabel();
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Returning false leaves flings unconsumed; onTouch handles rotation itself.
            return false;
        }
    }

}
