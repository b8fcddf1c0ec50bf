/*
 * Shows how many people reserved each meal of the current week. It asks the server for this week's
 * reservation rows marked as eating and counts them per day-and-meal key. initData fixes the week
 * number and a rank for each of the 21 day-meal keys, then loadReservations sends the search. Its
 * callback tallies the rows, and showCounts turns the tallies into list rows sorted by that rank.
 * The head button repeats the search with the same week number.
 */
package com.example.netvmeet.material;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.material.Adapter.ReservateNumAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用餐人数统计
 */
public class NumberActivity extends BaseActivity {

    private ListView listView;

    /**
     * Week number used in every query; set once in initData.
     */
    private String weekNum;

    /**
     * Rank of each day-meal key, used to sort the list; for example, "星期一早餐" is 1, "星期一晚餐" is 3
     * and "星期日晚餐" is 21.
     */
    private HashMap<String, Integer> orderIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initViews();

        initData();
    }

    private void initData() {
        // The week number follows the default Calendar's locale rules for week start and first
        // week, after its year, as the reservations store it; it is computed once per activity and
        // reused on refresh.
        weekNum = DateTool.formatWeek(System.currentTimeMillis());

        orderIndex = new HashMap<>();
        String[] weeks = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        String[] meals = new String[]{"早餐", "中餐", "晚餐"};
        int index = 0;
        // Each key is the day name followed by the meal name, and the rank runs through Monday's
        // three meals before Tuesday's.
        for (int i = 0; i < weeks.length; i++) {
            String week = weeks[i];
            for (int j = 0; j < meals.length; j++) {
                index++;
                String meal = meals[j];
                orderIndex.put(week + meal, index);
            }
        }

        loadReservations();
    }

    private void loadReservations() {
        // The query names CANTEEN and the reservateorder table, then two conditions joined by the
        // library's separators: weekNum equal to this week and isEat equal to 1.
        StringBuffer query = new StringBuffer();
        query = query.append("CANTEEN");
        query = query.append(Separator.section).append("reservateorder");
        query = query.append(Separator.section).append("weekNum").append(Separator.keyValue).append(weekNum)
                .append(Separator.field).append("isEat").append(Separator.keyValue).append("1");

        GetDataInfo info = new GetDataInfo(query.toString(), InfoType.SearchRows,
                PathType.unit, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj,
                new StringCallback() {
                    @Override
                    public void onResult(String data) {
                        // Counts start fresh on each reply, so a refresh shows new totals instead
                        // of adding to earlier ones.
                        HashMap<String, Integer> orderMap = new HashMap<>();
                        // The reply is split on U+2208; the third part holds the rows separated by
                        // Separator.row. A reply with fewer than three parts leaves the list
                        // unchanged.
                        String[] msgs = data.split("\u2208");
                        if (msgs.length > 2) {
                            for (String s : msgs[2].split(Separator.row)) {
                                if (!TextUtils.isEmpty(s)) {
                                    Row info = new Row(s);
                                    String key = info.getValue("weekAndType");
                                    // The first row with a given key sets it to 0 before the
                                    // increment, so its count becomes 1.
                                    if (orderMap.get(key) == null)
                                        orderMap.put(key, 0);

                                    orderMap.put(key, orderMap.get(key) + 1);
                                    // The list is redrawn after each counted row, so the last call
                                    // shows the full totals. A reply with no rows keeps the old
                                    // list.
                                    showCounts(orderMap);
                                }
                            }
                        }
                    }
                });

        SocketUtil.requestData(info);
    }

    /**
     * Builds one list row per key with its count; an empty map gives an empty list.
     */
    private void showCounts(HashMap<String, Integer> orderMap) {

        ArrayList<Row> list = new ArrayList<>();
        if (orderMap.size() > 0) {
            Iterator<Map.Entry<String, Integer>> it = orderMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> en = it.next();
                list.add(buildRow(en.getKey(), en.getValue()));
            }
        }

        showAdapter(list);
    }

    private void showAdapter(ArrayList<Row> list) {

        // Sorts by orderIndex rank, so "星期二中餐" (rank 5) comes after "星期一晚餐" (rank 3).
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareRows((Row) o1, (Row) o2);
            }

            public int compareRows(Row lvalue, Row rvalue) {
                String l = lvalue.getValue("weekAndType");
                String r = rvalue.getValue("weekAndType");
                return orderIndex.get(l) - orderIndex.get(r);
            }
        });

        ReservateNumAdapter adapter = new ReservateNumAdapter(this, list);
        listView.setAdapter(adapter);
    }

    private Row buildRow(String key, int value) {
        Row row = new Row();
        row.setValue("weekAndType", key);
        // The count is stored as text, for example 3 becomes "3".
        row.setValue("number", "" + value);
        return row;
    }

    private void initViews() {
        t_back_text.setText("用餐人数统计");

        listView = (ListView) findViewById(R.id.listview1);

        // The head button acts as a refresh; onClick runs the search again.
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.t_head) {
            loadReservations();
        }
    }
}
