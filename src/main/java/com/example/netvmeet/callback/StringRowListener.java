/*
 * Callback delivering a text String together with a Row.
 */
package com.example.netvmeet.callback;

import com.fentara.netsocket.data.Row;

public interface StringRowListener {
    void onStringRow(String text, Row row);
}
