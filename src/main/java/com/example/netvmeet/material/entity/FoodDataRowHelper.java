/*
 * Keeps the table passed in at construction and logs its tableName; no other method here reads the
 * table.
 */
package com.example.netvmeet.material.entity;

import android.util.Log;

import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 食物表数据辅助
 */
public class FoodDataRowHelper {
    private String logTag = "MySFoodDataRowHelper";
    private Tbl tbl;
    private ArrayList<String> names = new ArrayList<>();

    public FoodDataRowHelper(Tbl tbl) {
        this.tbl = tbl;
        Log.i(logTag, "tbl " + tbl.tableName);
    }

}
