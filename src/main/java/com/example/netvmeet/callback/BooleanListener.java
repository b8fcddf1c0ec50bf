/*
 * Callback delivering one boolean result through its single method.
 */
package com.example.netvmeet.callback;

public interface BooleanListener {
    void onBoolean(boolean result);
}
