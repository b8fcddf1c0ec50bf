/*
 * Callback receiving a company Row and text after a text change.
 */
package com.example.netvmeet.callback;

import com.fentara.netsocket.data.Row;

public interface AfterTextChangedListener {
    void onAferTextChanged(Row companyRow, String text);
}
