/*
 * Callback that receives the object a selection came from and a date string.
 */
package com.example.netvmeet.util;

public interface OnSelectedListener {
    void onSelected(Object from, String dateInMilliseconds) ;
}
