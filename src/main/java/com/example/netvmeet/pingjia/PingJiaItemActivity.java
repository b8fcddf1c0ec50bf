/*
 * Shows one evaluation item, given by the rowid1 intent extra, and lets this device submit its own
 * evaluation of it. That id names two per-item tables in MyApplication.appraiseSet: topic rows and
 * result rows. Tables with no rows are downloaded, and a broadcast receiver reloads both and
 * redraws once every requested file is done. buildRows merges the two into one row list that backs
 * either an editable form, used while this device lacks a result for some topic, or a read-only
 * summary with vote counts. A successful submit sends the rows to the server, stores them locally
 * and flags the item as submitted in the list table.
 */
package com.example.netvmeet.pingjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.pingjia.adapter.PJAdapter;
import com.example.netvmeet.pingjia.adapter.PJAllAdapter;
import com.example.netvmeet.pingjia.helper.PJRowHelper;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.SystemHepler;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * t_back_text, t_head and the base onClick come from BaseActivity; onClick here calls the base
 * version before its own switch.
 */
public class PingJiaItemActivity extends BaseActivity {
    private ListView listView;
    private Button submitButton;
    private String rowId;
    /**
     * One list instance is reused across refreshes, and both adapters are built over it, so
     * buildRows clears and refills it rather than replacing it.
     */
    private ArrayList<Row> rows;
    private Tbl appraiseTbl;
    private Tbl resultTbl;
    private PJAllAdapter allAdapter;
    private PJAdapter simpleAdapter;
    private String appraiseTableName;
    private String resultTableName;
    private PingJiaReceiver receiver;
    // Names of the data files still being downloaded; empty when all have arrived
    private String pendingFiles = "";
    private Tbl appraiseListTbl;
    private ArrayList<String> optionNames;
    private String isRealName;
    /**
     * Set by buildRows when any topic lacks this device's result, and cleared only after a send
     * while the network is available, so it picks between the form and the summary.
     */
    private boolean simpleMode = false;

    /**
     * Returns RESULT_OK with the item id to the caller. The isSubmit flag is saved and the badge
     * updated only when the item exists in the list table; otherwise only the result is set.
     */
    private void markSubmitted() {
        Intent intent = new Intent();
        intent.putExtra("rowid1", this.rowId);
        setResult(RESULT_OK, intent);
        Row row = this.appraiseListTbl.rowMap.get(this.rowId);
        if (row != null) {
            row.setValue("isSubmit", "1");
            this.appraiseListTbl.save();
            BadgeUtil.updateBadge(this);
        }
    }

    /**
     * Relies on initTables having loaded both tables. Only empty tables are requested, and the
     * view is drawn here only when both already have rows; otherwise the receiver draws it once
     * the downloads finish.
     */
    private void prepareData() {
        if (this.appraiseTbl.rows.size() == 0) {
            DataTool.downloadRowFile(this.appraiseTableName, "APPRAISESET", PathType.pub, true);
            // Names are concatenated with no separator: with rowId "7" and both tables empty,
            // pendingFiles becomes "appraise_7.datappraiseresult_7.dat", and the receiver cuts
            // each name out as it arrives.
            this.pendingFiles += this.appraiseTableName + ".dat";
        }
        if (this.resultTbl.rows.size() == 0) {
            DataTool.downloadRowFile(this.resultTableName, "APPRAISESET", PathType.pub, true);
            this.pendingFiles += this.resultTableName + ".dat";
        }
        if (this.appraiseTbl.rows.size() > 0 && this.resultTbl.rows.size() > 0) {
            refreshView();
        }
    }

    private void refreshView() {
        // buildRows must run first because it sets simpleMode, which the button and adapter steps
        // read.
        buildRows();
        updateSubmitButton();
        updateAdapter();
        // Once this user's result is in, the list row is flagged as submitted (RESULT_OK, rowid1).
        if (!this.simpleMode) markSubmitted();
    }

    /**
     * One adapter per mode is created lazily; later calls notify it of the refilled list and swap
     * it onto the ListView if the other mode's adapter was showing.
     */
    private void updateAdapter() {
        if (!this.simpleMode) {
            if (this.allAdapter == null) {
                this.allAdapter = new PJAllAdapter(this, this.rows, this.rowId, this.isRealName);
                this.listView.setAdapter(this.allAdapter);
                return;
            }
            this.allAdapter.notifyDataSetChanged();
            if (this.listView.getAdapter() != this.allAdapter) this.listView.setAdapter(this.allAdapter);
        } else if (this.simpleAdapter == null) {
            this.simpleAdapter = new PJAdapter(this, this.rows);
            this.listView.setAdapter(this.simpleAdapter);
        } else {
            this.simpleAdapter.notifyDataSetChanged();
            if (this.listView.getAdapter() != this.simpleAdapter) this.listView.setAdapter(this.simpleAdapter);
        }
    }

    private void updateSubmitButton() {
        if (this.simpleMode) {
            // Submit is offered only in edit mode.
            this.submitButton.setVisibility(View.VISIBLE);
        } else {
            this.submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * For each topic this scans every result row, so the cost is topics times results.
     */
    private void buildRows() {
        if (this.rows == null) {
            this.rows = new ArrayList<>();
        } else {
            this.rows.clear();
        }
        Iterator it = this.appraiseTbl.rows.iterator();
        while (it.hasNext()) {
            Row row = (Row) it.next();
            String rowId1 = row.getValue("rowid1");
            // This device's own answer is keyed by the topic id, "_" and MyApplication.macAddress,
            // e.g. "q1_AA".
            String key = rowId1 + "_" + MyApplication.macAddress;
            int voteCount = 0;
            String choose = "";
            Iterator it2 = this.resultTbl.rows.iterator();
            // The loop exits only when the results run out; at that point the tallies are complete
            // and the topic's row type is decided.
            while (true) {
                if (!it2.hasNext()) {
                    // Example: topic "q1", mac "AA", results "q1_AA" and "q1_BB" give voteCount 2
                    // and a hit on "q1_AA", so a detail row with count "2" is built. "q10_x" is
                    // not counted for "q1", since the match needs "q1_".
                    Row rowMy = this.resultTbl.rowMap.get(key);
                    if (rowMy == null) {
                        // This user has not evaluated yet: show the editable form
                        this.simpleMode = true;
                        this.rows.add(PJRowHelper.createRow(row.getValue("rowid1"), row.getValue("topic"), row.getValue("type"),
                                PJRowHelper.getScoreText(row), row.getValue("choose"), ""));
                        break;
                    }
                    // Summary row: this device's own score and text, plus the merged scores and
                    // vote count from all devices.
                    this.rows.add(PJRowHelper.createDetailRow(row.getValue("rowid1"), row.getValue("topic"), row.getValue("type"),
                            rowMy.getValue("score"), choose, "" + voteCount, row.getValue("choose"), rowMy.getValue("text")));
                    break;
                }
                Row rowR = (Row) it2.next();
                // Counts every result row whose rowid1 starts with the item id and "_" and folds
                // its score into choose.
                if (rowR.getValue("rowid1").startsWith(rowId1 + "_")) {
                    voteCount++;
                    choose = PJRowHelper.mergeScore(row, rowR, choose);
                }
            }
        }
    }

    /**
     * The shared list table is loaded only when it has no rows yet. The two per-item tables are
     * registered if absent and then loaded either way, so local data is read before prepareData
     * checks row counts.
     */
    private void initTables() {
        this.appraiseListTbl = MyApplication.appraiseSet.getTable("appraiselist");
        if (this.appraiseListTbl.rows.size() == 0) {
            this.appraiseListTbl.load();
        }
        // The same names, plus ".dat", are the file names that the downloads and the receiver
        // track.
        this.appraiseTableName = "appraise_" + this.rowId;
        this.resultTableName = "appraiseresult_" + this.rowId;
        this.appraiseTbl = MyApplication.appraiseSet.getTable(this.appraiseTableName);
        if (this.appraiseTbl == null) {
            MyApplication.addTable(MyApplication.appraiseSet, this.appraiseTableName);
            this.appraiseTbl = MyApplication.appraiseSet.getTable(this.appraiseTableName);
            this.appraiseTbl.load();
        } else {
            this.appraiseTbl.load();
        }
        this.resultTbl = MyApplication.appraiseSet.getTable(this.resultTableName);
        if (this.resultTbl == null) {
            MyApplication.addTable(MyApplication.appraiseSet, this.resultTableName);
            this.resultTbl = MyApplication.appraiseSet.getTable(this.resultTableName);
            this.resultTbl.load();
            return;
        }
        this.resultTbl.load();
    }

    private void readIntentExtras() {
        this.rowId = getIntent().getStringExtra("rowid1");
        this.isRealName = getIntent().getStringExtra("isRealName");
    }

    /**
     * The button text set here later decides the submit path in onClick: plain "评价" opens the
     * chooser, while the other two labels go straight to confirmation.
     */
    private void initLabels() {
        if ("匿名".equals(this.isRealName)) {
            this.submitButton.setText("匿名评价");
        } else if ("实名".equals(this.isRealName)) {
            this.submitButton.setText("实名评价");
        } else {
            this.submitButton.setText("评价");
        }
        this.optionNames = new ArrayList<>();
        this.optionNames.add("匿名评价");
        this.optionNames.add("实名评价");
    }

    private void initViews() {
        this.t_back_text.setText("评价详情");
        this.listView = (ListView) findViewById(R.id.listview1);
        this.submitButton = (Button) findViewById(R.id.Appraise_Submit);
        initLabels();
        this.submitButton.setOnClickListener(this);
        this.t_head.setBackgroundResource(R.drawable.contact_update);
        this.t_head.setVisibility(View.VISIBLE);
        // The ListView takes focus before its child views.
        this.listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning false in both cases lets the list still scroll and
                // handle clicks.
                if (arg1.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                SystemHepler.hideKeyboard(PingJiaItemActivity.this);
                return false;
            }
        });
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.Appraise_Submit:
                // The text equals "评价" only when isRealName was neither "匿名" nor "实名", so the user
                // picks the mode; otherwise the mode comes from isRealName.
                if (this.submitButton.getText().equals("评价")) {
                    showChooseDialog(this);
                    return;
                } else {
                    confirmSubmit();
                    return;
                }
            case R.id.t_head:
                this.t_head.startAnimation(Util.createRotateAnimation(0.0f, 360.0f, 500));
                // The reload runs 500 ms later, matching the icon's spin. t_head is hidden while
                // downloading and shown again by the receiver once pendingFiles empties, which
                // blocks repeat taps. With no network a toast is shown and the icon stays visible.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (NetTools.isNetworkAvailable(PingJiaItemActivity.this)) {
                            PingJiaItemActivity.this.t_head.setVisibility(View.GONE);
                            // The list is reset and both files requested even if local rows exist,
                            // so a refresh always refetches both tables.
                            PingJiaItemActivity.this.pendingFiles = "";
                            DataTool.downloadRowFile(PingJiaItemActivity.this.appraiseTableName, "APPRAISESET", PathType.pub, true);
                            PingJiaItemActivity.this.pendingFiles += PingJiaItemActivity.this.appraiseTableName + ".dat";
                            DataTool.downloadRowFile(PingJiaItemActivity.this.resultTableName, "APPRAISESET", PathType.pub, true);
                            PingJiaItemActivity.this.pendingFiles += PingJiaItemActivity.this.resultTableName + ".dat";
                            return;
                        }
                        Toast.makeText(PingJiaItemActivity.this, PingJiaItemActivity.this.getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
                    }
                }, 500);
                return;
            default:
                return;
        }
    }

    /**
     * The dialog is shown before its content view is set on its window; tapping outside or Cancel
     * dismisses it with no submit.
     */
    public void showChooseDialog(Activity context) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // Gravity BOTTOM, so the chooser slides up from the lower edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.tree_poupwindow_layout, null);
        ListView listView = (ListView) contentView.findViewById(R.id.poupwindow_lv);
        // Item 0 is the real-name option and maps to submitAppraise(true); item 1 is anonymous and
        // maps to false.
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.tree_poupwindow_item, new String[]{"实名评价", "匿名评价"}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                switch (i) {
                    case 0:
                        PingJiaItemActivity.this.submitAppraise(true);
                        return;
                    case 1:
                        PingJiaItemActivity.this.submitAppraise(false);
                        return;
                    default:
                        return;
                }
            }
        });
        ((TextView) contentView.findViewById(R.id.poupwindow_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setContentView(contentView);
    }

    /**
     * Used when the mode is already fixed by isRealName; nothing is sent unless the user confirms.
     */
    public void confirmSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确认要提交吗？");
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PingJiaItemActivity.this.submitAppraise(PingJiaItemActivity.this.isRealNameMode());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * PJRowHelper.copyRows builds the outgoing result rows from the current rows, the item id and
     * the chosen mode.
     */
    private void submitAppraise(boolean realName) {
        ArrayList<Row> rowsR = PJRowHelper.copyRows(this.rows, this.rowId, realName);
        String rowToSend = "";
        Iterator it = rowsR.iterator();
        while (it.hasNext()) {
            // Each rowStr is followed by Separator.row, so the payload ends with a separator; an
            // empty list sends just the header.
            rowToSend += ((Row) it.next()).rowStr + Separator.row;
        }
        // Header is set name, "∈", result table name, "∈", then the rows; the table part matches
        // resultTableName.
        String allRows = "APPRAISESET∈appraiseresult_" + this.rowId + "∈" + rowToSend;
        // Offline, only a toast is shown: nothing is saved, simpleMode stays set and the form
        // remains for another try.
        if (NetTools.isNetworkAvailable(this)) {
            DataTool.sendRowServer(InfoType.updateById, PathType.pub, allRows);
            this.simpleMode = false;
            // Rows are stored locally before refreshView, so buildRows finds them at once without
            // waiting for a download.
            saveRows(rowsR);
            refreshView();
            return;
        }
        Toast.makeText(this, getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
    }

    private boolean isRealNameMode() {
        // Reached only when the button reads "匿名评价" or "实名评价", which initLabels sets only for a
        // non-null isRealName.
        return this.isRealName.equals("实名");
    }

    private void saveRows(ArrayList<Row> rowsR) {
        this.resultTbl.addRows(rowsR);
        this.resultTbl.save();
    }

    /**
     * Covers item-change notices plus both download success and failure, so a failed file still
     * leaves pendingFiles.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cnPJ");
        filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        filter.addAction("iHN.chng.com.cn.DOWNLOADFAIL");
        this.receiver = new PingJiaReceiver();
        registerReceiver(this.receiver, filter);
    }

    /**
     * Order matters: extras before views (initLabels reads isRealName), receiver before any
     * download so no completion is missed, tables loaded before prepareData checks their row
     * counts.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_jia_item);
        readIntentExtras();
        initViews();
        registerReceivers();
        initTables();
        prepareData();
    }

    /**
     * Undoes the registration made in onCreate so the receiver does not outlive the activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
    }

    class PingJiaReceiver extends BroadcastReceiver {
        PingJiaReceiver() {
        }

        /**
         * Two roles: refetching the topic file when the server reports a change to this item, and
         * counting down pendingFiles as downloads end.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("iHN.chng.com.cnPJ".equals(action)) {
                if (!TextUtils.isEmpty(intent.getStringExtra("rowStr"))) {
                    Row row = new Row();
                    row.rowStr = intent.getStringExtra("rowStr");
                    // Only notices for this item's rowid1 are acted on; a notice with an empty
                    // rowStr is ignored.
                    if (row.getValue("rowid1").equals(PingJiaItemActivity.this.rowId)) {
                        DataTool.downloadRowFile(PingJiaItemActivity.this.appraiseTableName, "APPRAISESET", PathType.pub, true);
                        // Assignment, not append: the pending list becomes just the topic file, so
                        // that file's completion alone triggers the reload.
                        PingJiaItemActivity.this.pendingFiles = PingJiaItemActivity.this.appraiseTableName + ".dat";
                    }
                }
            } else if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action) || "iHN.chng.com.cn.DOWNLOADFAIL".equals(action)) {
                String dataFile = intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
                // Removes the finished file's name, whether the download succeeded or failed.
                if (PingJiaItemActivity.this.pendingFiles.contains(dataFile)) {
                    PingJiaItemActivity.this.pendingFiles = PingJiaItemActivity.this.pendingFiles.replace(dataFile, "");
                }
                // All requested files have arrived: reload the tables and redraw
                if (TextUtils.isEmpty(PingJiaItemActivity.this.pendingFiles)) {
                    // The reload also runs for a file that was never pending whenever the list is
                    // already empty, e.g. after both tables were loaded locally.
                    PingJiaItemActivity.this.t_head.setVisibility(View.VISIBLE);
                    PingJiaItemActivity.this.appraiseTbl.load();
                    PingJiaItemActivity.this.resultTbl.load();
                    PingJiaItemActivity.this.refreshView();
                }
            }
        }
    }
}
