/*
 * Callback interface that receives a ListBean through onItemStringClick.
 */
package com.example.netvmeet.newerp;

public  interface OnItemERPBeanClick {
	void onItemStringClick(ListBean str);
}
