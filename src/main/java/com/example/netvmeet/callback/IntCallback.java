/*
 * Callback delivering a single int code through its one method.
 */
package com.example.netvmeet.callback;

public interface IntCallback {
    void onCode(int code);
}
