/*
 * Shows one ERP approval item and submits a confirm or reject action for it. onCreate takes the
 * item's id from MyApplication.stringCacheMapMain, and onCreateView loads the erplist, info and
 * oapwdlist tables to get the topic, the detail row and the session token. initList turns the
 * detail row's ∫/≈ fields into list rows plus 确定/驳回 button rows, and records the button ids in
 * list. A button click passes through clickOperate and showDialog, which picks the matching id,
 * builds a request with ERPHelpers and hands it to commit. commit sends the request through
 * SocketClient, stores an outcome row in the erpaction table and reopens ERPInfoActivity.
 */
package com.example.netvmeet.newerp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bin.david.form.core.SmartTable;
import com.example.netvmeet.R;
import com.example.netvmeet.callback.AfterTextChangedListener;
import com.example.netvmeet.callback.ChildClickListener;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.newerp.ERPHelpers;
import com.example.netvmeet.newerp.ERPInfoActivity;
import com.example.netvmeet.newerp.ErpBtnBean;
import com.example.netvmeet.newerp.ErpTableBean;
import com.example.netvmeet.newoa.adapter.EmailContentAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class ERPContentConfigFragment extends Fragment {


    private EditText mContentCommentEdit;
    private TextView mContentSingleHint;
    private TextView mContentSingleHint1;
    private TextView mTvTopic;
    private SmartTable smartTable;
    private ListView mCarLv;
    private EmailContentAdapter adapter;
    /**
     * Rows shown by adapter. initList rebuilds this list in place, so after initList the failure
     * path in commit only needs notifyDataSetChanged.
     */
    private ArrayList<Row> rowList;
    private Tbl tbl;
    private TextView mContentCommentHint;
    private CheckBox mTongyi;
    private CheckBox mButongyi;
    private String isChek = "";
    /**
     * row is the info-table detail row for rowid1: initList reads it, comment edits are written
     * into its commentLocal, and showDialog reads textid and commentLocal from it. row1 first
     * holds the erplist row whose zhuti becomes the topic, and commit later replaces it with the
     * action row it stores.
     */
    private Row row,row1;
    private Tbl tblInfo;
    private LinearLayout yijian;
    private RadioButton mBtnCommit;
    /**
     * Each is set to "1" by initList when a 确定 or 驳回 button is found and reset to "" at the start
     * of each initList. Each decides whether the matching button row is appended.
     */
    private String QD,BH;
    private TextView mContentSingleTv;
    /**
     * Session id from the oapwdlist row keyed by MyApplication.macAddress, passed to
     * ERPHelpers.Commit.
     */
    private String token;
    /**
     * Buttons recorded by initList in the order they are found, with their action ids. showDialog
     * searches this list and commit clears it when a request is sent.
     */
    private List<ErpBtnBean> list = new ArrayList<>();
    private boolean isBtn = false;
    /**
     * Key of the current item in the erplist and info tables, read from stringCacheMapMain under
     * "rowid". It is also passed back to ERPInfoActivity after a commit.
     */
    private String rowid1;
    private String btnid2,butid1;
    private View view;
    private List<String> tableList = new ArrayList<>();
    public boolean flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowid1 = MyApplication.stringCacheMapMain.get("rowid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_erp_content_review_detail, null);
        initView(view);
        // rowid1 must have a row in erplist, and macAddress must have a row in oapwdlist, because
        // both lookups below are used without a check.
        tbl = MyApplication.erpSet.getTable("erplist") ;
        tbl.load();
        //这个是存详情的；
        tblInfo = MyApplication.erpSet.getTable("info");
        tblInfo.load();
        row1=tbl.rowMap.get(rowid1);
        mTvTopic.setText(row1.getValue("zhuti"));
        Log.e("roeiasdf",tblInfo.rows.toString()+"==="+rowid1);
        Tbl tblOA = MyApplication.erpSet.getTable("oapwdlist") ;//这个是拿token的；
        tblOA.load();
        token = tblOA.rowMap.get(MyApplication.macAddress).getValue("sessionid");
        // The list and adapter are built only when info already holds a detail row for this item;
        // otherwise the list view has no adapter until refresh runs.
        if (tblInfo.rowMap.containsKey(rowid1)) {
            row = tblInfo.rowMap.get(rowid1);
            initList(row);
            initAdapter();
        }
        return view;
    }

    /**
     * Re-reads the current id and rebuilds the list from the tblInfo loaded in onCreateView, so it
     * can only run after that, and info must hold a row for the id. It sets a new adapter each
     * time.
     */
    public void refresh() {//获得数据简单说就是这个函数的作用；
        rowid1 = MyApplication.stringCacheMapMain.get("rowid");
        row = tblInfo.rowMap.get(rowid1);
        initList(row);
        Log.e("sdsd",row.rowStr);
        initAdapter();
        adapter.notifyDataSetChanged();
    }


    //设置适配器，使listView中的条目显示；
    private void initAdapter() {
        adapter = new EmailContentAdapter(getActivity(), rowList);
        mCarLv.setAdapter(adapter);
        // A click on a type "6" row asks for confirmation of 驳回 (preCol "bohui") or 完成 (preCol
        // "finish"); clicks on other rows do nothing. These are the button rows initList appends
        // after its field loop.
        adapter.setOnChildClick(new ChildClickListener() {
            @Override
            public void onChildClick(int position) {
                Row row = rowList.get(position);

                switch (row.getValue("type")) {
                    case "6":
                        String preCol = row.getValue("preCol");
                        if(preCol.equals("bohui")){
                            clickOperate("BH","您确认要“驳回”并提交吗？");
                        }else if(preCol.equals("finish")){
                            clickOperate("finish","您确认要“完成”并提交吗？");
                        }
                        break;

                }

            }
        });
        // Edits to the comment row are copied into the detail row's commentLocal, which showDialog
        // later sends with the request. Edits to any other row are not kept.
        adapter.setEditAferTextRowChanged(new AfterTextChangedListener() {
            @Override
            public void onAferTextChanged(Row changedRow, String value) {
                String s = changedRow.getValue("preCol");
                if (s.equals("commentLocal")){
                    row.setValue(s, changedRow.getValue("value"));
                }
            }
        });

    }

    /**
     * Connectivity is checked here before the dialog opens, and showDialog checks it again when
     * the user confirms.
     */
    private void clickOperate(String type, String content) {
        if(NetTools.isNetworkAvailable(getActivity())) {
            long l = System.currentTimeMillis();
            showDialog(type,content);
        }else{
            Toast.makeText(getActivity(),getString(R.string.net_No_internet),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds rowList, list, QD and BH from the detail row's rowStr, whose fields are separated
     * by ∫, each written as key≈value. Every field that is not filtered adds one type "0" row;
     * keys containing actions or textid give a row that carries only that type. A textid key first
     * adds the comment row (10), and a key containing table or erptab fills smartTable from
     * MyApplication.titleMap. With a null row, the lists are only emptied.
     */
    private void initList(Row row) {
        //判断是否为空;
        if (rowList == null) {
            rowList = new ArrayList<>();
        } else {
            rowList.clear();
        }
        list.clear();
        QD = "";
        BH = "";

        if (row != null) {
            String s = row.rowStr;
            // Example: "zhuti≈Trip∫act≈确定-1@驳回-2∫actionsId≈A1@A2" gives three fields. The act
            // field records (A1, 确定) and (A2, 驳回). The actionsId field yields only a bare type "0"
            // row, because its value has no "-".
            String[] split = s.split("∫");
            for (String i : split) {
                String[] split1 = i.split("≈");
                if (split1[0].equals("rowid1") || split1[0].equals("messages")) {//这个是来单纯的过滤；
                    continue;
                }
                Row row1 = new Row();
                if (!split1[0].contains("actions") && !split1[0].contains("actionsId") && !split1[0].contains("textid")) {
                    row1.setValue("preCol", split1[0]);
                    row1.setValue("cn", split1[0]);
                    // A key with nothing after ≈, or with no ≈ at all, gets an empty value.
                    if (split1.length > 1) {
                        row1.setValue("value", split1[1]);
                    } else {
                        row1.setValue("value", "");
                    }

                }
                if (split1[0].contains("textid")){
                    Row content = Row2ListUtil.buildRow(10, "commentLocal", "\t"+"意"+"\t\t"+"见"+"\t", row.getValue("commentLocal"));
                    rowList.add(content);
                }
                if (split1[0].contains("table")||split1[0].contains("erptab")) {
                    Log.e("sdfgggggg",MyApplication.titleMap.toString());
                    ErpTableBean table = new ErpTableBean();
                    for (String key : MyApplication.titleMap.keySet()) {
                        Log.e("trStr", MyApplication.titleMap.get(key));

                    }
                    // the line table's rows (cell lists) are drawn by the table view
                    smartTable.setData(new ArrayList<>(MyApplication.titleMap.values()));

                }



                //按"@"拆分按钮文字和actionsId，记录"确定"和"驳回"按钮；
                if (split1.length > 1 && split1[1].contains("-")) {
                    if (row.getValue("actionsId") != null) {
                        String[] split2 = split1[1].split("@");
                        String[] split3 = row.getValue("actionsId").split("@");
                        // With several labels and several ids, each label containing 确定 or 驳回 is
                        // recorded with the id at the same index, and other labels are skipped.
                        if (split2.length > 1 && split3.length > 1) {
                            for (int z = 0; z < split2.length; z++) {
                                ErpBtnBean erpBtnBean = new ErpBtnBean();
                                Log.e("split1", split2[z]);
                                if (split2[z].contains("确定")) {
                                    QD = "1";
                                    Log.e("actionsIdddd", row.getValue("actionsId"));
                                    butid1 = split2[z];
                                    btnid2 = split3[z];
                                    erpBtnBean.setBtnId(btnid2);
                                    erpBtnBean.setBtnStr("确定");
                                    list.add(erpBtnBean);

                                } else if (split2[z].contains("驳回")) {
                                    BH = "1";
                                    butid1 = split2[z];
                                    btnid2 = split3[z];
                                    erpBtnBean.setBtnId(btnid2);
                                    erpBtnBean.setBtnStr("驳回");
                                    list.add(erpBtnBean);
                                }
                            }

                        } else if (split2.length > 1) {
                            Log.e("actionsIdddssd", row.getValue("actionsId"));
                            ErpBtnBean erpBtnBean = new ErpBtnBean();
                            if (split2[1].contains("确定")) {
                                QD = "1";
                                erpBtnBean.setBtnStr("确定");
                            }
                            if (split2[1].contains("驳回")) {
                                BH = "1";
                                erpBtnBean.setBtnStr("驳回");
                            }
                            butid1 = split2[0];
                            btnid2 = split3[0];
                            erpBtnBean.setBtnId(btnid2);
                            list.add(erpBtnBean);
                        }
                    }
                }
                //在这里设置每一项的类型；
                row1.setValue("type", "0");

                rowList.add(row1);
                Log.e("listsdf",rowList.toString());
            }
            //有"确定"或"驳回"时，添加对应的按钮行；
            if ("1".equals(QD)) {
                Row row1 = Row2ListUtil.buildRow(6, "finish", "确定","");
                rowList.add(row1);
            }
           if ("1".equals(BH)) {
                Row row2 = Row2ListUtil.buildRow(6, "bohui", "驳回","");
                rowList.add(row2);
           }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the button flags, so a new instance starts without button rows.
        QD = "";
        BH = "";
    }

    /**
     * On 确认, looks up the action id for flowAction in list and sends it together with the detail
     * row's textid and commentLocal. Both flowAction branches build the same request; only the
     * chosen id differs. If no recorded button matches, it returns without a message; this is also
     * what happens after commit has cleared list and before initList rebuilds it.
     */
    public void showDialog(final String flowAction, final String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(content);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户单击的是"确认"按钮
                dialog.dismiss();
                boolean a = NetTools.isNetworkAvailable(getActivity());
                if (a) {
                    String btnId = null;
                    // With list [(A1, 确定), (A2, 驳回)], "finish" picks A1 and "BH" picks A2; a 驳回
                    // recorded third would not be found.
                    if (list.size() > 0) {
                        // The id of the first of the first two recorded buttons with the chosen
                        // action's label: 驳回 for BH, else 确定.
                        for (int i = 0; i < 2 && i < list.size(); i++) {
                            ErpBtnBean erpBtnBean = list.get(i);
                            if (erpBtnBean.getBtnStr().equals(flowAction.equals("BH") ? "驳回" : "确定")) {
                                btnId = erpBtnBean.getBtnId();
                                break;
                            }
                        }
                    }
                    if (btnId == null) {
                        return;
                    }
                    Log.e("btnId", btnId);
                    if(flowAction.equals("BH")){
                        String reqStr = ERPHelpers.getReqStr(btnId, row.getValue("textid"), row.getValue("commentLocal"));
                        if (reqStr!=null)   {
                            // The session values in stringCacheMapMain must still be present here. A
                            // successful commit clears them.
                            String commit = ERPHelpers.Commit(token, MyApplication.stringCacheMapMain.get("sap_ext_sid"), MyApplication.stringCacheMapMain.get("windowIdX"), MyApplication.stringCacheMapMain.get("sap_wd_secure"), reqStr);
                            commit(commit);
                        }
                    }else {
                        String reqStr = ERPHelpers.getReqStr(btnId, row.getValue("textid"), row.getValue("commentLocal"));
                        if (reqStr!=null)   {
                            String commit = ERPHelpers.Commit(token, MyApplication.stringCacheMapMain.get("sap_ext_sid"), MyApplication.stringCacheMapMain.get("windowIdX"), MyApplication.stringCacheMapMain.get("sap_wd_secure"), reqStr);
                            commit(commit);
                        }


                    }
                }else{
                    Toast.makeText(getActivity(),"网络异常,请检查当前的网络连接",Toast.LENGTH_SHORT).show();
                }


            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户单击的是"取消"按钮
                dialog.dismiss();
            }
        });
        builder.show();//显示dialog
    }

    /**
     * Clears list first, so showDialog finds no button until initList runs again, and then sends
     * the request built by ERPHelpers.Commit through SocketClient.
     */
    private void commit(String commit) {
        list.clear();
        SocketClient.getInstance().fetchBytes(commit, new BytesResponseCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] s) {

                try {
                    // The reply is decoded as GB18030, and the erpaction table is loaded only when
                    // it has no rows in memory yet.
                    String content = new String(s, "GB18030");
                    Tbl tblAction = MyApplication.erpSet.getTable("erpaction");
                    if (tblAction.rows.size()==0){
                        tblAction.load();
                    }
                    // A reply containing "500" is treated as success. A "办理成功" row is stored with
                    // empty state and time, and the whole stringCacheMapMain is cleared.
                    if (content.contains("500")) {
                        String s1 = new String("adocid≈" + MyApplication.stringCacheMapMain.get("sap_wd_secure") + "∫action≈HoldComplete∫message≈办理成功");
                        row1 = new Row(s1);
                        if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                            row1.setValue("state", "");
                            row1.setValue("lastDealTime", "");
                            tblAction.addRow(row1);
                            tblAction.save();//更新本地的数据；
                        }
                        MyApplication.stringCacheMapMain.clear();
                    } else {
                        String s1 = new String("adocid≈" + MyApplication.stringCacheMapMain.get("sap_wd_secure") + "∫item≈" + MyApplication.stringCacheMapMain.get("sap_wd_secure") + "∫action≈HoldComplete∫message≈办理错误");
                        row1 = new Row(s1);
                        row1.setValue("state", "req");
                        row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                        tblAction.addRow(row1);
                        tblAction.save();
                    }
                    // For either outcome, ERPInfoActivity is brought forward with CLEAR_TOP and
                    // receives the item id and the stored action row, and then the hosting
                    // activity is finished.
                    Intent intent = new Intent(getActivity(), ERPInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("dealFinish", true);
                    intent.putExtra("rowid1", rowid1);
                    intent.putExtra("rowOAAction", row1.rowStr);
                    startActivity(intent);
                    getActivity().finish();//销毁这个界面；
                } catch (Exception e) {
                    Log.e("commit", "reply handling failed", e);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "办理错误", Toast.LENGTH_SHORT).show();
                        initList(row);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Binds the views and starts the commit button, opinion area and both check boxes hidden. The
     * check box listeners keep 同意 and 不同意 mutually exclusive by disabling one while the other is
     * checked, and they track the choice in isChek.
     */
    private void initView(View view) {
        mContentCommentHint = (TextView) view.findViewById(R.id.content_comment_hint);
        mContentCommentEdit = (EditText) view.findViewById(R.id.content_comment_edit);
        mContentSingleHint1 = (TextView) view.findViewById(R.id.content_single_hint1);
        yijian = (LinearLayout) view.findViewById(R.id.yijian);
        mTvTopic = (TextView) view.findViewById(R.id.tv_topic);
        smartTable = (SmartTable) view.findViewById(R.id.table);
        mCarLv = (ListView) view.findViewById(R.id.car_lv);
        mBtnCommit = (RadioButton) view.findViewById(R.id.btn_commit);
        mBtnCommit.setVisibility(View.GONE);
        yijian.setVisibility(View.GONE);
        mTongyi = (CheckBox) view.findViewById(R.id.tongyi);
        mButongyi = (CheckBox) view.findViewById(R.id.butongyi);
        mTongyi.setVisibility(View.GONE);
        mButongyi.setVisibility(View.GONE);
        mTongyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mButongyi.setClickable(false);
                    mButongyi.setEnabled(false);
                    mTongyi.setClickable(true);
                    mTongyi.setEnabled(true);
                    isChek = "同意";
                } else {
                    mButongyi.setClickable(true);
                    mButongyi.setEnabled(true);
                    mTongyi.setClickable(true);
                    mTongyi.setEnabled(true);
                    isChek = "";
                }
                Log.e("ischeck", isChek + "==");
            }
        });

        mButongyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isChek = "不同意";
                    mTongyi.setClickable(false);
                    mTongyi.setEnabled(false);
                    mButongyi.setClickable(true);
                    mButongyi.setEnabled(true);
                } else {
                    isChek = "";
                    mTongyi.setClickable(true);
                    mTongyi.setEnabled(true);
                    mButongyi.setClickable(true);
                    mButongyi.setEnabled(true);
                }
            }
        });

    }


}
