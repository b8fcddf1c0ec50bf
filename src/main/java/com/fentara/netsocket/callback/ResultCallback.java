package com.fentara.netsocket.callback;

import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/** Gets the reply's rows; an empty list when there are none. */
public interface ResultCallback {
    void onResult(ArrayList<Row> rows);
}
