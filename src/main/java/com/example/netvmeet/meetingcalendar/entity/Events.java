/*
 * Indexes the rows of the schlist table from MyApplication.scheduleSet by day, keyed on the first
 * ten characters of each row's alarmTime. groupEventsByDate rebuilds the map from the table, and
 * addEvent appends a single row to it. Both return the same map instance that the class keeps.
 */
package com.example.netvmeet.meetingcalendar.entity;

import android.text.TextUtils;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 日历事件,事件即安排
 */
public class Events {
    private Tbl table;
    /**
     * Filled only by the two methods below, and empty until one of them runs.
     */
    private HashMap<String, ArrayList<Row>> eventsByDate;
    public Events() {
        this.table = MyApplication.scheduleSet.getTable("schlist");
        eventsByDate = new HashMap<String, ArrayList<Row>>();
    }

    public HashMap<String,ArrayList<Row>> groupEventsByDate(){
        // Clearing first drops rows added through addEvent and rows no longer in the table, so the
        // map reflects only the current table. Rows with an empty alarmTime are left out.
        eventsByDate.clear();
        for(Row row : table.rows){
            if(!TextUtils.isEmpty(row.getValue("alarmTime"))){
                String dateText = row.getValue("alarmTime").substring(0, 10);
                if(!eventsByDate.containsKey(dateText)){
                    ArrayList<Row> rowList = new ArrayList<Row>();
                    eventsByDate.put(dateText, rowList);
                }
                eventsByDate.get(dateText).add(row);
            }
        }
        return eventsByDate;
    }

    public HashMap<String,ArrayList<Row>> addEvent(Row row, String rowid1, String rowStr){
        // The row is tied to the schlist table and given its rowStr, then filed under the rowid1
        // argument as its key. The list for that key is created on first use.
        row.rowStr = rowStr;
        row.tbl = table;
        if(!eventsByDate.containsKey(rowid1)){
            ArrayList<Row> rowList = new ArrayList<Row>();
            eventsByDate.put(rowid1, rowList);
        }
        eventsByDate.get(rowid1).add(row);
        return eventsByDate;
    }
}
