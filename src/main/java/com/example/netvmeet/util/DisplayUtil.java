package com.example.netvmeet.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * Units, item dialogs and the gesture password text.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A plain list of items. */
    public static void showItemsDialog(Context context, CharSequence[] items, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setItems(items, listener).show();
    }

    /** "1,2,3" -> {1, 2, 3}; empty pieces are skipped. */
    public static int[] parseGesture(String text) {
        if (text == null) return new int[0];
        String[] parts = text.split(",");
        int[] out = new int[parts.length];
        int n = 0;
        for (String p : parts) {
            p = p.trim();
            if (p.length() > 0) out[n++] = Integer.parseInt(p);
        }
        int[] result = new int[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    /** {1, 2, 3} -> "1,2,3". */
    public static String formatGesture(List<Integer> answer) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : answer) {
            if (sb.length() > 0) sb.append(',');
            sb.append(i);
        }
        return sb.toString();
    }
}
