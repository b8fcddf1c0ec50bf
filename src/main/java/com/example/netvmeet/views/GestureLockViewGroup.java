/*
 * Runs a 3x3 pattern lock painted straight onto the canvas, with no child views. Touch events map
 * finger positions to cells 1..9 and collect them in chosenAnswer without repeats. On release, the
 * pattern either becomes the new answer (reset mode) or is compared in order with the stored
 * answer. The listener hears about each newly added cell, each check result, and running out of
 * tries. onDraw reads the chosenAnswer, failed flag and last finger position that onTouchEvent
 * updates, which is why every touch ends with invalidate.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern. Cells are numbered 1..9 row by row. In reset mode a drawn pattern becomes
 * the answer; otherwise it is checked against the answer and failed tries are counted down.
 */
public class GestureLockViewGroup extends ViewGroup {

    public interface GestureLockListener {
        void onUnMatchExceedBoundary();

        void onGestureChecked(boolean matched);

        void onGestureStarted(int count);
    }

    /** The cells of the pattern being drawn (or last drawn). */
    public List<Integer> chosenAnswer = new ArrayList<>();
    private int[] answer = new int[0];
    /**
     * Remaining tries. Only a mismatch lowers it, and within this class only
     * setUnMatchExceedBoundary raises it again.
     */
    private int tryTimes = 5;
    private boolean isReset;
    private GestureLockListener listener;

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A lastX/lastY of -1 means no finger is down, so onDraw draws no trailing line to the finger.
     */
    private float cellRadius, lastX = -1, lastY = -1;
    private boolean failed;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call the grid would never be painted.
        setWillNotDraw(false);
        cellPaint.setStrokeWidth(3);
        linePaint.setStrokeWidth(8);
    }

    public void setAnswer(int[] answer) {
        this.answer = answer;
    }

    public void setUnMatchExceedBoundary(int times) {
        tryTimes = times;
    }

    public int getUnMatchExceedBoundary() {
        return tryTimes;
    }

    public void setIsReset(boolean isReset) {
        this.isReset = isReset;
    }

    public boolean getIsReset() {
        return isReset;
    }

    public void setOnGestureLockViewListener(GestureLockListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * The column is (id-1)%3, shifted to -1, 0 or 1 steps from the center. For example, id 6 is
     * column 2, which lands one step right of center.
     */
    private float cellX(int id) {
        return getWidth() / 2f + ((id - 1) % 3 - 1) * cellStep();
    }

    private float cellY(int id) {
        return getHeight() / 2f + ((id - 1) / 3 - 1) * cellStep();
    }

    /**
     * One step is a third of the shorter side, so the grid stays square and centered in a view
     * that is not square.
     */
    private float cellStep() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * A point is a hit when it lies within cellRadius of a cell's center, so touches between cells
     * return -1. cellRadius must already be set, which onTouchEvent does before calling this.
     */
    private int cellAt(float x, float y) {
        for (int id = 1; id <= 9; id++) {
            float dx = x - cellX(id), dy = y - cellY(id);
            if (dx * dx + dy * dy <= cellRadius * cellRadius)
                return id;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recomputed on every event so the hit area follows the current view size.
        cellRadius = cellStep() / 4f;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            // There is no break here: the down position also runs through the move branch, so a
            // touch that starts on a cell records that cell at once.
            case MotionEvent.ACTION_DOWN:
                chosenAnswer.clear();
                failed = false;
            case MotionEvent.ACTION_MOVE:
                int id = cellAt(x, y);
                // The contains check keeps each cell at most once; sliding back over a used cell
                // adds nothing.
                if (id > 0 && !chosenAnswer.contains(id)) {
                    chosenAnswer.add(id);
                    if (listener != null)
                        listener.onGestureStarted(chosenAnswer.size());
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                lastX = lastY = -1;
                // A tap that touches no cell leaves chosenAnswer empty, so no check runs and no
                // try is used.
                if (!chosenAnswer.isEmpty())
                    checkAnswer();
                break;
        }
        invalidate();
        return true;
    }

    private void checkAnswer() {
        // In reset mode any non-empty pattern is accepted and copied as the answer, and the try
        // counter is left untouched.
        if (isReset) {
            answer = new int[chosenAnswer.size()];
            for (int i = 0; i < answer.length; i++)
                answer[i] = chosenAnswer.get(i);
            if (listener != null)
                listener.onGestureChecked(true);
            return;
        }
        // A match needs the same length and the same order, so 1,2,3 against 3,2,1 fails.
        boolean matched = answer.length == chosenAnswer.size();
        for (int i = 0; matched && i < answer.length; i++)
            matched = answer[i] == chosenAnswer.get(i);
        failed = !matched;
        if (!matched)
            tryTimes--;
        if (listener != null) {
            listener.onGestureChecked(matched);
            // Fires after onGestureChecked(false), and again on every further failure once the
            // counter is at zero or below.
            if (!matched && tryTimes <= 0)
                listener.onUnMatchExceedBoundary();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cellRadius = cellStep() / 4f;
        // A failed check keeps the pattern red until the next ACTION_DOWN clears the failed flag.
        int color = failed ? Color.RED : Color.rgb(0x2b, 0x90, 0xf5);
        for (int id = 1; id <= 9; id++) {
            boolean on = chosenAnswer.contains(id);
            cellPaint.setStyle(on ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            cellPaint.setColor(on ? color : Color.GRAY);
            // Chosen cells are drawn as filled dots at half the radius; the others are outlined at
            // full radius.
            canvas.drawCircle(cellX(id), cellY(id), on ? cellRadius / 2 : cellRadius, cellPaint);
        }
        linePaint.setColor(color);
        for (int i = 1; i < chosenAnswer.size(); i++) {
            int a = chosenAnswer.get(i - 1), b = chosenAnswer.get(i);
            canvas.drawLine(cellX(a), cellY(a), cellX(b), cellY(b), linePaint);
        }
        if (lastX >= 0 && !chosenAnswer.isEmpty()) {
            int a = chosenAnswer.get(chosenAnswer.size() - 1);
            canvas.drawLine(cellX(a), cellY(a), lastX, lastY, linePaint);
        }
    }
}
