package com.example.netvmeet.BInew.Tools;

import android.content.Context;

/**
 * dp/sp to pixel conversion for the chart views, rounded to the nearest pixel.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
