/*
 * Callback through which ItemOAListAdapter reports the EmailBean of a tapped row.
 */
package com.example.netvmeet.oaitem;

import com.example.netvmeet.newoa.bean.EmailBean;

public interface OnOAItemClickListener {
    void onEmailClick(EmailBean email);
}
