package com.fentara.netsocket.callback;

import com.fentara.netsocket.data.Row;

/** Gets the whole reply as one Row, or null when the reply is not data. */
public interface RowCallback {
    void onResult(Row row);
}
