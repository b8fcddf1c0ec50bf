/*
 * Callback through which a tapped attachment row hands back its FileBean.
 */
package com.example.netvmeet.newerp;

public interface AttBeanClick{
    void onItemStringClick(FileBean file);
}
