package com.example.netvmeet.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.example.netvmeet.callback.DismissListener;
import com.example.netvmeet.callback.ItemIndexListener;

/**
 * Common dialogs.
 */
public class DialogUtil {
    private static final DialogUtil INSTANCE = new DialogUtil();

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    /** A message with one OK button; the listener runs when the dialog is closed. */
    public void showMessageDialog(Context context, String message, final DismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onDismiss();
            }
        });
        dialog.show();
    }

    /** A message with OK and cancel; an empty cancel text leaves the cancel button out. */
    public void showConfirmDialog(Context context, String message, String okText, String cancelText,
                                  DialogInterface.OnClickListener okListener,
                                  DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, okListener);
        if (!TextUtils.isEmpty(cancelText)) builder.setNegativeButton(cancelText, cancelListener);
        builder.show();
    }

    /** A titled list; the listener gets the index picked. */
    public void showChoiceDialog(Context context, String title, String[] items, final ItemIndexListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onIndex(which);
                    }
                })
                .show();
    }

    /** Delete (0) / delete all (1). */
    public void showListDialog(Context context, ItemIndexListener listener) {
        showChoiceDialog(context, null, new String[]{"删除", "全部删除"}, listener);
    }

    /** Shows the image file in a dialog; tapping it closes the dialog. */
    public void showImageDialog(Context context, String path) {
        ImageView view = new ImageView(context);
        view.setAdjustViewBounds(true);
        view.setImageBitmap(BitmapFactory.decodeFile(path));
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
