/*
 * GridView that asks for enough height to show all its rows, instead of limiting itself to a fixed
 * height.
 */
package com.example.netvmeet.cloudstree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyUserTreeGridView extends GridView {

    public MyUserTreeGridView(Context context) {
        super(context);
    }

    public MyUserTreeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyUserTreeGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; with AT_MOST, the
        // grid takes as much height as its rows need.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
