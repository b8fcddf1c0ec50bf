/*
 * Splits a table's rows into groups keyed by the value each row holds in one column. The map is
 * built once in the constructor, and getRowsByKey then returns that same live map rather than a
 * copy.
 */
package com.example.netvmeet.material.entity;

import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据封装
 */
public class FoodList {
    //记录所有食物数据，并且按照一定规律分组.key是分组列的值，value是属于这个分类的所有数据
    private HashMap<String, ArrayList<Row>> rowsByKey = new HashMap<>();

    public FoodList(Tbl tbl, String key) {
        groupRowsBy(tbl, key);
    }

    /**
     * 把所有的食物信息根据 key 的不同，进行分组
     *
     * @param tbl 所有的食物数据
     * @param key 分组所依据的列名
     */
    private void groupRowsBy(Tbl tbl, String key) {
        rowsByKey.clear();
        ArrayList<Row> rows = tbl.rows;
        String keyName;
        ArrayList<Row> categoryList = null;
        for (Row row : rows) {
            // Rows that share a value land in the same list in table order. For example, column
            // values "a", "b", "a" give {a=[row1, row3], b=[row2]}.
            keyName = row.getValue(key);
            //先确定分类
            if (!rowsByKey.containsKey(keyName)) {
                categoryList = new ArrayList<Row>();
                rowsByKey.put(keyName, categoryList);
            }

            //加入对应分类
            rowsByKey.get(keyName).add(row);
        }
    }

    public HashMap<String, ArrayList<Row>> getRowsByKey() {
        return rowsByKey;
    }
}
