/*
 * Callback that hands one int value to the implementer.
 */
package com.example.netvmeet.BInew.Tools;

public interface IntCallback {
    void onValue(int value);
}
