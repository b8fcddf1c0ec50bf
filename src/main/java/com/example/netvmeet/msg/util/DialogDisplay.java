package com.example.netvmeet.msg.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DialogDisplay {

    /**
     * @param view    显示在dialog中的view
     */
    public static void showViewInDialog(final Context context, final View view) {
        // A view can have only one parent, so it is detached before it becomes dialog content.
        // Only this view is removed from that parent; its siblings stay.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null)
            vg.removeView(view);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Set after show() so it replaces the layout the AlertDialog installs when shown.
        dialog.setContentView(view);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the content closes the dialog.
                dialog.dismiss();
            }
        });
    }
}
