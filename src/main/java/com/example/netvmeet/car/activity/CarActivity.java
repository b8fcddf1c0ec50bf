/*
 * Runs a car-use application form whose in-progress values live in a draft row stored under rowid1
 * "temp" in the "order" table of MyApplication.orderCarSet. Every edit (text fields, picked times,
 * range, approvers) writes into draftRow and saves the table immediately, so reopening the screen
 * restores the form through loadDraft. Sending validates the form, checks the network, copies the
 * draft into a new order row with a time-based id, sends it through DataTool and closes the
 * screen. On screen, approvers are a comma-separated mac string; in the row they are joined with
 * Separator.item.
 */
package com.example.netvmeet.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.StringCallback;
import com.example.netvmeet.callback.StringResultListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.adpter.GalleryNameDeleteAdapter;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.listener.EditTextChangeListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.DataUtil;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.List;

public class CarActivity extends BaseActivity {

    private TextView applyUserView,startTimeView,endTimeView, totalTimeView, rangeView;
    private EditText routeEdit, reasonEdit, peopleNoEdit;
    private ArrayList<String> cityOptions;
    private RecyclerView imageRecycler;
    private GalleryNameDeleteAdapter imageAdapter;
    /**
     * Holds both the draft and submitted orders. It must be loaded before loadDraft reads its
     * rowMap.
     */
    private Tbl orderTable;
    /**
     * Stays null until loadDraft finds a saved draft or initDraft creates a new one.
     */
    private Row draftRow;
    /**
     * Selected approver macs as a comma-separated string, the form used by the adapter and the
     * picker.
     */
    private String approverList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        // The table is loaded before initViews because loadDraft reads rowMap from inside it.
        orderTable = MyApplication.orderCarSet.getTable("order");
        orderTable.load();
        initCityOptions();
        initViews();
    }

    private void initViews() {
        applyUserView = findViewById(R.id.car_apply_user);
        RelativeLayout timeStartLayout = findViewById(R.id.car_selTimeStart_con);
        startTimeView = findViewById(R.id.car_selTimeStart_time);
        RelativeLayout timeEndLayout = findViewById(R.id.car_selTimeEndd_con);
        endTimeView = findViewById(R.id.car_selTimeEndd_time);
        totalTimeView = findViewById(R.id.car_selTimeTotal_time);
        peopleNoEdit = findViewById(R.id.car_peopleNo_edit);
        reasonEdit = findViewById(R.id.car_user_edit);
        RelativeLayout rangeLayout = findViewById(R.id.car_isFar_con);
        rangeView = findViewById(R.id.car_isFar_time);
        routeEdit = findViewById(R.id.car_line_edit);
        ImageView imageAdd = findViewById(R.id.car_img_add);
        imageRecycler = findViewById(R.id.car_img_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(linearLayoutManager);
        Button sendBtn = findViewById(R.id.car_send);

        t_back_text.setText("用车申请");
        reasonEdit.setHint(getString(R.string.car_send_reson_hint));

        t_head.setBackgroundResource(R.drawable.barbuttonpoint);
        t_head.setVisibility(View.VISIBLE);

        String dep = "";
        if(null != MyApplication.myRow){
            dep = MyApplication.myRow.getValue("dep");
            if(!TextUtils.isEmpty(dep)){
                dep = "("+dep+")";
            }
        }
        applyUserView.setText(MyApplication.userName+dep);

        // loadDraft must run before the adapter is built, since the adapter takes the restored
        // approverList, and before initDraft, which only creates a draft when none was restored.
        // It also runs before the text listeners are attached, so restoring text into the
        // EditTexts triggers no saves.
        loadDraft();
        //审批人列表适配器
        imageAdapter = new GalleryNameDeleteAdapter(this,approverList);
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setListener(new StringResultListener() {
            @Override
            public void onStringResult(String macs) {
                // The adapter reports comma-separated macs. The stored field uses Separator.item
                // instead.
                approverList = macs;
                // Approver changes reported by the adapter are converted to the stored separator
                // and saved straight into the draft.
                draftRow.setValue("approver",approverList.replace(",",Separator.item));
                orderTable.addRow(draftRow);
                orderTable.save();
            }
        });

        List nameList = imageAdapter.getNameList();
        // The header button shows how many approver names are listed, or padding spaces when there
        // are none.
        if (null != nameList && nameList.size() != 0) {
            t_head_text.setText(getString(R.string.ensure) + "(" + nameList.size() + ")");
        } else {
            t_head_text.setText(getString(R.string.ensure) + "   ");
        }

        initDraft();

        t_head.setOnClickListener(this);
        timeStartLayout.setOnClickListener(this);
        timeEndLayout.setOnClickListener(this);
        rangeLayout.setOnClickListener(this);
        imageAdd.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        // Each text listener copies the latest text into the draft and saves the whole table, so
        // every keystroke change persists.
        peopleNoEdit.addTextChangedListener(new EditTextChangeListener(new StringCallback() {
            @Override
            public void onResult(String result) {
                draftRow.setValue("peopleNo", result);
                orderTable.addRow(draftRow);
                orderTable.save();
            }
        }));
        routeEdit.addTextChangedListener(new EditTextChangeListener(new StringCallback() {
            @Override
            public void onResult(String result) {
                draftRow.setValue("route", result);
                orderTable.addRow(draftRow);
                orderTable.save();
            }
        }));
        reasonEdit.addTextChangedListener(new EditTextChangeListener(new StringCallback() {
            @Override
            public void onResult(String result) {
                draftRow.setValue("reason", result);
                orderTable.addRow(draftRow);
                orderTable.save();
            }
        }));

    }

    private void initDraft() {
        // A restored draft is kept as is. A new one starts under "temp" with the creator's mac,
        // name and department, and isread "1".
        if (null != draftRow) {
            return;
        }
        draftRow = new Row();
        draftRow.setValue("rowid1", "temp");
        String dep = "";

        String nameAndDep = "";
        if(null != MyApplication.myRow){
            dep = MyApplication.myRow.getValue("dep");
            if(!TextUtils.isEmpty(dep)){
                nameAndDep = "("+dep+")";
            }
        }
        // department stores the raw dep value (or ""), while nameAndDep adds it in parentheses
        // only when it is non-empty.
        draftRow.setValue("department", dep);
        draftRow.setValue("nameAndDep", MyApplication.userName+nameAndDep);
        draftRow.setValue("applicantName", MyApplication.userName);
        draftRow.setValue("rowCreatMac", MyApplication.macAddress);
        draftRow.setValue("isread", "1");
    }

    /**
     * 计算时间差
     */
    private void updateTotalTime() {
        // Nothing is shown until both times are set.
        if (TextUtils.isEmpty(draftRow.getValue("departureTime")) || TextUtils.isEmpty(draftRow.getValue("returnTime"))) {
            return;
        }
        long mStartTime = DateTool.toMillis(draftRow.getValue("departureTime"));
        long mEndTime = DateTool.toMillis(draftRow.getValue("returnTime"));
        // Only a return strictly before departure resets. Equal times pass and show "0.0小时".
        if (checkReturnBeforeDeparture(mStartTime, mEndTime)) {
            return;
        }
        long timeDiff = Math.abs(mEndTime - mStartTime);
        // Whole days come from integer division, and the remainder becomes fractional hours.
        long days = timeDiff / (1000 * 60 * 60 * 24);
        float mod = timeDiff % (1000f * 60 * 60 * 24);
        float hours = mod / (1000 * 60 * 60);
        float newHours = (float) Math.ceil(hours);//向上取整
        // Rounds up to the next half hour: take the ceiling, then step back 0.5 when the ceiling
        // overshoots by more than half. E.g. 26h10m gives 1 day and 2.17h, ceiling 3, overshoot
        // 0.83, so 2.5 and "1天2.5小时". For 2h40m the ceiling is 3 and the overshoot 0.33, giving
        // "3.0小时", because float concatenation keeps ".0".
        if (newHours - hours > 0.5) {//小数位 如果小于0.5 则向上取整0.5 否则取整数
            newHours = newHours - 0.5f;
        }
        // E.g. 23h50m rounds to 24 hours, which rolls into the day count and displays as "1天".
        if (newHours >= 24) {
            days++;
            newHours = 0;
        }
        String showTotalTime = days > 0 ?
                (newHours == 0.0f ? days + "天" : days + "天" + newHours + "小时") : newHours + "小时";
        totalTimeView.setText(showTotalTime);
        if (null != draftRow) {
            draftRow.setValue("datetime", showTotalTime);
        }
    }

    /**
     * 检查返回时间和出车时间
     */
    private boolean checkReturnBeforeDeparture(long startTime, long endTime) {
        // Clears only the return side, then saves so that the rejected return time does not stay
        // in the stored draft.
        if (startTime > endTime) {
            //重置
            draftRow.setValue("returnTime", "");
            draftRow.setValue("datetime", "");
            endTimeView.setText("");
            totalTimeView.setText("");
            Toast.makeText(this, "返回日期需大于出车日期，请重新设定返回日期", Toast.LENGTH_SHORT).show();
            orderTable.addRow(draftRow);
            orderTable.save();
            return true;
        }
        return false;
    }

    private void loadDraft() {
        // With no "temp" row the views stay empty and initDraft creates the draft afterwards.
        draftRow = orderTable.rowMap.get("temp");
        if (null == draftRow) {
            return;
        }
        startTimeView.setText(draftRow.getValue("departureTime"));
        endTimeView.setText(draftRow.getValue("returnTime"));
        peopleNoEdit.setText(draftRow.getValue("peopleNo"));
        reasonEdit.setText(draftRow.getValue("reason"));
        routeEdit.setText(draftRow.getValue("route"));
        rangeView.setText(draftRow.getValue("range"));

        // Stored with Separator.item, but handled on screen as comma-separated.
        approverList = draftRow.getValue("approver").replaceAll(Separator.item, ",");
        // Recomputes the total-time label from the restored times.
        updateTotalTime();
    }

    private void initCityOptions() {
        cityOptions = new ArrayList<>();
        cityOptions.add("市内");
        cityOptions.add("市外");
        cityOptions.add("省际");

    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks before the cases below.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.car_img_add://选择审批人
                intent = new Intent(this, SelectUserActivity.class);
                intent.putExtra("back_text", "选人");
                // The picker gets the current selection and the "car" source, and this user's mac
                // is passed as one that may not be selected. The result returns through
                // onActivityResult with code 111.
                intent.putExtra("macs", imageAdapter.getSelectedNames());
                intent.putExtra("source", "car");
                intent.putExtra("macsBanSelcted", MyApplication.macAddress);
                startActivityForResult(intent, 111);
                break;
            case R.id.car_selTimeStart_con:
                Util.showDateTimePicker(this, new StringResultListener() {
                    @Override
                    public void onStringResult(String time) {
                        // Cuts the text from the last ":", so a value ending in
                        // hours:minutes:seconds loses its seconds. An empty result passes through
                        // unchanged.
                        String selectedTime = !TextUtils.isEmpty(time) ? time.substring(0, time.lastIndexOf(":")) : time;//去除秒
                        startTimeView.setText(selectedTime);
                        // The draft value is read back from the view, so the draft and the display
                        // always match.
                        draftRow.setValue("departureTime", startTimeView.getText().toString());
                        // The total is recomputed before saving, so the datetime field stored with
                        // the draft matches the shown times.
                        updateTotalTime();
                        orderTable.addRow(draftRow);
                        orderTable.save();
                    }
                });
                break;
            case R.id.car_selTimeEndd_con:
                Util.showDateTimePicker(this, new StringResultListener() {
                    @Override
                    public void onStringResult(String time) {
                        String selectedTime = !TextUtils.isEmpty(time) ? time.substring(0, time.lastIndexOf(":")) : time;//去除秒
                        endTimeView.setText(selectedTime);
                        draftRow.setValue("returnTime", endTimeView.getText().toString());
                        updateTotalTime();
                        orderTable.addRow(draftRow);
                        orderTable.save();
                    }
                });
                break;
            case R.id.car_isFar_con:
                intent = new Intent(this, HotWordActivity.class);
                // The chosen range comes back with request code 404.
                startActivityForResult(intent, 404);
                break;
            case R.id.t_head:
                intent = new Intent(this, CarRecordActivity.class);
                intent.putExtra("flag", "me");
                // A RESULT_OK from the record list comes back with code 605 and is forwarded.
                startActivityForResult(intent, 605);
                break;
            case R.id.car_send:
                // Refreshes the selection from the adapter so that validation and the built order
                // use the current selection, not a stale one.
                approverList = imageAdapter.getSelectedNames();
                if (!validateForm()) {//表单验证
                    return;
                }
                if (!NetTools.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                Row row = buildOrderRow();//保存
                // The order is sent twice: as updateById to the unit path, and as DataObj
                // addressed to the mac in recs, which is the first approver.
                DataTool.sendRowData(InfoType.updateById, PathType.unit, "ORDERCAR", "order", row);
                DataTool.sendRowPublic(InfoType.DataObj, "ORDERCAR", "order", row, row.getValue("recs"));//向首个审核人发送

                DataUtil.saveApprove(this, approverList, "car");
                finish();
                break;

        }
    }

    private boolean validateForm() {
        // All six fields must be filled and at least one approver chosen.
        if (TextUtils.isEmpty(startTimeView.getText())
                || TextUtils.isEmpty(endTimeView.getText())
                || TextUtils.isEmpty(peopleNoEdit.getText())
                || TextUtils.isEmpty(reasonEdit.getText())
                || TextUtils.isEmpty(routeEdit.getText())
                || TextUtils.isEmpty(rangeView.getText())
                || TextUtils.isEmpty(approverList)) {
            Toast.makeText(this, getString(R.string.car_send_hint), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 根据草稿修改正文，并重置草稿。返回正文
     */
    private Row buildOrderRow() {
        // A new id from the current millis replaces "temp" before copying. Approvers "A,B,C"
        // become "A<sep>B<sep>C", and both recs and currentMac get "A".
        draftRow.setValue("rowid1", System.currentTimeMillis() + "");
        draftRow.setValue("rowCreatTime", DateTool.formatTime(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(approverList)) {
            draftRow.setValue("approver", approverList.replace(",", Separator.item));
            draftRow.setValue("recs", approverList.split(",")[0]);
            draftRow.setValue("currentMac", approverList.split(",")[0]);//首个审核人
        }
        // The copy is built from rowStr before draftRow.clear(), so the returned row keeps its
        // values after the draft is emptied.
        Row row = new Row(draftRow.rowStr);
        orderTable.addRow(row);
        draftRow.clear();
        orderTable.save();
        return row;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {//选人
                if (data == null) {
                    return;
                }
                approverList = data.getStringExtra("macs");
                // The picker returns macs separated by commas. They are converted before saving,
                // and the adapter is updated afterwards.
                draftRow.setValue("approver", approverList.replace(",", Separator.item));//macs用逗号分割

                orderTable.addRow(draftRow);
                orderTable.save();
                imageAdapter.setSelectedNames(approverList);
            } else if (requestCode == 404) {
                String range = data.getStringExtra("hotword");
                rangeView.setText(range);
                // The range is read back from the view into the draft, then saved like the other
                // fields.
                draftRow.setValue("range", rangeView.getText().toString());
                orderTable.addRow(draftRow);
                orderTable.save();
            } else if (requestCode == 605) {

                // Forwards the record screen's success to whoever opened this form.
                setResult(RESULT_OK);
            }
        }
    }
}
