/*
 * Callback reporting the position of a clicked child item.
 */
package com.example.netvmeet.callback;

public interface ChildClickListener {
    void onChildClick(int pos);
}
