/*
 * Single-method interface that hands a whole ArrayList of Rows to its listener.
 */
package com.example.netvmeet.callback;

import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * Row 列表回调。
 */
public interface RowListListener {
    void onRows(ArrayList<Row> rows);
}
