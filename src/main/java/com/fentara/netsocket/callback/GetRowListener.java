package com.fentara.netsocket.callback;

import com.fentara.netsocket.data.Row;

/** Gets the payload part of a reply (after SET∈tbl∈) as a Row, or null. */
public interface GetRowListener {
    void onGetRow(Row row);
}
