/*
 * Callback delivering one Row through its single onRow method.
 */
package com.example.netvmeet.callback;

import com.fentara.netsocket.data.Row;

public interface RowListener {
    void onRow(Row r);
}
