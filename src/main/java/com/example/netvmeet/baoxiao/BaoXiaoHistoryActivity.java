/*
 * Shows reimbursement detail rows from the shared "baoxiaodetail" table, filtered by the "flag"
 * intent extra, and lets the user narrow them by typing a start time. onCreate runs in a fixed
 * order: the flag is read before initViews sets the title and before filterRows picks the filter,
 * and the table is loaded before it is filtered. allRows holds the filtered set, and displayRows
 * is the list the adapter shows. displayRows is cleared and refilled in place, so the adapter
 * always keeps the same list. Tapping a row opens the detail screen, and a long press offers to
 * delete that row or every filtered row.
 */
package com.example.netvmeet.baoxiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.ItemIndexListener;
import com.example.netvmeet.callback.RowListener;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DialogUtil;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Calendar;

public class BaoXiaoHistoryActivity extends BaseActivity {
    /**
     * "me" selects the user's own finished forms. Any other value, null included, selects rows
     * where this device is neither the applicant nor the current approver.
     */
    private String flag;
    private Tbl detailTable;
    private ListView listView;
    /**
     * This is the same list object that is handed to the adapter, so after the first filterRows it
     * is only cleared and refilled, never replaced.
     */
    private ArrayList<Row> displayRows;
    private ArrayList<Row> allRows;
    private BaoXaioRecordAdapter recordAdapter;
    private EditText searchEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xiao);
        readIntentFlag();
        initViews();
        loadTable();
        filterRows();
        initAdapter();
        bindSearchWatcher();
    }


    private void readIntentFlag() {
        flag = getIntent().getStringExtra("flag");
    }

    private void loadTable() {
        detailTable = MyApplication.reimburseSet.getTable("baoxiaodetail");
        // Rows are read from storage only when the in-memory table is empty, so a table that is
        // already filled is reused as it is.
        if(detailTable.rows.size()==0){
            detailTable.load();
        }
    }

    /**
     * 过滤多余的数据
     */
    private void filterRows() {


        // The lists are created on the first call and cleared on later calls, such as after a
        // delete, so the adapter's reference to displayRows stays valid.
        if (displayRows == null) {
            displayRows = new ArrayList<>();
            allRows = new ArrayList<>();
        } else {
            displayRows.clear();
            allRows.clear();
        }

        for (Row row : detailTable.rows) {

            if ("me".equals(flag)) {
                // Own rows count only when their applicant MAC equals this device's MAC and their
                // result is not the in-approval value.
                if (row.getValue("applicantMac").equals(MyApplication.macAddress)&&!row.getValue("result").equals("审批中")) {
                    allRows.add(row);
                }

            } else {
                // Rows where this device is the current approver are left out here.
                // BaoXiaoShenPiActivity shows those in its to-do list.
                if (!row.getValue("applicantMac").equals(MyApplication.macAddress)&&!row.getValue("currentMac").equals(MyApplication.macAddress)) {
                    allRows.add(row);
                }
            }

        }


        displayRows.addAll(allRows);

    }

    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String targetStr = s.toString();
                if (TextUtils.isEmpty(targetStr)) {
                    //把所有的数据直接显示在界面上
                    displayRows.clear();
                    displayRows.addAll(allRows);
                } else {
                    // "yyyy-MM-dd hh:mm:ss";
                    displayRows.clear();
                    for (Row row : allRows) {
                        String startTime = row.getValue("startTime");
                        // An input that normalizeTime does not recognise comes back as "false".
                        // Its first four characters are not the current year, so
                        // isCurrentYearAndNotPast rejects it and no rows are shown.
                        String normalizedTarget = normalizeTime(targetStr);
                        // A row matches when its start time contains the normalised text and that
                        // text lies in the current year, in a month no earlier than now. Example:
                        // typing "1-4" becomes the current year plus "-1-4". It matches only while
                        // the current month is January, because the month read back is 1.
                        if(startTime.contains(normalizedTarget)&&isCurrentYearAndNotPast(normalizedTarget)){
                            displayRows.add(row);
                        }
                    }
                }
                // After the first call, initAdapter only notifies the adapter, because it already
                // holds displayRows.
                initAdapter();

            }
        });
    }




    /**
     * Fills in what the typed text leaves out. Forms that start with a four-digit year are
     * returned unchanged, month-day forms get the current year and a dash, and time-only forms get
     * the current year, a zero-padded month and an unpadded day. Example: "15:54" on day 7 of
     * month 3 gives "YYYY-03-7 15:54". Any other text returns the literal "false".
     */
    public String normalizeTime(String source) {
        String result = "";
        if (TextUtils.isEmpty(source)) {
            // The search watcher never reaches this case, because it handles empty text before
            // calling normalizeTime.
            return result;
        }
        if (source.matches("\\d{4}-\\d{1,2}-\\d{1,2}\\s\\d{2}:\\d{2}:\\d{2}")) { //2017-1-6 15:46:32
            return source;
        } else if (source.matches("\\d{4}-\\d{1,2}-\\d{1,2}\\s\\d{2}:\\d{2}")) {//2017-1-6 15:46
            return source;
        } else if (source.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) { //2017-2-4
            return source;
        } else if (source.matches("\\d{1,2}-\\d{1,2}\\s\\d{2}:\\d{2}:\\d{2}")) {//1-4 17:54:29
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            return currentYear + "-" + source;
        } else if (source.matches("\\d{1,2}-\\d{1,2}\\s\\d{2}:\\d{2}")) {//1-4 17:54
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            return currentYear + "-" + source;
        } else if (source.matches("\\d{1,2}-\\d{1,2}")) { //1-4
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            return currentYear + "-" + source;
        } else if (source.matches("\\d{2}:\\d{2}:\\d{2}")) { //15:54:29
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH) + 1;
            String paddedMonth = "";
            if (currentMonth < 10) {
                paddedMonth = "0" + currentMonth;
            } else {
                paddedMonth = "" + currentMonth;
            }
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            return currentYear + "-" + paddedMonth + "-" + currentDay + " " + source;
        } else if (source.matches("\\d{2}:\\d{2}")) { //15:54
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH) + 1;
            String paddedMonth = "";
            if (currentMonth < 10) {
                paddedMonth = "0" + currentMonth;
            } else {
                paddedMonth = "" + currentMonth;
            }
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            return currentYear + "-" + paddedMonth + "-" + currentDay + " " + source;
        }
        return "false";
    }

    /**
     * Accepts a source from the current year whose month, read from the field after the first
     * dash, is not less than the current month (1-based). A one-digit month such as "YYYY-1-4"
     * is read as 1.
     */
    private boolean isCurrentYearAndNotPast(String source) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        // The first four characters are compared with the year as text. Every output of
        // normalizeTime reached from the watcher is at least four characters long.
        if (!source.substring(0, 4).equals("" + currentYear)) {
            return false;
        }
        // Index 1 after splitting on "-" is the month field, with or without a leading zero.
        int targetMonth = Integer.parseInt(source.split("-")[1]);
        if (targetMonth < currentMonth) {
            return false;
        }
        return true;
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The first call builds the adapter around displayRows and attaches the click and
        // long-click handlers. Later calls only refresh it.
        if (recordAdapter == null) {
            recordAdapter = new BaoXaioRecordAdapter(this, displayRows);
            listView.setAdapter(recordAdapter);
            recordAdapter.setClickListener(new RowSelectListener() {
                @Override
                public void onRowSelected(Row rowData) {
                    // Clearing the search text fires afterTextChanged, which puts the full
                    // filtered list back before the detail screen opens.
                    searchEdit.setText("");
                    Intent intent = new Intent(BaoXiaoHistoryActivity.this, BaoXiaoDetailActivity.class);
                    // The detail screen gets both the row id and the row's serialised text.
                    intent.putExtra("rowid1", rowData.getValue("rowid1"));
                    intent.putExtra("rowStr",rowData.rowStr);
                    startActivity(intent);
                }
            });
            recordAdapter.setLongClickListener(new RowListener() {
                @Override
                public void onRow(final Row row) {
                    DialogUtil.getInstance().showListDialog(BaoXiaoHistoryActivity.this, new ItemIndexListener() {
                        @Override
                        public void onIndex(int pos) {
                            //删除
                            if (pos == 0) {
                                // Deletes the single row and saves the table, then rebuilds both
                                // lists from the table so the deleted row drops out of the shown
                                // list.
                                row.delete();
                                detailTable.save();
                                filterRows();
                                recordAdapter.notifyDataSetChanged();
                            }
                            //删除全部
                            else if (pos == 1) {
                                // Deletes every row in allRows, which is everything under this
                                // screen's filter and not only the rows matching the current
                                // search.
                                detailTable.deleteRows(allRows);
                                detailTable.save();
                                filterRows();
                                recordAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        } else {
            recordAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        // The title depends on flag, so readIntentFlag must run before this.
        if ("me".equals(flag)) {
            t_back_text.setText("我的单据");
        } else {
            t_back_text.setText("我的审批");
        }
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint("请输入时间,格式为yyyy-MM-dd hh:mm:ss");
        listView = (ListView) findViewById(R.id.baoxiao_lv);
        listView.setDivider(null);
    }


}
