/*
 * Callback that passes the data Row behind a clicked list item.
 */
package com.example.netvmeet.newoa.onclick;

import com.fentara.netsocket.data.Row;

public interface OnItemListClick {
    public void onItemRowClick(Row row);
}
