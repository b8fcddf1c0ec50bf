/*
 * Callback delivering a single item index through its one method.
 */
package com.example.netvmeet.callback;

public interface ItemIndexListener {
    void onIndex(int index);
}
