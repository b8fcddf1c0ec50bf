/*
 * Modal progress dialog built in code: a spinner, a line of text and a button stacked vertically.
 * The button does nothing until a listener is set.
 */
package com.dravevo.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shown while a document is converted for preview; its cancel button runs the cancel listener.
 */
public class DocPreviewDialog extends Dialog {
    private final Button cancelButton;

    public DocPreviewDialog(Context context) {
        super(context);
        // The back key and outside touches cannot dismiss it; it closes only when code dismisses
        // it, for example from the cancel listener.
        setCancelable(false);
        // 16 dp in pixels, e.g. 48 px at density 3.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("文档转换中，请稍候...");
        text.setPadding(0, pad, 0, pad);
        layout.addView(text);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        layout.addView(cancelButton);
        setContentView(layout);
    }

    public void setOnCancelPreviewListener(View.OnClickListener listener) {
        // Replaces any earlier listener; the dialog does not dismiss itself on the click.
        cancelButton.setOnClickListener(listener);
    }
}
