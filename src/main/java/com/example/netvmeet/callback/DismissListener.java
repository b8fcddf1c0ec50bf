/*
 * Callback with one no-argument method, called on a dismiss.
 */
package com.example.netvmeet.callback;

public interface DismissListener {
    void onDismiss();
}
