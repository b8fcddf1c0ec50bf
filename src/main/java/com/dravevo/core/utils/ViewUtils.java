/*
 * Searches a view tree for a TextureView.
 */
package com.dravevo.core.utils;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The first TextureView inside the view (Crosswalk renders into one), or null.
     */
    public static TextureView findXWalkTextureView(View view) {
        // Goes depth-first in child order, checking each view before its children, and returns the
        // first match found.
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextureView found = findXWalkTextureView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Also reached for a leaf view that is not a TextureView.
        return null;
    }
}
