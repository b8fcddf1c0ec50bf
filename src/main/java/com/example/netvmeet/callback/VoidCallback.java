/*
 * Callback with one no-argument method that signals work is done.
 */
package com.example.netvmeet.callback;

public interface VoidCallback {
    void onDone();
}
