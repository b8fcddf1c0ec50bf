/*
 * Lists today's orders, pending or collected according to showConfirmed, for the "me" or "all"
 * scope, and lets the user act on them. Loading, caching, filtering and sorting follow the same
 * path as in MaterialFoodEatFragment, ending in a new MaterialQueryAdapter over filteredRows.
 * bindItemClick then wires taps: "me" opens a pickup code screen and other scopes show the
 * orderer's details. Pending lists also get a reply action in "all" or a long-press delete in any
 * other scope. The delete dialog and onActivityResult both rewrite the local table and notify the
 * server.
 */
package com.example.netvmeet.material.fragment;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.example.netvmeet.callback.PositionListener;
import com.example.netvmeet.activity.CodeActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.material.Adapter.MaterialQueryAdapter;
import com.example.netvmeet.material.GoodsReplyActivity;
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

public class MaterialFoodFragment extends Fragment {

    /*-----------------------------------------参数------------------------------------------*/
    public String orderTableName = "";
    public String myTableName = "";
    public String foodTableName = "";
    /**
     * Options for the long-press dialog, filled in onCreateView because getString needs the
     * fragment's context.
     */
    private String[] menuItems;//菜单
    private String listType;//清单类型
    private boolean showConfirmed;//是否显示已领取的订单

    private String queryScope;
    private File cacheFile;
    /**
     * The row chosen for a reply, kept here because the reply text only arrives later in
     * onActivityResult.
     */
    private Row pendingReplyRow;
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
    private String queryParam = "";//查询条件，"me"时只查自己的订单
    private ListView listView;
    private MaterialQueryAdapter adapter;
    /**
     * The local table named by myTableName; loadData sets it on both branches, and the delete and
     * reply handlers rewrite and save it.
     */
    private Tbl table;
    private ArrayList<Row> allRows;
    /**
     * Reused by every filterRows call; the tap, reply and delete handlers index into it by adapter
     * position, and delete removes from it directly.
     */
    private ArrayList<Row> filteredRows;
    //////////////////////////////////////////////////////////////////////////////////////////////

    private void prepareCacheFile() {
        String path = DataTool.getRowFilePath("CANTEEN", myTableName);
        cacheFile = FileTool.createFileIfAbsent(path);
    }

    //读取数据
    public void loadData() {
        allRows = new ArrayList<>();

        //我的订单
        table = MyApplication.canteenSet.getTable(myTableName);

        // Online, the raw response overwrites the cache, is parsed into allRows and then filtered;
        // offline, the local table is loaded and its rows are filtered.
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
        } else {//离线
            table.load();
            // allRows now refers to table.rows itself, so clearing or refilling that list also
            // changes allRows.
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
        //对筛选的数据进行过滤
        for (Row row : allRows) {
            String orderTime = row.getValue("ordertime");
            // Order times under 19 characters are skipped, which also keeps substring(0, 10) in
            // range; the next check keeps only rows dated today.
            if (orderTime.length() < 19) continue;

            if (!orderTime.substring(0, 10).equals(DateTool.formatTime(System.currentTimeMillis()).substring(0, 10)))
                continue;

            String receiveTime = row.getValue("confirmtime");
            // A non-empty confirmtime marks an order as collected, so the two views split today's
            // rows without overlap.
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

            //这里传来的实际是一行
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
                // The arguments are reversed: if toCompareResult returns the sign of its input,
                // rows at 10:00 and 09:00 give 09:00 minus 10:00, which is below zero, so the
                // 10:00 row is placed first.
                return DateTool.toCompareResult(time2 - time1);
            }
        });

        // Each load replaces the adapter, so bindItemClick must run afterwards to attach its
        // listeners to the new one.
        adapter = new MaterialQueryAdapter(getContext(), foodTableName, filteredRows, queryScope);
        listView.setAdapter(adapter);

        // 绑定点击事件
        bindItemClick();

    }


    public static MaterialFoodFragment newInstance(String listType, boolean showConfirmed, String scope) {
        MaterialFoodFragment fragment = new MaterialFoodFragment();
        fragment.setListType(listType);
        fragment.setShowConfirmed(showConfirmed);
        fragment.setQueryScope(scope);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_listview, null);

        // A single delete option; DialogItemClick does not read the which index.
        menuItems = new String[]{this.getString(R.string.delete)};

        listView = (ListView) view.findViewById(R.id.listview1);

        listView.setDivider(null);
        listView.setDividerHeight(DisplayUtil.dip2px(getContext(), 10));

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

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

        // Other scopes leave queryParam empty, so the request carries no employId condition.
        if ("me".equals(queryScope)) {
            queryParam = "employId" + Separator.keyValue + MyApplication.macAddress;
        }
    }


    private void bindItemClick() {
        //单击条目
        adapter.setCanteenClickListener(new ItemIndexListener() {
            @Override
            public void onIndex(int position) {
                // 待取，显示取餐或者领取的二维码
                if ("me".equals(queryScope)) {

                    // The code URI joins "CANTEEN", orderTableName and the order's rowid1 with
                    // Separator.section, the same section layout used by the load request.
                    String codeUri = "CANTEEN" + Separator.section + orderTableName + Separator.section
                            + filteredRows.get(position).getValue("rowid1");

                    Intent toCodeIntent = new Intent(getActivity(), CodeActivity.class);
                    toCodeIntent.putExtra("codeUri", codeUri);
                    toCodeIntent.putExtra("back_text", "领餐");

                    // Request code 154 is the one onActivityResult answers by reloading the list.
                    getActivity().startActivityForResult(toCodeIntent, 154);

                } else {
                    // 显示点餐人信息
                    String employ = filteredRows.get(position).getValue("employId");

                    // Other scopes resolve the row's employId through DataTool.getCachedRow;
                    // nothing opens if no cached row is found.
                    Row row = DataTool.getCachedRow(employ);
                    if (row != null) {
                        Intent intent = new Intent(getActivity(), XiangXiActivity.class);
                        intent.putExtra("rowStr", row.rowStr);//发送一行的信息
                        startActivity(intent);
                    }
                }
            }
        });

        //已领取的不再绑定回复和删除
        if (showConfirmed) return;
        // Pending orders in the "all" scope get a reply action; any other scope gets long-press
        // delete instead.
        if ("all".equals(queryScope)) {// 查看所有订单时，可回复
            adapter.setReplyClickListener(new ItemIndexListener() {//回复接口在Adapter里定义
                @Override
                public void onIndex(int position) {
                    // The tapped row is remembered before launching, because the reply comes back
                    // later through onActivityResult with request code 435.
                    pendingReplyRow = filteredRows.get(position);
                    Intent intent = new Intent(getActivity(), GoodsReplyActivity.class);
                    startActivityForResult(intent, 435);
                }
            });

        } else {
            // 自己的，长按删除
            adapter.setLongClickListener(new PositionListener() {
                @Override
                public void onPosition(int position) {
                    //长按传来的是点击的索引
                    DisplayUtil.showItemsDialog(getContext(), menuItems, new DialogItemClick(filteredRows.get(position)));
                }
            });
        }

    }


    /**
     * 定义选择框选项的点击事件
     */
    private class DialogItemClick implements DialogInterface.OnClickListener {

        private Row row;

        public DialogItemClick(Row row) {
            this.row = row;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //点击时的回调
            filteredRows.remove(row);

            // The local table is rewritten without the deleted order.
            if (table.rows.size() == 0) {
                // Loading first when the table is empty makes the rewrite start from the stored
                // rows instead of an empty list.
                table.load();
            }
            // Rows are matched by rowid1, so every local row with the deleted order's id is
            // dropped. For example, ids A, B and C with B deleted leave A and C.
            ArrayList<Row> keptRows = new ArrayList<>();
            for (Row r : table.rows) {
                if (!row.getValue("rowid1").equals(r.getValue("rowid1"))) keptRows.add(r);
            }
            // rowMap and rows are both emptied and then refilled through addRow, which keeps the
            // two in step.
            table.rowMap.clear();
            table.rows.clear();
            for (Row r : keptRows) table.addRow(r);

            table.save();
            adapter.notifyDataSetChanged();

            //发送删除信息
            String rowId = row.getValue("rowid1");
            // The server delete is sent with the same rowid1, after the local table has already
            // been saved without that row.
            DataTool.sendStringData(InfoType.delById, PathType.unit, "CANTEEN", orderTableName, rowId);
        }
    }


    /**
     * 回复等子界面返回的结果也同样可以在这里接收。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 154 follows the pickup code screen and only reloads; 435 follows the reply screen and
        // carries the text in the "reply" extra.
        if (154 == requestCode && resultCode == Activity.RESULT_OK) {
            //更新界面
            loadData();
        } else if (435 == requestCode && resultCode == Activity.RESULT_OK) {
            //获取回复数据
            String reply = data.getStringExtra("reply");
            if (pendingReplyRow != null) {
                //更新数据
                pendingReplyRow.setValue("reply", reply);

                // The row, now holding the reply, is sent to the server's order table with
                // updateById and then written to the local table.
                DataTool.sendRowData(InfoType.updateById, PathType.unit, "CANTEEN",
                        orderTableName,
                        pendingReplyRow);

                //更新本地表所保存的数据,刷新
                if (table.rows.size() == 0) {
                    // Loading when the table is empty means save writes the stored rows as well as
                    // this one.
                    table.load();    //加载本地数据
                }
                table.addRow(pendingReplyRow);
                table.save();

                // pendingReplyRow is the object taken from filteredRows, so refreshing the adapter
                // redraws it with the new reply value.
                adapter.notifyDataSetChanged();//同步到界面
            }
        }
    }


}
