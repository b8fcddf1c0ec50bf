/*
 * Callback delivering a single Row result through its one method.
 */
package com.example.netvmeet.callback;

import com.fentara.netsocket.data.Row;

public interface RowCallback {
    void onRowResult(Row row);
}
