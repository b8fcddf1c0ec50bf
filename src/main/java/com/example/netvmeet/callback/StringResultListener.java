/*
 * Callback delivering one String result through onStringResult.
 */
package com.example.netvmeet.callback;

public interface StringResultListener {
    void onStringResult(String result);
}
