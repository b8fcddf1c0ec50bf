/*
 * Builds menu item lists by pairing parallel arrays index by index. Each list is as long as the
 * shortest input array, so trailing entries in longer arrays are dropped rather than causing an
 * index error.
 */
package com.example.netvmeet.util;

import com.example.netvmeet.bean.IconStrBean;
import com.example.netvmeet.bean.StrBean;

import java.util.ArrayList;

public class ViewDataCreateUtil {

    public static ArrayList<IconStrBean> createIconStrList(int[] iconIDs, String[] titles, int[] ids  ){

        ArrayList<IconStrBean> moreMenuList = new ArrayList<>();

        // The count is the minimum of the three lengths. For example, 5 icons, 4 titles and 3 ids
        // give 3 items.
        int count = iconIDs.length;
        if(titles.length < count){
            count = titles.length;
        }
        if(ids.length < count){
            count = ids.length;
        }
        for(int i = 0; i < count; i ++){
            moreMenuList.add(new IconStrBean(iconIDs[i], titles[i], ids[i]));
        }

        return moreMenuList;
    }

    public static ArrayList<StrBean> createStrList(String[] titles, int[] ids){

        ArrayList<StrBean> moreMenuList = new ArrayList<>();

        // The count is the shorter of titles and ids. For example, 4 titles and 2 ids give 2
        // items.
        int count = titles.length;
        if(ids.length < count){
            count = ids.length;
        }
        for(int i = 0; i < count; i ++){
            moreMenuList.add(new StrBean(titles[i], ids[i]));
        }

        return moreMenuList;
    }
}
