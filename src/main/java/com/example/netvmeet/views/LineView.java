package com.example.netvmeet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** A bar drawn by its background; its width can be animated through the "layoutWidth" property. */
public class LineView extends View {

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null)
            return;
        lp.width = width;
        setLayoutParams(lp);
    }
}
