/*
 * Callback that passes the BackBean behind a clicked list item.
 */
package com.example.netvmeet.newoa.onclick;

import com.example.netvmeet.newoa.bean.BackBean;

public interface OnItemClick1 {
    public void onItemRowClick(BackBean value);
}
