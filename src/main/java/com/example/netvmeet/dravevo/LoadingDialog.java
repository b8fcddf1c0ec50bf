/*
 * Builds a modal loading dialog around the dialog_loading layout. Every constructor runs init,
 * which makes the dialog non-cancelable, swallows the back key and sizes the window to wrap its
 * content. setTitle changes the layout's tv_title text.
 */
package com.example.netvmeet.dravevo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.netvmeet.R;

public class LoadingDialog extends Dialog {

    private TextView textView;

    public LoadingDialog(@NonNull Context context) {
        // Uses the dialog_common style when no theme is passed.
        this(context, R.style.dialog_common);
        init(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Keeps the platform's default theme. init still applies setCancelable(false) afterwards.
     */
    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // Touches outside the dialog and the back key can't dismiss it, so only code that calls
        // dismiss closes it.
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        textView = (TextView) view.findViewById(R.id.tv_title);
        setContentView(view);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, while every other key is passed on
                // unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // getWindow can be null, and then the default size is kept.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * This String overload is chosen over Dialog.setTitle(CharSequence) for String arguments. It
     * sets the layout's text view, not the window title.
     */
    public void setTitle(String title) {
        textView.setText(title);
    }
}
