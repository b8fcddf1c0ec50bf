/*
 * Lists today's orders, either the collected ones or the pending ones depending on showConfirmed,
 * sorted by order time. onCreateView sets the table names and, for the "me" scope, an employId
 * query condition. loadData then gets rows from the server, caching the raw response, or, offline,
 * from the local table named by myTableName. filterRows keeps only today's rows in the wanted
 * state, sorts them and binds them to a new MaterialQueryAdapter, whose tap opens the orderer's
 * details in the "all" scope.
 */
package com.example.netvmeet.material.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.ItemIndexListener;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.material.Adapter.MaterialQueryAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DisplayUtil;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 食堂订单列表
 */

public class MaterialFoodEatFragment extends Fragment {

    /*-----------------------------------------参数------------------------------------------*/
    public String orderTableName = "";
    public String myTableName = "";
    public String foodTableName = "";
    private String listType;
    /**
     * true keeps orders that have a confirmtime; false keeps those without one.
     */
    private boolean showConfirmed;
    /**
     * "me" adds an employId condition to the server request; "all" makes a tap open the orderer's
     * details.
     */
    private String queryScope;
    private File cacheFile;

    ////////////////////////////////////////////////////////////////////////////////////////////////


    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setShowConfirmed(boolean showConfirmed) {
        this.showConfirmed = showConfirmed;
    }

    public void setQueryScope(String queryScope) {
        this.queryScope = queryScope;
    }


    /*-----------------------------------------临时的-----------------------------------------*/
    private String queryParam = "";
    private ListView listView;
    private MaterialQueryAdapter adapter;
    private Tbl table;
    /**
     * Unfiltered rows from the last load; offline this is the local table's own row list, not a
     * copy.
     */
    private ArrayList<Row> allRows;
    /**
     * A single list reused by each filterRows call; the click handler indexes into it by adapter
     * position.
     */
    private ArrayList<Row> filteredRows;
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void prepareCacheFile() {
        // The cache path is keyed by myTableName, not by orderTableName.
        String path = DataTool.getRowFilePath("CANTEEN", myTableName);
        cacheFile = FileTool.createFileIfAbsent(path);
    }


    //读取数据
    public void loadData() {
        allRows = new ArrayList<>();

        //我的订单
        table = MyApplication.canteenSet.getTable(myTableName);

        // Online, the raw response is written to the cache, parsed and filtered; offline, the
        // local table is loaded and its rows are filtered directly.
        if (NetTools.isNetworkAvailable(getActivity())) {
            prepareCacheFile();

            GetDataInfo req = new GetDataInfo("CANTEEN" + Separator.section + orderTableName + Separator.section + queryParam,
                    InfoType.SearchRows, PathType.unit,
                    MyApplication.socketObj.getHost(),
                    MyApplication.socketObj.getPort(),
                    MyApplication.socketObj,
                    new StringCallback() {
                        @Override
                        public void onResult(String response) {
                            FileTool.writeText(cacheFile, response, false);
                            allRows = DataTool.parseRows(response);
                            filterRows();
                        }
                    });
            SocketUtil.requestData(req);
        } else {
            table.load();
            allRows = table.rows;
            filterRows();
        }
    }

    /**
     * 排序过滤，得到需要显示的数据
     * 然后数据传到 xxAdapter，显示在界面上
     */
    private void filterRows() {

        if (filteredRows == null) {
            filteredRows = new ArrayList<>();
        } else {
            filteredRows.clear();
        }
        //只保留当天的订单
        for (Row row : allRows) {
            String orderTime = row.getValue("ordertime");
            // Rows with an order time under 19 characters are dropped, which also keeps
            // substring(0, 10) within range.
            if (orderTime.length() < 19) continue;

            if (!orderTime.substring(0, 10).equals(DateTool.formatTime(System.currentTimeMillis()).substring(0, 10)))
                continue;

            String receiveTime = row.getValue("confirmtime");
            // A non-empty confirmtime marks an order as collected, so the confirmed and pending
            // views split today's rows without overlap.
            if (showConfirmed) {//已领取区

                if (!TextUtils.isEmpty(receiveTime))
                    filteredRows.add(row);

            } else {//待领取区

                if (TextUtils.isEmpty(receiveTime))
                    filteredRows.add(row);
            }


        }
        //使用Comparator 接口实现排序
        Collections.sort(filteredRows, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                Row row1 = (Row) o1;
                Row row2 = (Row) o2;

                return compareByOrderTime(row1, row2);
            }

            public int compareByOrderTime(Row row1, Row row2) {
                String orderTime1 = row1.getValue("ordertime");
                String orderTime2 = row2.getValue("ordertime");
                long time1 = DateTool.toMillis(orderTime1);
                long time2 = DateTool.toMillis(orderTime2);
                // The arguments are reversed (time2 - time1). If toCompareResult returns the sign
                // of its input, rows at 10:00 and 09:00 give a negative result, so the 10:00 row
                // is placed first.
                return DateTool.toCompareResult(time2 - time1);
            }
        });

        // A new adapter is built on every load, so the click listener has to be attached again
        // each time.
        adapter = new MaterialQueryAdapter(getContext(), foodTableName, filteredRows, queryScope);
        listView.setAdapter(adapter);

        // 绑定点击事件
        bindItemClick();

    }

    private void bindItemClick() {
        //点击查看下单人信息
        adapter.setCanteenClickListener(new ItemIndexListener() {
            @Override
            public void onIndex(int position) {
                // Only the "all" scope reacts to a tap. The row's employId is looked up with
                // DataTool.getCachedRow and, if found, the row string is passed to
                // XiangXiActivity; other scopes ignore the tap.
                if ("all".equals(queryScope)) {

                    String employ = filteredRows.get(position).getValue("employId");

                    Row row = DataTool.getCachedRow(employ);
                    if (row != null) {
                        Intent intent = new Intent(getActivity(), XiangXiActivity.class);
                        intent.putExtra("rowStr", row.rowStr);//发送一行的信息
                        startActivity(intent);
                    }
                }
            }
        });


    }


    /////////////////////////////////////////////////////////////////////////////////////////
    public static MaterialFoodEatFragment newInstance(String listType, boolean showConfirmed, String queryScope) {
        MaterialFoodEatFragment fragment = new MaterialFoodEatFragment();
        fragment.setListType(listType);
        fragment.setShowConfirmed(showConfirmed);
        fragment.setQueryScope(queryScope);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_listview, null);


        listView = (ListView) view.findViewById(R.id.listview1);

        // Items are separated by a 10dp empty gap with no divider drawable, and the transparent
        // selector removes the press highlight.
        listView.setDivider(null);
        listView.setDividerHeight(DisplayUtil.dip2px(getContext(), 10));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Must run before loadData, which reads the table names and queryParam.
        initTableNames();

        loadData();

        return view;
    }

    /**
     * 初始化需要操作的表的名字
     */
    private void initTableNames() {
        if ("order".equals(listType)) {
            orderTableName = "canteenorder";
            myTableName = "myCanteenorder";
            foodTableName = "foodlist";
        } else if ("goodslist".equals(listType)) {
            orderTableName = "goodsorder";
            myTableName = "myGoodsorder";
            foodTableName = "goodslist";
        }

        // The condition is "employId" joined by Separator.keyValue to MyApplication.macAddress.
        if ("me".equals(queryScope)) {
            queryParam = "employId" + Separator.keyValue + MyApplication.macAddress;
        }
    }


}
