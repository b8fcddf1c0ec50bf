/*
 * Callback that receives a clicked Row and its view type value.
 */
package com.example.netvmeet.commonView.adapter;

import com.fentara.netsocket.data.Row;

public interface ItemClickListener {
	public void onItemClick(Row row, int type);
}
