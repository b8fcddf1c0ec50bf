/*
 * Shows one car-use order as a list of form rows and lets the current user act on it according to
 * their role in the approval flow. initData looks the order up in the shared order table by the
 * "rowid1" argument. buildItems then works out the role stage and fills itemRows, which setupList
 * hands to a CarDetailContentAdapter. Row clicks open driver, car or dispatcher pickers, whose
 * results come back through onActivityResult into the clicked row. The button click runs
 * checkAndSubmit, which validates and then calls saveOrder; for an undecided dispatcher it first
 * re-reads the order from the server. saveOrder rewrites fields of orderRow, saves the row
 * locally, sends it to the server and notifies the macs listed in its recs column.
 */
package com.example.netvmeet.car.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.BooleanListener;
import com.example.netvmeet.callback.ChildClickListener;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.car.CarUtil;
import com.example.netvmeet.car.activity.CarDetailActivity;
import com.example.netvmeet.car.activity.CarDispatcherActivity;
import com.example.netvmeet.car.activity.CarSelActivity;
import com.example.netvmeet.car.activity.DriverActivity;
import com.example.netvmeet.car.adapter.CarDetailContentAdapter;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;

public class CarContentFragment extends Fragment {
    /**
     * Local order table; orders are looked up by their rowid1 through rowMap.
     */
    private Tbl orderTbl;
    private String orderRowId;
    /**
     * The order on screen. saveOrder mutates this same object before saving it, and reloadOrderRow
     * re-reads it from orderTbl.
     */
    private Row orderRow;
    /**
     * One Row per list entry, holding type, cn, value, hintValue and preCol. buildItems clears and
     * refills it, so the instance created on the first build is kept.
     */
    private ArrayList<Row> itemRows;
    /**
     * Set by buildItems from CarUtil.getRowRoleText, or from the driver status text for drivers.
     * Nearly every method compares it with literal stage strings, so buildItems must run before
     * any submit.
     */
    private String approvalStage = "";   //审批岗位
    /**
     * Local "expatriateMe" table of per-driver rows, keyed as rowid1 + "_" + mac.
     */
    private Tbl expatriateTbl;
    /**
     * Item row whose picker was opened last; onActivityResult writes the picker's result into it.
     */
    private Row clickedRow;
    private CarDetailContentAdapter adapter;
    /**
     * The current user's driver row. It is set in buildItems and saveApprovalRecord, and saveOrder
     * sends it only for driver stages and only when it is non-null.
     */
    private Row meRow;

    /**
     * Table name used when sending driver rows to the server; the local table is opened as
     * "expatriateMe".
     */
    private String expatriateTable = "expatriate";
    private String dispatcherColumn = "dispatcher";
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_content_review_detail, null);
        // Views must be bound before initData, because buildItems ends in setupList, which sets
        // the adapter on listView.
        bindViews(contentView);
        //初始化数据
        initData();
        return contentView;
    }

    private void setupList() {
        // A new adapter is created on every build and shares the itemRows list.
        adapter = new CarDetailContentAdapter(getActivity(), itemRows);
        listView.setAdapter(adapter);
        //按钮点击
        adapter.setChildClickListener(new ChildClickListener() {
            @Override
            public void onChildClick(int position) {
                // The listener gets true only after saveOrder has run; for the dispatcher check
                // this happens later, in the socket callback.
                checkAndSubmit(new BooleanListener() {
                            @Override
                            public void onBoolean(boolean result) {
                                if (result) {
                                    // 数据准备好之后，刷新详情页面的数据
                                    reloadDetail(true);
                                    // 然后跳转到审批过程页面
                                    CarDetailActivity carDetailActivity = (CarDetailActivity) getActivity();
                                    CarDetailActivity.showProcessPage();
                                    // The badge is refreshed only when updateReadFlag has marked
                                    // the order read ("1"), as it does for approvers, dispatchers
                                    // and the after-departure driver stage.
                                    if (null != orderRow && orderRow.getValue("isread").equals("1")) {
                                        BadgeUtil.updateBadge(getActivity());
                                    }
                                }
                            }
                        }
                );
            }
        });
        //ListView条目点击
        adapter.setItemClickListener(new RowSelectListener() {
            @Override
            public void onRowSelected(Row row) {
                clickedRow = row;
                // type：4为司机选择 7为车辆选择 8为调度选择
                int type = Integer.parseInt(row.getValue("type"));
                switch (type) {
                    case 4:
                        startDriverActivity(row);
                        break;
                    case 7:
                        startCarSelActivity(row);
                        break;
                    case 8:
                        startDispatcherActivity(row);
                        break;
                }
            }
        });
    }

    private void startDispatcherActivity(Row row) {
        Intent intent;
        // For the last approver the dispatcher picker gets isShow false and a macsBan list; other
        // stages get isShow true and no ban list.
        if (approvalStage.equals("最后一个审批人")) {
            // 最后一个审批人，跳到选择调度员的页面
            intent = new Intent(getActivity(), CarDispatcherActivity.class);
            // hintValue holds the dispatcher column's raw value, set in buildItems or by an
            // earlier picker result.
            intent.putExtra("macs", row.getValue("hintValue"));
            // The whole approver field and the creator's mac, joined with a comma, go in as the
            // banned list.
            intent.putExtra("macsBan", orderRow.getValue("approver") + "," + orderRow.getValue("rowCreatMac"));
            intent.putExtra("isShow", false);
            // Request code 13 is matched in onActivityResult, which stores the chosen dispatchers.
            startActivityForResult(intent, 13);
        } else {
            intent = new Intent(getActivity(), CarDispatcherActivity.class);
            intent.putExtra("macs", row.getValue("hintValue"));
            intent.putExtra("isShow", true);
            startActivityForResult(intent, 13);
        }

    }

    private void startDriverActivity(Row row) {
        Intent intent;
        // In the dispatcher stage, macsBan also lists the current user and the dispatcher column
        // in addition to the approvers and the creator.
        if (approvalStage.equals("调度")) {
            // 调度人员的时候，跳到司机选择页面
            intent = new Intent(getActivity(), DriverActivity.class);
            intent.putExtra("orderId", orderRow.getValue("rowid1"));
            intent.putExtra("macs", row.getValue("tempMacs"));
            intent.putExtra("macsBan", orderRow.getValue("approver") + "," + orderRow.getValue("rowCreatMac") + "," + MyApplication.macAddress + "," + orderRow.getValue(dispatcherColumn));
            intent.putExtra("isShow", false);
            // Request code 11 brings back names, macs and tempMacs for the drivers.
            startActivityForResult(intent, 11);
        } else {
            intent = new Intent(getActivity(), DriverActivity.class);
            intent.putExtra("orderId", orderRow.getValue("rowid1"));
            intent.putExtra("macs", row.getValue("tempMacs"));
            intent.putExtra("isShow", true);
            startActivityForResult(intent, 11);
        }
    }

    private void startCarSelActivity(Row row) {
        Intent intent;
        if (approvalStage.equals("调度")) {
            intent = new Intent(getActivity(), CarSelActivity.class);
            // "value" holds the car numbers joined with commas, both as shown by buildItems and
            // after a picker result.
            intent.putExtra("carRowid1s", row.getValue("value"));
            intent.putExtra("isShow", false);
            // Request code 12 brings back carRowid1s.
            startActivityForResult(intent, 12);
        } else {
            intent = new Intent(getActivity(), CarSelActivity.class);
            intent.putExtra("carRowid1s", row.getValue("value"));
            intent.putExtra("isShow", true);
            startActivityForResult(intent, 12);
        }
    }

    public void reloadOrderRow() {
        // Only re-reads the row; call reloadDetail afterwards so the list reflects it.
        orderRow = orderTbl.rowMap.get(orderRowId);
    }

    public void reloadDetail(boolean isAfterPassOrDeny) {
        // buildItems refills itemRows and builds a fresh adapter through setupList; setRows then
        // hands the list to the current adapter.
        buildItems(orderRow, isAfterPassOrDeny);
        adapter.setRows(itemRows);
    }

    private void checkAndSubmit(final BooleanListener booleanListener) {
        //组建formString
        final String[] fmList = CarUtil.buildFormValues(itemRows);
        final String comment = fmList[0]; //审批意见
        final String agree = fmList[1]; //是否同意
        final String driverNames = fmList[2]; //分配司机的名字
        String drivers = fmList[3]; //分配司机的列表
        final String tempMacs = fmList[7]; //司机的tempMacs
        final String distance = fmList[4]; //行车里程
        final String useTime = fmList[5]; //用时
        final String carNumber = fmList[6]; //车辆
        final String dispatcher = fmList[8]; //分配调度
        final String dispatcherNames = fmList[9]; //调度员的名字
        //解析approver
        final String[] approverList = CarUtil.splitApprovers(orderRow);
        // myIndex is the user's position in the approver list; appendApprover and
        // computeNextApprover rely on it.
        int myIndex = CarUtil.indexOfMyMac(approverList);

        // The network check comes before validation and saving, so nothing is saved locally while
        // offline and the caller receives false.
        if (!NetTools.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
            booleanListener.onBoolean(false);
            return;
        }

        //校验输入
        if (!validateInput(agree, comment, dispatcher, driverNames, carNumber, distance, useTime)) {
            booleanListener.onBoolean(false);
            return;
        }
        //最新状态
        if (approvalStage.equals("调度") && !orderRow.getValue("dispatcher").contains("_")) {
            //查询最新的订单
            String carPath = "ORDERCAR" + Separator.section + "order" + Separator.section + "rowid1" + Separator.keyValue + orderRow.getValue("rowid1");
            // Copied into a final local so the anonymous callback can read it.
            final int indexInApprover = myIndex;
            GetDataInfo getDataInfo = new GetDataInfo(carPath, InfoType.SearchRows, PathType.unit, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
                    MyApplication.socketObj, new RowCallback() {
                @Override
                public void onResult(Row row) {
                    // A missing order, or one whose dispatcher column already holds a decision,
                    // aborts the save; the activity gets the fetched row, which may be null.
                    if (row == null || row.getValue("dispatcher").contains("_")) {
                        Toast.makeText(getActivity(), "其他调度员已处理", Toast.LENGTH_SHORT).show();
                        //更新界面
                        CarDetailActivity carDetailActivity = (CarDetailActivity) getActivity();
                        carDetailActivity.updateRow(row);
                        booleanListener.onBoolean(false);
                    } else {
                        // 保存审批数据
                        saveOrder(approverList, fmList, indexInApprover, agree, comment, driverNames, tempMacs, dispatcher, dispatcherNames, carNumber);
                        booleanListener.onBoolean(true);
                    }
                }
            });
            // The request is asynchronous, so checkAndSubmit returns before onResult runs.
            SocketUtil.requestData(getDataInfo);
        } else {
            saveOrder(approverList, fmList, myIndex, agree, comment, driverNames, tempMacs, dispatcher, dispatcherNames, carNumber);
            booleanListener.onBoolean(true);
        }
    }

    /**
     * Step order matters. oDispatcher is read before setDispatcherInfo overwrites the column, so
     * updateRecs still sees the plain dispatcher list. setResult, setDriverInfo and
     * computeNextApprover run before updateRecs because it reads result, tempMacs, driver and
     * currentMac. saveApprovalRecord sets meRow before the final send.
     */
    private void saveOrder(String[] approverList, String[] fmList, int myIndex, String agree, String comment, String driverNames, String tempMacs, String dispatcher, String dispatcherNames, String carNumber) {
        //添加自己的审批记录
        appendApprover(approvalStage, approverList, myIndex, agree, comment);
        //设置result
        setResult(approvalStage, approverList, myIndex, agree);
        //分配司机推送
        pushDispatchers(approvalStage, tempMacs, agree);
        //调度员之前的值
        String oDispatcher = orderRow.getValue(dispatcherColumn);
        //设置调度员
        setDispatcherInfo(approvalStage, agree, comment, dispatcher, dispatcherNames);
        //下一个审批人的判断currentMac
        String currentMac = computeNextApprover(approvalStage, approverList, myIndex, agree, fmList[3]);
        // "无" means there is no next person to act.
        orderRow.setValue("currentMac", currentMac);
        //更新已读未读状态
        updateReadFlag(approvalStage, agree);
        //设置司机信息
        setDriverInfo(approvalStage, driverNames, fmList[3], fmList[7], carNumber, agree);
        //更新rec
        updateRecs(approvalStage, currentMac, agree, oDispatcher);
        //保存司机记录
        saveApprovalRecord(agree, comment, fmList[4], fmList[5]);
        //保存订单
        orderTbl.addRow(orderRow);
        // The order is saved locally first, then sent to the server as an update by id.
        orderTbl.save();
        DataTool.sendRowData(InfoType.updateById, PathType.unit, "ORDERCAR", "order", orderRow);
        //  循环发送,通知其他人刷新
        DataTool.sendRowPublic(InfoType.DataObj, "ORDERCAR", "order", orderRow, orderRow.getValue("recs"));
        //司机记录同样发送
        if ((approvalStage.equals("司机") || approvalStage.equals("司机同意后") || approvalStage.equals("司机出车后")) && meRow != null) {
            //直接用orderRow保存下来的recs
            meRow.setValue("recs", orderRow.getValue("recs"));
            // The driver's own row is sent to the same recipients as the order.
            DataTool.sendRowPublic(InfoType.DataObj, "ORDERCAR", expatriateTable, meRow, meRow.getValue("recs"));
        }
    }

    //更新已读未读
    private void updateReadFlag(String approvalStage, String agree) {
        // Approvers, dispatchers and the after-departure driver stage always mark the order read;
        // the driver stage does so only on refusal.
        if (approvalStage.equals("审批人") || approvalStage.equals("最后一个审批人")
                || approvalStage.equals("调度") || approvalStage.equals("司机出车后")) {
            orderRow.setValue("isread", "1");
        } else if (approvalStage.equals("司机")) {
            // 如果司机选择了不同意，那么也要更新isread
            if (agree.equals("0")) {
                orderRow.setValue("isread", "1");
            }
        }
    }

    private void setDispatcherInfo(String approvalStage, String agree, String comment, String dispatcher, String dispatcherNames) {
        // A last approver who refuses leaves the dispatcher column unchanged.
        if (approvalStage.equals("最后一个审批人") && agree.equals("1")) {
            orderRow.setValue(dispatcherColumn, dispatcher);
            // Picker names arrive joined with "、" and are stored with the library's item
            // separator.
            orderRow.setValue("dispatcherName", dispatcherNames.replace("、", Separator.item));
        } else if (approvalStage.equals("调度")) {
            //记录调度员的处理结果
            orderRow.setValue(dispatcherColumn, MyApplication.macAddress + "_" + agree + "_" + comment + "_" + DateTool.formatTime(System.currentTimeMillis()));
            orderRow.setValue("dispatcherName", MyApplication.userName);
        }
    }

    private boolean validateInput(String agree, String comment, String dispatcher, String driverNames, String carNumber, String distance, String useTime) {
        // Stages and choices not listed here pass without checks; for example, a last approver who
        // refuses needs no dispatcher.
        if (approvalStage.equals("最后一个审批人") && agree.equals("1")) {
            if (TextUtils.isEmpty(dispatcher)) {
                Toast.makeText(getActivity(), "未分配调度", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (approvalStage.equals("调度") && agree.equals("1")) {
            //分配的司机
            if (TextUtils.isEmpty(driverNames)) {
                Toast.makeText(getActivity(), "未分配司机", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(carNumber)) {
                Toast.makeText(getActivity(), "未分配车辆", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (approvalStage.equals("司机") && agree.equals("0")) {
            if (TextUtils.isEmpty(comment)) {
                Toast.makeText(getActivity(), "需填写不出车原因", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (approvalStage.equals("司机出车后")) {
            if (TextUtils.isEmpty(distance)) {
                Toast.makeText(getActivity(), "未填写里程", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(useTime)) {
                Toast.makeText(getActivity(), "未填写时长", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    // 分配司机的推送
    private void pushDispatchers(String approvalStage, String macs, String agree) {
        // Only a dispatcher who agrees pushes driver rows, and only when tempMacs is non-empty.
        if (approvalStage.equals("调度") && agree.equals("1")) {
            if (!TextUtils.isEmpty(macs)) {
                StringBuilder builder = new StringBuilder();
                // All driver rows go in one batch string: the set/table header, then each row's
                // rowStr followed by the row separator.
                builder.append("ORDERCAR" + Separator.section + expatriateTable + Separator.section);
                String[] split = macs.split(",");
                for (String mac : split) {
                    // Example: "m1,,m2" yields rows for m1 and m2; the empty entry is skipped.
                    if (!TextUtils.isEmpty(mac)) {
                        Row row = CarUtil.createDriverRow(orderRow, mac);
                        builder.append(row.rowStr);
                        builder.append(Separator.row);
                    }
                }
                DataTool.sendRowServer(InfoType.updateById, PathType.unit, builder.toString());
            }
        }
    }

    // 保存司机自己的记录
    private void saveApprovalRecord(String agree, String comment, String distance, String useTime) {
        // 先获取Me的record
        if (approvalStage.equals("司机")) {
            // 新建一行司机行
            meRow = CarUtil.createDriverRow(orderRow, MyApplication.macAddress);
            meRow.setValue("agree", agree);
            meRow.setValue("comment", comment);
            meRow.setValue("rowCreatTime", DateTool.formatTime(System.currentTimeMillis()));
            expatriateTbl.addRow(meRow);
            expatriateTbl.save();
            DataTool.sendRowData(InfoType.updateById, PathType.unit, "ORDERCAR", expatriateTable, meRow);
        } else if (approvalStage.equals("司机同意后")) {
            // 更新本地数据库中的行
            if (expatriateTbl.rows.size() == 0) {
                expatriateTbl.load();
            }
            // Driver rows are keyed by order rowid1 and mac joined with "_".
            meRow = expatriateTbl.rowMap.get(orderRow.getValue("rowid1") + "_" + MyApplication.macAddress);
            if (meRow == null) {
                meRow = CarUtil.createDriverRow(orderRow, MyApplication.macAddress);
                meRow.setValue("rowCreatTime", DateTool.formatTime(System.currentTimeMillis()));
            }
            // agree holds the form's 0/1 in the driver stage, "2" here and "3" after the car is
            // returned.
            meRow.setValue("agree", "2");
            meRow.setValue("outTime", DateTool.formatTime(System.currentTimeMillis()));
            expatriateTbl.addRow(meRow);
            expatriateTbl.save();
            DataTool.sendRowData(InfoType.updateById, PathType.unit, "ORDERCAR", expatriateTable, meRow);
        } else if (approvalStage.equals("司机出车后")) {
            // 更新本地数据库中的行
            if (expatriateTbl.rows.size() == 0) {
                expatriateTbl.load();
            }
            meRow = expatriateTbl.rowMap.get(orderRow.getValue("rowid1") + "_" + MyApplication.macAddress);
            if (meRow == null) {
                // With no stored row, both creation and departure times are set to now.
                meRow = CarUtil.createDriverRow(orderRow, MyApplication.macAddress);
                meRow.setValue("rowCreatTime", DateTool.formatTime(System.currentTimeMillis()));
                meRow.setValue("outTime", DateTool.formatTime(System.currentTimeMillis()));
            }
            meRow.setValue("agree", "3");
            meRow.setValue("distance", distance);
            meRow.setValue("useTime", useTime);
            expatriateTbl.addRow(meRow);
            expatriateTbl.save();
            DataTool.sendRowData(InfoType.updateById, PathType.unit, "ORDERCAR", expatriateTable, meRow);
        }
    }

    /**
     * drivers holds the picked driver names (fmList[2]), driver the driver list (fmList[3]) and
     * tempMacs fmList[7].
     */
    private void setDriverInfo(String approvalStage, String drivers, String driver, String tempMacs, String carPlate, String agree) {
        if (approvalStage.equals("调度") && agree.equals("1")) {
            orderRow.setValue("driverName", drivers.replaceAll("、", Separator.item));
            orderRow.setValue("driver", driver);
            orderRow.setValue("tempMacs", tempMacs);
            orderRow.setValue("carNumber", carPlate);
        }
    }

    private void setResult(String approvalStage, String[] approverList, int myIndex, String agree) {

        //可撤回时，状态为撤回
        if (CarUtil.isEditable(orderRow)) {
            orderRow.setValue("result", "撤回");
        } else if (approvalStage.equals("审批人") || approvalStage.equals("最后一个审批人")) {
            // An approver who agrees leaves result unchanged; only refusal changes it.
            if (agree.equals("0")) {
                // 审批不通过
                orderRow.setValue("result", "已废单");
            }
        } else if (approvalStage.equals("调度")) {
            if (agree.equals("0")) {
                orderRow.setValue("result", "已废单");
            } else if (agree.equals("1")) {
                orderRow.setValue("result", "调度中");
            }
        } else if (approvalStage.equals("司机同意后")) {
            orderRow.setValue("result", "已出车");
        } else if (approvalStage.equals("司机出车后")) {
            orderRow.setValue("result", "完成");
        }
    }

    /**
     * dispatcher is the column's value before setDispatcherInfo ran. The result is a comma list
     * ending in a comma, with the creator (or the first approver on withdrawal), the next approver
     * and the people affected by the stage.
     */
    private void updateRecs(String approvalStage, String currentMac, String agree, String dispatcher) {
        String recs = "";
        //不是自己创建的单子，通知创建人
        if (!(orderRow.getValue("rowCreatMac").equals(MyApplication.macAddress))) {
            recs += orderRow.getValue("rowCreatMac") + ",";
        } else if ("撤回".equals(orderRow.getValue("result"))) {
            //撤回时通知第一个审批人
            String[] approvers = CarUtil.splitApprovers(orderRow);
            recs += approvers[0] + ",";
        }

        //下一个审批人
        if (!"无".equals(currentMac)) {
            recs += currentMac;
            if (!recs.endsWith(",")) {
                recs += ",";
            }
        }
        // 如果是最后一个审批人，对所有的调度员发通知
        if (approvalStage.equals("最后一个审批人")) {
            // When agreeing, this is the dispatcher list that setDispatcherInfo just stored; when
            // refusing, it is the earlier value.
            recs += orderRow.getValue(dispatcherColumn).replace(Separator.item, ",");
        } else if (approvalStage.equals("调度")) {
            // 如果是调度，则对所有的司机发通知
            if (agree.equals("1")) {
                // 同意并分配了司机  需要添加司机的mac
                recs += orderRow.getValue("tempMacs");
            } else {
                recs += orderRow.getValue("driver").replaceAll(Separator.item, ",");
            }
            if (!recs.endsWith(",")) {
                recs += ",";
            }
            // 对所有的调度员同步
            //去重判断 当前的人不需要重复
            if (!dispatcher.contains("_")) {
                String s = dispatcher.replace(Separator.item, ",");
                // The form with a trailing comma is removed first, so the comma goes too; the bare
                // mac is removed only when it is last.
                if (s.contains(MyApplication.macAddress + ",")) {
                    s = s.replace(MyApplication.macAddress + ",", "");
                } else if (s.contains(MyApplication.macAddress)) {
                    s = s.replace(MyApplication.macAddress, "");
                }
                recs += s;
            }
            if (!recs.endsWith(",")) {
                recs += ",";
            }
        } else if (approvalStage.contains("司机")) {
            // 司机操作时，通知调度员
            recs += orderRow.getValue(dispatcherColumn).split("_")[0];
        }
        // 如果最后一位不是, 则添加一个,
        if (!recs.endsWith(",")) {
            recs += ",";
        }
        orderRow.setValue("recs", recs);
    }

    private String computeNextApprover(String approvalStage, String[] approverList, int myIndex, String agree, String dispatcherMacs) {
        String nextApprover = "无";   //默认下一个审批人是"无"
        if (CarUtil.isEditable(orderRow)) {
            nextApprover = "无";
        } else if (approvalStage.equals("审批人")) {
            if (agree.equals("1")) {
                // Only an approver who agrees passes the order on, to the entry after their own in
                // the approver list.
                nextApprover = CarUtil.getApproverMac(approverList, myIndex + 1);
            } else if (agree.equals("0")) {
                nextApprover = "无";
            }
        } else if (approvalStage.equals("最后一个审批人")) {
            nextApprover = "无";
        } else if (approvalStage.equals("调度")) {
            nextApprover = "无";
        } else if (approvalStage.equals("司机") && agree.equals("0")) {
            // 司机不同意需要调度员知道
            nextApprover = orderRow.getValue("dispatcher").split("_")[0];
        }
        return nextApprover;
    }

    //更新approver this person agree and comment
    private void appendApprover(String approvalStage, String[] approverList, int myIndex, String agree, String comment) {
        // contains matches both "审批人" and "最后一个审批人".
        if (approvalStage.contains("审批人")) {
            //更新approver
            String[] names = approverList[myIndex].split("_");
            approverList[myIndex] = names[0] + "_" + agree + "_" + comment + "_" + DateTool.formatTime(System.currentTimeMillis());
            String newApprover = "";
            // Every entry, including the last, is followed by "⊥"; example: ["A_1_ok_t", "B"]
            // becomes "A_1_ok_t⊥B⊥".
            for (int i = 0; i < approverList.length; i++) {
                newApprover += approverList[i] + "⊥";
            }
            orderRow.setValue("approver", newApprover);
        }
    }

    // 读取订单数据
    private void initData() {
        Bundle arguments = getArguments();
        // The fragment's arguments must carry the order's "rowid1".
        orderRowId = arguments.getString("rowid1");
        orderTbl = MyApplication.orderCarSet.getTable("order");
        expatriateTbl = MyApplication.orderCarSet.getTable("expatriateMe");
        // buildItems reads this row straight away, so the id must exist in the local order table.
        orderRow = orderTbl.rowMap.get(orderRowId);
        buildItems(orderRow, false);
    }

    //新建条目，决定显示
    private void buildItems(Row row, boolean isAfterPassOrDeny) {
        if (itemRows == null) {
            itemRows = new ArrayList<>();
        } else {
            itemRows.clear();
        }
        //条目
        // type  0为纯显示  1为多行显示  2为可输入条目  3为可选择条目
        // 4为司机  5为输入项 6为按钮 7为车辆 8为调度
        String depart = row.getValue("department");
        // A non-empty department is shown in parentheses after the applicant's name.
        if (!TextUtils.isEmpty(depart)) {
            depart = "(" + depart + ")";
        }
        addItemWithHint(0, "用车人员", row.getValue("applicantName") + depart, "", "department");
        addItemWithHint(0, "申请出车", row.getValue("departureTime"), "", "departureTime");
        addItemWithHint(0, "计划返回", row.getValue("returnTime"), "", "returnTime");
        addItemWithHint(0, "用车时间", row.getValue("datetime"), "", "datetime");
        addItemWithHint(0, "用车人数", row.getValue("peopleNo"), "", "peopleNo");
        addItemWithHint(0, "用车事由", row.getValue("reason"), "", "reason");
        addItemWithHint(1, "行车路线", row.getValue("route"), "", "route");
        addItemWithHint(0, "是否长途", row.getValue("range"), "", "range");
        //司机和出车状态
        String stage = CarUtil.getRowRoleText(orderRow);
        approvalStage = stage;
        // Driver and car rows appear once a driver is assigned, or always for a dispatcher who
        // must assign them.
        if (!TextUtils.isEmpty(row.getValue("driver")) || approvalStage.equals("调度")) {
            // Display value uses "、" between names; hintValue keeps the raw driver column for the
            // picker.
            addItemWithHint(4, "司\t\t\t机", row.getValue("driverName").replace(Separator.item, "、"), row.getValue("driver"), "driverName");
            addItemWithHint(7, "车\t\t\t辆", row.getValue("carNumber").replace(Separator.item, ","), row.getValue("carNumber"), "carNumber");
        }
        //审批和调度的逻辑
        if (CarUtil.isEditable(orderRow)) {
            //可撤回时，只显示撤回
            addItemWithHint(6, "撤回", "", "", "");
        } else if (!approvalStage.equals("审批人") && !stage.equals("调度")) {
            if (approvalStage.equals("最后一个审批人")) {
                // 调度员名字展示
                addItemWithHint(8, "调\t\t\t度", TextUtils.isEmpty(row.getValue(dispatcherColumn)) ? "" : DataTool.getNamesFromMacs(row.getValue(dispatcherColumn), getString(R.string.myApp_unknown_name)), row.getValue(dispatcherColumn), dispatcherColumn);
                addItemWithHint(2, "意\t\t\t见", "", "", "comment");
                addItem(3, "同意", "不同意", "sel");
            } else {
                if (approvalStage.equals("司机")) {
                    //司机同不同意
                    stage = CarUtil.getDriverStatusText(orderRow);
                    approvalStage = stage;
                    // 读取自己关联的
                    if (expatriateTbl.rows.size() == 0) {
                        expatriateTbl.load();
                    }
                    // meRow is only looked up here, and the 司机出车后 and 司机交车后 branches read it
                    // when it exists.
                    meRow = expatriateTbl.rowMap.get(orderRow.getValue("rowid1") + "_" + MyApplication.macAddress);
                    if (stage.equals("司机")) {
                        addItemWithHint(2, "意\t\t\t见", "", "", "comment");
                        addItem(3, "同意", "不同意", "sel");
                    } else if (stage.equals("司机同意后")) {
                        // 显示出车按钮
                        addItemWithHint(6, "出车", "", "", "");
                    } else if (stage.equals("司机出车后")) {
                        // 显示里程、用时和交车按钮
                        addItemWithHint(5, "行车里程", meRow == null ? "" : meRow.getValue("distance"), "", "distance");
                        addItemWithHint(5, "用\t\t\t时", meRow == null ? "" : meRow.getValue("useTime"), "", "useTime");
                        addItemWithHint(6, "交车", "", "", "");
                    } else if (stage.equals("司机交车后")) {
                        addItemWithHint(0, "行车里程", meRow == null ? "" : meRow.getValue("distance"), "", "distance");
                        addItemWithHint(0, "用\t\t\t时", meRow == null ? "" : meRow.getValue("useTime"), "", "useTime");
                    }
                }
            }
        } else {
            addItemWithHint(2, "意\t\t\t见", "", "", "comment");
            addItem(3, "同意", "不同意", "sel");
        }
        // ListView展示
        setupList();
    }

    //添加一个条目 id 种类 内容 操作类型
    private void addItemWithHint(int type, String cn, String value, String hintValue, String preCol) {
        // Rows made here carry a value and hintValue; hintValue feeds the pickers.
        Row row = new Row();
        row.setValue("type", "" + type);
        row.setValue("cn", cn);
        row.setValue("value", value);
        row.setValue("hintValue", hintValue);
        row.setValue("preCol", preCol);
        itemRows.add(row);
    }

    //添加一个条目 id 种类 内容 操作类型
    private void addItem(int type, String cn, String cn2, String preCol) {
        // Choice rows carry two labels, cn and cn2, instead of a value.
        Row row = new Row();
        row.setValue("type", "" + type);
        row.setValue("cn", cn);
        row.setValue("cn2", cn2);
        row.setValue("preCol", preCol);
        itemRows.add(row);
    }

    private void bindViews(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.car_lv);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without result data leaves the clicked row unchanged.
        if (data == null) {
            return;
        }
        //司机选择界面
        if (requestCode == 11) {
            //司机：
            String driverNames = data.getStringExtra("names");
            String driverMacs = data.getStringExtra("macs");
            String tempMacs = data.getStringExtra("tempMacs");
            // value holds the names to display; hintValue and tempMacs hold the macs that the
            // pickers and the form read later.
            clickedRow.setValue("value", driverNames);
            clickedRow.setValue("hintValue", driverMacs);
            clickedRow.setValue("tempMacs", tempMacs);
            adapter.notifyDataSetChanged();
        } else if (requestCode == 12) {
            String carRowIds = data.getStringExtra("carRowid1s");
            // value shows the car ids joined with commas; hintValue keeps them with the item
            // separator.
            clickedRow.setValue("value", carRowIds.replace(Separator.item, ","));
            clickedRow.setValue("hintValue", carRowIds);
            adapter.notifyDataSetChanged();
        } else if (requestCode == 13) {
            String dispatcherIds = data.getStringExtra("dispatcherRowid1s");
            String dispatcherNames = data.getStringExtra("dispatcherNames");
            // Dispatcher names are shown; the ids are kept in hintValue for the form and a later
            // picker call.
            clickedRow.setValue("value", dispatcherNames);
            clickedRow.setValue("hintValue", dispatcherIds);
            adapter.notifyDataSetChanged();
        }
    }
}
