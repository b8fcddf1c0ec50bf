/*
 * Static helpers for the report screens: mapping an indicator to a drawable id, copying a run of
 * grid cells, and joining a map's lists in the sorted order of their keys.
 */
package com.example.netvmeet.BI;

import com.example.netvmeet.BI.entities.GridViewCellObj;
import com.example.netvmeet.BI.entities.Indicator;
import com.example.netvmeet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Util {

    public  static int getIndicatorIcon(Indicator indicator){
        // Stays -1 for any indicator outside the six cases, e.g. Indicator.NULL, so a caller must
        // check it before using it as a resource id.
        int indicatorIcon=-1;

        switch (indicator){
            case GREEN_UP : indicatorIcon = R.drawable.green_up;break;
            case GREEN_DOWN : indicatorIcon = R.drawable.green_down;break;
            case ORANGE_UP : indicatorIcon = R.drawable.orange_up;break;
            case ORANGE_DOWN : indicatorIcon = R.drawable.orange_down;break;
            case RED_UP : indicatorIcon = R.drawable.red_up;break;
            case RED_DOWN : indicatorIcon = R.drawable.red_down;break;
            default: break;
        }

        return indicatorIcon;
    }

    /**
     * Copies the half-open range [startIndex, endIndex): (cells, 2, 5) gives indices 2, 3 and 4,
     * and equal indices give an empty list. The loop uses !=, so startIndex must not exceed
     * endIndex, and endIndex must not exceed the size.
     */
    public static ArrayList<GridViewCellObj> copyRange(ArrayList<GridViewCellObj> cells, int startIndex, int endIndex){

        ArrayList<GridViewCellObj>  gridViewCellObjs=new ArrayList<>();
        for(int i=startIndex; i!=endIndex; i++){
           gridViewCellObjs.add(cells.get(i));
        }
        return gridViewCellObjs;
    }

    /**
     * Sorts the keys ascending and reads them from the last when descendent is true: for sorted
     * keys [1, 2, 3], from is 2, and i = 0, 1, 2 reads indices 2, 1, 0. With from 0 it reads 0, 1,
     * 2. The lists are joined in that order, and an empty map gives an empty list.
     */
    public static ArrayList<Object> flattenValuesByKey(HashMap<Float, ArrayList<Object>> m, boolean descendent){
        ArrayList<Object> values=new ArrayList<>();
        Object[] keysObj = ((HashMap<Float, ArrayList<Object>>) m).keySet().toArray();
        Arrays.sort(keysObj);

        int from=descendent==true?keysObj.length-1:0;

        for(int i=0; i<keysObj.length; i++){
            values.addAll(((HashMap<Float, ArrayList<Object>>) m).get(keysObj[Math.abs(from-i)]));
        }
        return values;
    }


}
