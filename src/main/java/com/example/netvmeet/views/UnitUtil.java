/*
 * Converts a length in density-independent pixels to screen pixels using the context's display
 * metrics, and returns 0 when the context is null.
 */
package com.example.netvmeet.views;

import android.content.Context;
import android.util.TypedValue;

public class UnitUtil {

    public static float dipToPx(Context con, float dip) {
        if (con == null) {
            return 0;
        }
        TypedValue tv = new TypedValue();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, con.getResources().getDisplayMetrics());
    }
    
}
