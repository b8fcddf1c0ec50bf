/*
 * Callback interface that hands the Row of a clicked entry to a listener.
 */
package com.example.netvmeet.newemail;

import com.fentara.netsocket.data.Row;

public interface OnItemEmailBeanClick {
     void onItemStringClick(Row row);
}
