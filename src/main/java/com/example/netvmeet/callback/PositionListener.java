/*
 * Callback delivering one int position through its single method.
 */
package com.example.netvmeet.callback;

public interface PositionListener {
    void onPosition(int pos);
}
