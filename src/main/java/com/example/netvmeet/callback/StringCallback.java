/*
 * Callback delivering a single String result through its one method.
 */
package com.example.netvmeet.callback;

public interface StringCallback {
    void onResult(String result);
}
