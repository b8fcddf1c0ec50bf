/*
 * Builds five star TextViews in a horizontal row and colors them to show a selection. Each star's
 * click listener selects its own 1-based count and passes that count to the listener.
 * setCountSelected on its own only recolors the stars and never notifies the listener.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of five stars; a tap selects that many and tells the listener. */
public class XLHRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(int selectedCount);
    }

    private static final int COUNT = 5;
    private OnRatingChangeListener listener;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(24);
            star.setGravity(Gravity.CENTER);
            // A final copy per star lets each click listener capture its own count, so the third
            // star (i = 2) reports 3.
            final int count = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCountSelected(count);
                    if (listener != null)
                        listener.onRatingChange(count);
                }
            });
            addView(star);
        }
        // Every star starts grey, meaning nothing is selected.
        setCountSelected(0);
    }

    public void setCountSelected(int count) {
        // The count is clamped to 0..5, so -2 shows no stars and 9 shows all five. Stars below the
        // count get the highlight color, and the rest turn light grey.
        int countSelected = Math.max(0, Math.min(COUNT, count));
        for (int i = 0; i < COUNT; i++)
            ((TextView) getChildAt(i)).setTextColor(i < countSelected ? Color.rgb(0xff, 0xb4, 0x00) : Color.LTGRAY);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
