/*
 * Callback receiving one int, passed to onItem as index_clicked.
 */
package com.example.netvmeet.BInew.Tools;

public interface IntListener {
    void onItem(int index_clicked);
}
