/*
 * Callback that passes two strings when a list item is clicked.
 */
package com.example.netvmeet.newoa.onclick;

public interface OnItemStringClick23 {
    public void onItemStringClick(String str,String value);
}
