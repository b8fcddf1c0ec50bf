/*
 * Callback notified with a selected Row through one method.
 */
package com.example.netvmeet.callback;

import com.fentara.netsocket.data.Row;

public interface RowSelectListener {
    void onRowSelected(Row row);
}
