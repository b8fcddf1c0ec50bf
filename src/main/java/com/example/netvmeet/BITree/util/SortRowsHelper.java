/*
 * Reorders a row list in place by the float value of each row's "number" column: ascending for
 * "up", descending for any other sortType. It sorts the parsed values first. Then, for each value
 * in order, it moves the first remaining row with an equal value into a result list, and finally
 * refills the caller's list from that result.
 */
package com.example.netvmeet.BITree.util;

import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SortRowsHelper {
    /*
     * 数值型排序
     * */
    public static void sortRowsByNumber( List<Row> sourceRows, String sortType){
        //生成排序后的新列表
        int i,j;
        List<Row> result = new ArrayList<>();
        Float[] sortList = new Float[sourceRows.size()];
        for(i=0; i<sourceRows.size(); i++){
            Row row = sourceRows.get(i);
            sortList[i] = NumberHelper.parseFloatSafe(row.getValue("number"));
        }
        // Rows with equal values keep their original relative order, because each pass takes the
        // first matching row still left in sourceRows. Unparsable values sort as 0.
        Arrays.sort(sortList);
        if(sortType.equals("up")){
            for(i=0; i<sortList.length; i++){
                for(j=0; j<sourceRows.size(); j++){
                    Row row = sourceRows.get(j);
                    Float rowValue = NumberHelper.parseFloatSafe(row.getValue("number"));
                    float sub_value = sortList[i] - NumberHelper.parseFloatSafe(row.getValue("number"));
                    if(sub_value == 0)
                    {
                        result.add(sourceRows.get(j));
                        // Removing the matched row stops it being matched again when a value
                        // repeats. The nested search makes the sort quadratic in the row count.
                        sourceRows.remove(j);
                        break;
                    }
                }
            }
        }
        else{//如果是逆序，数组反过来
            for(i=sortList.length-1; i>=0; i--){
                for(j=0; j<sourceRows.size(); j++){
                    Row row = sourceRows.get(j);
                    Float rowValue = NumberHelper.parseFloatSafe(row.getValue("number"));
                    float sub_value = sortList[i] - NumberHelper.parseFloatSafe(row.getValue("number"));
                    if(sub_value == 0){
                        result.add(sourceRows.get(j));
                        sourceRows.remove(j);
                        break;
                    }
                }
            }
        }
        sourceRows.clear();
        sourceRows.addAll(result);
    }
}
