/*
 * Callback that hands a clicked list item's position over as a string.
 */
package com.example.netvmeet.newoa.onclick;

public interface OnItemClick {
    public void onItemRowClick(String position);
}
