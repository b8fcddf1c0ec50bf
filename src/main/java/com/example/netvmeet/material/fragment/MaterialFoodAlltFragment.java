/*
 * Counts, per food number, how many units ordered today are still pending and how many are already
 * collected, and shows these totals in a list. onCreateView picks the order and food table names
 * from listType and loads the food table. reload then clears the totals, and loadData fetches the
 * order rows from the server or, offline, replays the cached response. Both paths feed
 * processResponse, which adds each item quantity to a shared map of FoodStatistics and hands that
 * map to a new FoodStaAdapter.
 */
package com.example.netvmeet.material.fragment;

import android.app.Activity;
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
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.material.Adapter.FoodStaAdapter;
import com.example.netvmeet.material.entity.FoodStatistics;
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
import java.util.HashMap;

/**
 * 食堂订单统计
 */
public class MaterialFoodAlltFragment extends Fragment {
    /*-----------------------------------------参数------------------------------------------*/
    public String orderTableName = "";
    public String myTableName = "";
    public String foodTableName = "";
    private Activity hostActivity;//主界面
    private String listType;
    private File cacheFile;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 属性链接上父级窗口
     *
     * @param activity 窗口
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }


    public void setListType(String listType) {
        this.listType = listType;
    }


    /*-----------------------------------------临时的-----------------------------------------*/
    private ListView listView;
    /**
     * processResponse only ever adds to these counts, so the map must be emptied before each load
     * or a previous load's quantities would be counted again.
     */
    private HashMap<String, FoodStatistics> statisticsByFood;//食物统计
    private Tbl dataTable;//表
    //////////////////////////////////////////////////////////////////////////////////////////////

    //准备订单缓存文件
    private void prepareCacheFile() {
        // Runs at the start of every load, so both the online write and the offline read use the
        // path for the current orderTableName.
        String path = DataTool.getRowFilePath("CANTEEN", orderTableName);
        cacheFile = FileTool.createFileIfAbsent(path);
    }


    //重新加载
    public void reload() {
        // The map is created on the first load and cleared in place afterwards.
        if (statisticsByFood == null) {
            statisticsByFood = new HashMap<>();
        } else {
            statisticsByFood.clear();
        }

        loadData();
    }


    //加载订单数据，离线时读取缓存
    private void loadData() {
        prepareCacheFile();

        // Online, the callback parses the response first and then overwrites the cache with the
        // raw text. That lets the offline branch later run the same text through processResponse.
        if (NetTools.isNetworkAvailable(hostActivity)) {
            GetDataInfo req = new GetDataInfo("CANTEEN" + Separator.section + orderTableName,
                    InfoType.SearchRows, PathType.unit,
                    MyApplication.socketObj.getHost(),
                    MyApplication.socketObj.getPort(),
                    MyApplication.socketObj,
                    new StringCallback() {
                        @Override
                        public void onResult(String response) {
                            processResponse(response);
                            //缓存订单信息
                            FileTool.writeText(cacheFile, response, false);
                        }
                    });
            SocketUtil.requestData(req);
        } else {
            // Offline, the food table is reloaded from local storage so names can still be
            // resolved, and then the last cached response is parsed.
            dataTable.load();
            String orderStr = FileTool.readText(cacheFile);
            processResponse(orderStr);
        }
    }

    /**
     * 订单信息填入到界面
     */
    private void processResponse(String orderStr) {
        // A null or empty response, such as an empty cache, leaves the totals unchanged.
        if (TextUtils.isEmpty(orderStr)) {
            return;
        }

        // The rows sit in the third section of the response; with fewer than three sections
        // nothing is counted.
        String[] sections = orderStr.split(Separator.section);
        if (sections.length < 3) return;

        String[] orderRows = sections[2].split(Separator.row);

        for (String orderRowStr : orderRows) {
            if (TextUtils.isEmpty(orderRowStr)) continue;
            Row orderRow = new Row(orderRowStr);

            //时间
            String orderTime = orderRow.getValue("ordertime");
            // Order times shorter than 19 characters are skipped, which also keeps substring(0,
            // 10) below within range.
            if (orderTime.length() < 19) continue;


            // The first 10 characters of the order time must match those of DateTool.formatTime(System.currentTimeMillis()), so
            // only today's orders count.
            if (!orderTime.substring(0, 10).equals(DateTool.formatTime(System.currentTimeMillis()).substring(0, 10)))//只统计当天的订单
                continue;

            //食物编号和数量,以及是否领取
            String foodNoStr = orderRow.getValue("foodnoAndNum");
            String receiveTime = orderRow.getValue("confirmtime");
            // Entries are separated by Separator.item and each is written as foodNo_quantity. For
            // example, "12_3" gives food number 12 with quantity 3, and an entry without both
            // parts, such as "12", is skipped.
            String[] foodNoAndNumArray = foodNoStr.split(Separator.item);
            String[] foodNoAndNum;
            String foodNo;
            int num;
            for (String foodNoAndNumStr : foodNoAndNumArray) {
                if (TextUtils.isEmpty(foodNoAndNumStr)) continue;

                foodNoAndNum = foodNoAndNumStr.split("_");
                if (foodNoAndNum == null || foodNoAndNum.length < 2) continue;

                foodNo = foodNoAndNum[0];
                num = Integer.parseInt(foodNoAndNum[1]);
                //按食物编号累计数量
                FoodStatistics foodStatistics = null;
                // The first time a food number appears, a FoodStatistics is created with its name
                // looked up in the food table (empty if unknown) and foodTableName as its
                // category. Later entries for that number reuse the same object.
                if (statisticsByFood.get(foodNo) == null) {
                    String foodNoName = findFoodName(dataTable, foodNo);
                    foodStatistics = new FoodStatistics(foodNo, foodTableName, foodNoName);
                    statisticsByFood.put(foodNo, foodStatistics);
                } else {
                    foodStatistics = statisticsByFood.get(foodNo);
                }

                /*
                 * 因为对于一笔订单而言，只有一个领餐时间，即表示这笔订单里的所有食物，全部属于已取或者全部属于待取。
                 */
                if (TextUtils.isEmpty(receiveTime)) {
                    foodStatistics.setPendingCount(foodStatistics.getPendingCount() + num);
                } else {
                    foodStatistics.setConfirmedCount(foodStatistics.getConfirmedCount() + num);
                }
            }
            //显示
            showAdapter();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    public static MaterialFoodAlltFragment newInstance(String listType) {
        MaterialFoodAlltFragment fragment = new MaterialFoodAlltFragment();
        fragment.setListType(listType);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_listview, null);

        listView = (ListView) view.findViewById(R.id.listview1);

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_bg)));
        listView.setDividerHeight(DisplayUtil.dip2px(getContext(), 10));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The table names and dataTable must be set before reload, because loadData builds the
        // cache path and the request from them.
        initTableNames();

        reload();

        return view;
    }

    /**
     * 初始化需要操作的表的名字
     */
    private void initTableNames() {
        // "order" selects the canteen tables and "goodslist" the goods tables; any other listType
        // leaves the names at their initial values.
        if ("order".equals(listType)) {
            orderTableName = "canteenorder";
            myTableName = "myCanteenorder";
            foodTableName = "foodlist";
        } else if ("goodslist".equals(listType)) {
            orderTableName = "goodsorder";
            myTableName = "myGoodsorder";
            foodTableName = "goodslist";
        }

        //表 食物
        dataTable = MyApplication.canteenSet.getTable(foodTableName);
        // The shared food table is loaded from local storage only when it has no rows yet; a table
        // that already has rows is reused as is.
        if (dataTable.rows.size() == 0) {
            dataTable.load();    //加载本地数据
        }
    }


    /**
     * 获取食物名称
     */
    private String findFoodName(Tbl dataTable, String foodNo) {
        // Looks the food number up in rowMap and returns its name column, or an empty string when
        // no row has that key.
        Row row = dataTable.rowMap.get(foodNo);
        return (row == null) ? "" : row.getValue("name");
    }


    /**
     * 显示订单信息
     */
    private void showAdapter() {
        FoodStaAdapter foodStaAdapter = new FoodStaAdapter(getActivity(), statisticsByFood);
        listView.setAdapter(foodStaAdapter);
    }
}
