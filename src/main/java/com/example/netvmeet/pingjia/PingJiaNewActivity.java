/*
 * Shows one appraisal, chosen by the "rowid1" extra, and lets this device either answer it or view
 * the merged results. onCreate registers a row broadcast receiver, sets up the views, reads the id
 * and loads the local table "appraise_" + rowId, then initData picks a path. If the table has
 * local rows it is shown at once; otherwise the server is asked whether this device already has a
 * result, then the questions are fetched, and for a device that has submitted, every result row is
 * summed into the table. The shared submitted flag decides which adapter fills the list (PJAdapter
 * to answer, PJAllAdapter for results) and what returnResult reports to the caller, while t_head
 * serves as a refresh button that the network paths reveal when they finish.
 */
package com.example.netvmeet.pingjia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.pingjia.adapter.PJAdapter;
import com.example.netvmeet.pingjia.adapter.PJAllAdapter;
import com.example.netvmeet.pingjia.helper.PJRowHelper;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.SystemHepler;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 评价
 */
public class PingJiaNewActivity extends BaseActivity {

    /**
     * Id from the "rowid1" extra. It names the local table "appraise_" + rowId and the server
     * tables appraise_ and appraiseresult_ queried below.
     */
    private String rowId;

    private ListView listView;

    private Button submitButton;

    /**
     * Local question rows shared with the list adapters, which write answers straight into them;
     * the fields read here are type, topic, rowid1, score, allScore, No and isSubmit.
     */
    private Tbl appraiseTable;

    /**
     * Becomes true once a result for this device is found or an answer is sent; only
     * queryResultsLike sets it back to false.
     */
    private boolean submitted;

    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private RowReceiver rowReceiver;

    /**
     * 注册接收行的receiver, 若行的rowid1与当前相同, 则刷新界面
     */
    private void registerRowReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RowReceiver.PJ);
        rowReceiver = new RowReceiver();
        registerReceiver(rowReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia);
        registerRowReceiver();// 注册行更新receiver
        initViews();// 初始化view
        // readRowId must run before loadAppraiseTable because the table name is built from rowId,
        // and initData reads appraiseTable.rows, so the table must be loaded first.
        readRowId();// 读取rowId
        loadAppraiseTable();// 加载评价表
        initData();// 初始化数据
    }

    /**
     * 收到对应行的广播后, 刷新界面的receiver
     */
    class RowReceiver extends BroadcastReceiver {
        public static final String PJ = "iHN.chng.com.cnPJ";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PJ.equals(intent.getAction())) {
                // The broadcast carries a whole serialized row; it is rebuilt only to read its
                // rowid1, and rows for other appraisals are ignored.
                if (!TextUtils.isEmpty(intent.getStringExtra("rowStr"))) {
                    Row aRow = new Row();
                    aRow.rowStr = intent.getStringExtra("rowStr");
                    if (aRow.getValue("rowid1").equals(rowId)) {
                        refreshHeader();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rowReceiver != null) {
            unregisterReceiver(rowReceiver);
        }
    }

    /**
     * 设置页面返回的数据
     */
    private void returnResult() {
        // Called each time submitted becomes true, so the caller gets this id and the latest flag
        // when the page closes.
        Intent data = new Intent();
        data.putExtra("rowid1", rowId);
        data.putExtra("isSubmit", submitted);
        setResult(RESULT_OK, data);
    }

    /**
     * 读取页面初始化需要的数据
     */
    private void readRowId() {
        rowId = getIntent().getStringExtra("rowid1");
    }

    /**
     * 加载用于评价的表
     */
    private void loadAppraiseTable() {
        // Tables are cached in the shared appraiseSet. A missing table is added and then looked up
        // again before loading; an existing but empty one is reloaded; a non-empty one is reused
        // as it is.
        appraiseTable = MyApplication.appraiseSet.getTable("appraise_" + rowId);
        if (appraiseTable == null) {
            MyApplication.addTable(MyApplication.appraiseSet, "appraise_" + rowId);
            appraiseTable = MyApplication.appraiseSet.getTable("appraise_" + rowId);
            appraiseTable.load();
        } else if (appraiseTable.rows.size() == 0) {
            appraiseTable.load();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.Appraise_Submit:
                showSubmitDialog();// 点击提交之后的弹出框
                break;
            case R.id.t_head:// 刷新按钮
                refreshHeader();
                break;
        }
    }

    /**
     * 刷新界面
     */
    private void refreshHeader() {
        // Hidden while a refresh runs so it cannot be tapped twice; each branch below shows it
        // again when its request or work finishes.
        t_head.setVisibility(View.GONE);
        // Submitted: reload results. No local rows: redo the whole start-up query. Otherwise fetch
        // the questions again for answering.
        if (submitted) {
            loadSubmittedResults();// 加载查看结果界面
        } else if (appraiseTable.rows.size() == 0) {
            initData();
        } else {
            loadAppraiseItems();// 加载评价界面
        }
    }

    private void initViews() {
        t_back_text.setText(R.string.fra_apply_Appraise);
        listView = (ListView) findViewById(R.id.listview1);
        submitButton = (Button) findViewById(R.id.Appraise_Submit);
        // Stays hidden until questions are shown to a device that has not submitted.
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(this);
        t_head.setOnClickListener(this);
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.GONE);

        // The list takes focus before its children, so the EditTexts in "填写" rows do not take it
        // when the list is laid out.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Any touch-down on the list closes the keyboard; returning false lets scrolling and row
        // clicks go on as usual.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent events) {
                switch (events.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        SystemHepler.hideKeyboard(PingJiaNewActivity.this);// 隐藏键盘
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 评价完毕之后点击提交的弹出框
     */
    public void showSubmitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PingJiaNewActivity.this);
        builder.setMessage("您确认要提交吗？");
        builder.setPositiveButton("提交",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.dismiss();

                        // The answers are read from appraiseTable.rows, which the adapter has been
                        // editing in place.
                        String submitData = PJRowHelper.buildSubmitData(appraiseTable, rowId);
                        if (NetTools.isNetworkAvailable(PingJiaNewActivity.this)) {
                            // The local rows are marked submitted and saved right after the send
                            // call, without waiting for any reply; the results screen then reloads
                            // from the server.
                            DataTool.sendRowServer(InfoType.updateById, PathType.pub, submitData);

                            for (Row row : appraiseTable.rows) {
                                row.setValue("isSubmit", "1");
                            }
                            appraiseTable.save();// 保存到本地

                            submitButton.setVisibility(View.GONE);
                            loadSubmittedResults();
                        } else {
                            // Offline: nothing is sent or saved, and the edited answers stay only
                            // in memory.
                            Toast.makeText(PingJiaNewActivity.this,
                                    "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * 加载查看结果页面
     */
    public void loadSubmittedResults() {
        if (NetTools.isNetworkAvailable(this)) {
            // Fetches the result rows for this appraisal with no per-user filter, so rows from
            // every submitter come back and are summed below.
            GetDataInfo getDataInfo = new GetDataInfo("APPRAISESET∈appraiseresult_"
                    + rowId, InfoType.SearchRows, PathType.pub, MyApplication.socketObj.getHost(),
                    MyApplication.socketObj.getPort(), MyApplication.socketObj, new ResultCallback() {
                @Override
                public void onResult(ArrayList<Row> serverRows) {
                    if (serverRows.size() == 0) {
                        t_head.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Totals are built by adding onto allScore and No below, so they start from
                    // whatever this helper leaves in them.
                    PJRowHelper.resetAllScores(appraiseTable);

                    // 处理各选项的结果
                    for (Row appraiseRow : appraiseTable.rows) {
                        for (Row serverRow : serverRows) {
                            // A result row belongs to a question when its topicId equals the
                            // question's rowid1.
                            if (serverRow.getValue("topicId").equals(
                                    appraiseRow.getValue("rowid1"))) {

                                // 处理当前用户的提交结果
                                if (serverRow.getValue("rowid1").contains(MyApplication.macAddress)) {// 如果是同一人
                                    if (!TextUtils.isEmpty(serverRow
                                            .getValue("score"))) {
                                        appraiseRow.setValue("score", serverRow.getValue("score"));
                                    }
                                    appraiseRow.setValue("isSubmit", "1");
                                }

                                // A result with no score still counts as submitted above but adds
                                // nothing to the totals.
                                if (TextUtils.isEmpty(serverRow.getValue("score"))) {
                                    continue;
                                }

                                // For choice questions allScore and score hold one count per
                                // option, joined by "⊥", and are added part by part. Example:
                                // allScore "2⊥0⊥1" plus score "0⊥1⊥0" gives "2⊥1⊥1", and No, the
                                // number of answers counted, goes up by 1. score needs at least as
                                // many parts as allScore.
                                if (appraiseRow.getValue("type").equals("多选")
                                        || appraiseRow.getValue("type").equals("单选")) {
                                    String[] yourScore = appraiseRow
                                            .getValue("allScore").split("⊥");
                                    String[] result = serverRow.getValue("score")
                                            .split("⊥");
                                    String allScore = "";
                                    for (int i = 0; i < yourScore.length; i++) {
                                        int score = Integer
                                                .parseInt(yourScore[i])
                                                + Integer
                                                .parseInt(result[i]);
                                        if (i == yourScore.length - 1) {
                                            allScore = allScore + score;
                                        } else {
                                            allScore = allScore + score + "⊥";
                                        }
                                    }

                                    appraiseRow.setValue("allScore", allScore);
                                    appraiseRow.setValue("No", Integer.parseInt(appraiseRow
                                            .getValue("No")) + 1 + "");
                                } else if (appraiseRow.getValue("type").equals("星星")) {
                                    // For "星星" rows allScore is one running sum of star counts.
                                    // Example: allScore "7" and score "4" give "11", and No goes
                                    // from 2 to 3.
                                    appraiseRow.setValue("allScore", Integer
                                            .parseInt(appraiseRow.getValue("allScore"))
                                            + Integer.parseInt(serverRow
                                            .getValue("score")) + "");
                                    appraiseRow.setValue("No",
                                            Integer.parseInt(appraiseRow.getValue("No")) + 1
                                                    + "");
                                }
                            }
                        }
                    }
                    // The merged totals are saved before the flag and the caller's result are
                    // updated.
                    appraiseTable.save();

                    submitted = true;
                    returnResult();

                    // 显示最新的结果
                    listView.setAdapter(new PJAllAdapter(
                            PingJiaNewActivity.this, appraiseTable.rows, rowId,
                            "匿名"));

                    t_head.setVisibility(View.VISIBLE);
                }
            });
            SocketUtil.requestData(getDataInfo);
        } else {
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(PingJiaNewActivity.this, "网络异常,请检查当前的网络连接",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从服务器加载评价内容
     */
    public void loadAppraiseItems() {
        if (NetTools.isNetworkAvailable(this)) {
            // Fetches the questions for this appraisal so the user can answer them.
            GetDataInfo getDataInfo = new GetDataInfo(
                    "APPRAISESET∈appraise_" + rowId, InfoType.SearchRows,
                    PathType.pub, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
                    MyApplication.socketObj, new ResultCallback() {
                @Override
                public void onResult(ArrayList<Row> serverRows) {
                    // No questions on the server: nothing to answer, so submit stays hidden.
                    if (serverRows.size() == 0) {
                        submitButton.setVisibility(View.GONE);
                        t_head.setVisibility(View.VISIBLE);
                        return;
                    }

                    // The helper gets both the server rows and the local table; the list then
                    // shows appraiseTable.rows, so what it leaves in that table is what appears.
                    PJRowHelper.resetScores(serverRows, appraiseTable);
                    submitButton.setVisibility(View.VISIBLE);
                    t_head.setVisibility(View.VISIBLE);
                    listView.setAdapter(new PJAdapter(PingJiaNewActivity.this,
                            appraiseTable.rows));
                }
            });
            SocketUtil.requestData(getDataInfo);
        } else {
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(PingJiaNewActivity.this, "网络异常,请检查当前的网络连接",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示评价内容
     */
    public void showAppraiseTable() {
        // Any local row with isSubmit "1" marks the appraisal as answered. The flag is never
        // cleared here, so an earlier true value stays.
        for (Row aRow : appraiseTable.rows) {
            if (aRow.getValue("isSubmit").equals("1")) { // 表示自己已提交
                submitted = true;
                break;
            }
        }
        t_head.setVisibility(View.VISIBLE);

        if (submitted) {
            listView.setAdapter(new PJAllAdapter(this, appraiseTable.rows, rowId,
                    "匿名"));
            returnResult();
        } else {
            listView.setAdapter(new PJAdapter(this, appraiseTable.rows));
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // An empty local table means nothing is cached, so the server decides which screen to
        // show.
        if (appraiseTable.rows.size() == 0) {
            if (NetTools.isNetworkAvailable(this)) {
                queryResultsLike();
            } else {
                t_head.setVisibility(View.VISIBLE);
                Toast.makeText(PingJiaNewActivity.this, "网络异常,请检查当前的网络连接",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            showAppraiseTable();
        }
    }

    /**
     * 获取用户是否评价
     */
    private void queryResultsLike() {
        // Searches result rows whose rowid1 matches this device's macAddress, the same key the
        // merge loop uses to find its own answer. Callers check the network first, since this
        // method does not.
        GetDataInfo getDataInfo = new GetDataInfo("APPRAISESET∈appraiseresult_"
                + rowId + Separator.section + "rowid1" + Separator.keyValue + MyApplication.macAddress,
                InfoType.SearchRowsLike, PathType.pub, MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(), MyApplication.socketObj, new ResultCallback() {
            @Override
            public void onResult(ArrayList<Row> serverRows) {
                // No result yet: show the questions. A result exists: report it, then load the
                // questions and the merged results.
                if (serverRows.size() == 0) {
                    submitted = false;
                    loadAppraiseItems();
                } else {
                    submitted = true;
                    returnResult();
                    fetchAppraiseItems();// 加载评价内容后再加载结果
                }
            }
        });
        SocketUtil.requestData(getDataInfo);
    }

    /**
     * 加载评价内容, 然后加载查看结果界面
     */
    public void fetchAppraiseItems() {
        // The questions must be in the table before the results are merged, because the merge loop
        // walks appraiseTable.rows and an empty table would show no results.
        if (NetTools.isNetworkAvailable(this)) {
            GetDataInfo getDataInfo = new GetDataInfo(
                    "APPRAISESET∈appraise_" + rowId, InfoType.SearchRows,
                    PathType.pub, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
                    MyApplication.socketObj, new ResultCallback() {
                @Override
                public void onResult(ArrayList<Row> serverRows) {
                    if (serverRows.size() == 0) {
                        t_head.setVisibility(View.VISIBLE);
                        return;
                    }

                    PJRowHelper.resetScores(serverRows, appraiseTable);

                    loadSubmittedResults();// 加载查看结果界面
                }
            });
            SocketUtil.requestData(getDataInfo);
        } else {
            t_head.setVisibility(View.VISIBLE);
            Toast.makeText(PingJiaNewActivity.this, "网络异常,请检查当前的网络连接",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
