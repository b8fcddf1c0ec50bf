/*
 * Callback delivering a Row together with its int index.
 */
package com.example.netvmeet.callback;

import com.fentara.netsocket.data.Row;

public interface RowIndexListener {
    void onRowAt(Row r, int index);
}
