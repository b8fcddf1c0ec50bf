/*
 * Lets the user pick the departments or people for the step chosen on the previous screen, then
 * submits that choice to the server. When the incoming ActionBean has groups, the list shows the
 * groups and the OK button runs commitData1; otherwise it shows the users and runs commitData.
 * Both methods write the selection into MyApplication.paramsMap and send the request from
 * Hepers.Commit with the session token read in initData. They log in again and resubmit when the
 * reply asks for a login; otherwise they record the outcome as a row in the oaaction table. They
 * then open ZBInfoActivity with that row and close this screen.
 */
package com.example.netvmeet.newoa.zaiban;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.adapter.EmailActions1Adapter;
import com.example.netvmeet.newoa.bean.ActionBean;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.newOaBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ZBAction2Activity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView emptyTv;
    private Intent intent,intent2;
    /**
     * The oaaction row recorded for the latest reply; its rowStr is handed to ZBInfoActivity.
     */
    private Row row1;
    private Tbl tbl;
    /**
     * The session id sent with each commit; it is replaced from oapwdlist after a re-login that
     * returns a new session.
     */
    private String token;
    private String strs;
    private String unid;
    private ActionBean actionBean;
    private CommitBean commitBean;
    private EmailActions1Adapter adapter;
    /**
     * One unchecked row per group, or per user when there are no groups.
     */
    private List<newOaBean> list = new ArrayList<newOaBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eamil_list);
        // initActionBar runs first because it looks up t_back_text, which initView and initData
        // both set.
        initActionBar();
        initView();
        // initData runs after initView, so its department prompt replaces the person prompt when
        // groups are present.
        initData();

        // initAdapter needs the actionBean that initData has just read.
        initAdapter();
    }

    private void initActionBar() {
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        t_back= (ImageView) findViewById(R.id.t_back);
        t_back_text= (TextView) findViewById(R.id.t_back_text);
        btn_ok= (Button) findViewById(R.id.btn_ok);
        ImageView t_head= (ImageView) findViewById(R.id.t_head);
        // The OK button triggers submission; the head image is hidden and gets no listener.
        btn_ok.setVisibility(View.VISIBLE);
        t_head.setVisibility(View.GONE);
        t_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Groups take priority: if any group exists, users are ignored and the adapter is labelled 部门;
     * otherwise every user becomes a row and the label is 人员. Every row starts unchecked.
     */
    private void initAdapter() {
        if(actionBean.getGroup().size()>0){
            for (int i = 0; i < actionBean.getGroup().size(); i++) {
                newOaBean newOaBean = new newOaBean();
                newOaBean.setName(actionBean.getGroup().get(i));
                newOaBean.setCheck(false);
                list.add(newOaBean);
            }
        }else{
            for (int i = 0; i < actionBean.getUser().size(); i++) {
                newOaBean newOaBean = new newOaBean();
                newOaBean.setName(actionBean.getUser().get(i));
                newOaBean.setCheck(false);
                list.add(newOaBean);
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        if(actionBean.getGroup().size()>0) {
            adapter = new EmailActions1Adapter(this, list,"部门");
        }else{
            adapter = new EmailActions1Adapter(this, list,"人员");
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private void initData() {
        intent= getIntent();
        intent2=new Intent("com.example.netvmeet.msgList.MsgMain");
        actionBean= (ActionBean) intent.getSerializableExtra("actionBean");
        commitBean= (CommitBean) intent.getSerializableExtra("commitBean");
        unid=intent.getStringExtra("unid");
            // The oalist table is loaded into the field tbl; the submission paths below write to
            // the oaaction table instead.
            tbl = MyApplication.oaZbSet.getTable("oalist");
            tbl.load();
            Tbl tbl3 = MyApplication.oaSet2.getTable("oapwdlist");
            tbl3.load();
            // The token comes from the oapwdlist row keyed by MyApplication.macAddress.
            Row rowLogin = tbl3.rowMap.get(MyApplication.macAddress);
            token = rowLogin.getValue("sessionid");

        if (actionBean.getGroup().size() > 0) {
            t_back_text.setText("请选择办理部门！");
        }
    }

    private void initView() {
        t_back_text.setText("请选择办理人员！");
        recyclerView = (RecyclerView) findViewById(R.id.groupMember_email_list);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                finish();
                break;
            case R.id.btn_ok:
                // This uses the same group-or-user test as initAdapter, so the submission always
                // matches what the list shows.
                if (actionBean.getGroup().size()>0) {
                    commitData1();
                }else{
                    commitData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submits a department choice. Checked entries are split on |: their second parts are joined
     * with | into fldUserSelected, and the first full entry becomes fldGroupSelected, which is
     * what the request sends. For checked "d1|A" and "d2|B", this gives fldUserSelected "A|B" and
     * fldGroupSelected "d1|A".
     */
    private void commitData1() {
        Toast.makeText(ZBAction2Activity.this,getString(R.string.oa_wait_hint),Toast.LENGTH_SHORT).show();
        if(MyApplication.paramsMap!=null){
            // Earlier selections are removed first, so with nothing checked neither key remains in
            // the map.
            MyApplication.paramsMap.remove("fldUserSelected");
            MyApplication.paramsMap.remove("fldGroupSelected");
            String spStr="";
            String spStrGroup="";
            if(adapter.getListName().size()>0){
                if(adapter.getListName().size()==1){
                    String []temp=adapter.getListName().get(0).split("\\|");
                    spStr=temp[1];
                    spStrGroup=adapter.getListName().get(0);
                }else {
                    for(int j=0;j<adapter.getListName().size();j++){
                        if(j==0){
                            String []temp=adapter.getListName().get(j).split("\\|");
                            spStr=temp[1];
                            spStrGroup=adapter.getListName().get(j);
                        }else{
                            String []temp=adapter.getListName().get(j).split("\\|");
                            spStr=spStr+"|"+temp[1];

                        }
                    }
                }
                MyApplication.paramsMap.put("fldUserSelected",spStr);
                MyApplication.paramsMap.put("fldGroupSelected",spStrGroup);
            }
            try{
            // With nothing checked, fldGroupSelected is absent, so toString throws here; the catch
            // below then shows the 办理错误 toast and nothing is sent.
            String commitReq=Hepers.Commit(unid,token,MyApplication.paramsMap.get("fldGroupSelected").toString());
                Log.e("fldGroupSelected",MyApplication.paramsMap.get("fldGroupSelected").toString());
                Log.e("GB18030asdf",commitReq);
                SocketClient.getInstance().fetchBytes(commitReq, new BytesResponseCallback<byte[]>() {

                    @Override
                    public void onSuccess(byte[] result) {
                        String results = null;
                        try {
                            results = new String(result, "GB18030");
                            Log.e("GB18030",results);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        // A reply containing 欢迎登录 triggers reLogin. When it returns a non-null
                        // session different from the token just used, the token is reread from
                        // oapwdlist and the whole submission runs again; otherwise nothing further
                        // happens and the screen stays open.
                        if (results.contains("欢迎登录")) {
                            String session=EmailHelpers.reLogin();
                            if(session!=null && !session.equals(token)){
                                Tbl tbl3 = MyApplication.oaSet2.getTable("oapwdlist");
                                tbl3.load();
                                token = tbl3.rowMap.get(MyApplication.macAddress).getValue("sessionid");
                                commitData1();
                            }
                        }else {
                            // The oaaction table is loaded from storage only while it holds no
                            // rows in memory.
                            Tbl tb3 = MyApplication.oaZbSet.getTable("oaaction");
                            if (tb3.rows.size() == 0) {
                                tb3.load();
                            }

                            // A reply without 200 is recorded as an error row with state req and
                            // the current time; the shared maps are not cleared on this path.
                            if (!results.contains("200")) {
                                // Row text is a sequence of key≈value pairs separated by ∫; here
                                // adocid and item are both set to unid.
                                String temp = new String("adocid≈" + unid + "∫"
                                        + "item≈" + unid + "∫"
                                        + "action≈HoldComplete∫"
                                        + "message≈办理错误"
                                );
                                row1 = new Row(temp);
                                row1.setValue("state", "req");
                                row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                tb3.addRow(row1);
                                tb3.save();
                            }else {
                                // Even when the reply contains 200, text containing 表单 or 右侧灰色背景删除
                                // is recorded as the same error row.
                                if(results.contains("表单") || results.contains("右侧灰色背景删除") ) {
                                    String temp = new String("adocid≈" + unid + "∫"
                                            + "item≈" + unid + "∫"
                                            + "action≈HoldComplete∫"
                                            + "message≈办理错误"
                                    );
                                    row1 = new Row(temp);
                                    row1.setValue("state", "req");
                                    row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                    tb3.addRow(row1);
                                    tb3.save();
                                }else {
                                    String temp = new String("adocid≈" + unid + "∫"
                                            + "item≈" + unid + "∫"
                                            + "action≈HoldComplete∫"
                                            + "message≈" + "文件送至" + MyApplication.paramsMap.get("fldGroupSelected").toString() + "办理"
                                    );
                                    row1 = new Row(temp);
                                    // The success row's message is 文件送至 plus fldGroupSelected plus
                                    // 办理; it is added with an empty state and time only when it
                                    // has no ErrInfo value.
                                    if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                        row1.setValue("state", "");
                                        row1.setValue("lastDealTime", "");
                                        tb3.addRow(row1);
                                        tb3.save();
                                    }

                                }
                                // After any reply containing 200, the app-wide parameter and cache
                                // maps are emptied, ending this submission's shared state.
                                MyApplication.paramsMap.clear();
                                MyApplication.extraMap.clear();
                                MyApplication.stringCacheMapExtra.clear();
                            }
                            // row1 is assigned on each branch that reaches this point, so its
                            // rowStr can be passed on; FLAG_ACTIVITY_CLEAR_TOP removes any screens
                            // above an existing ZBInfoActivity in the task.
                            Intent infoIntent = new Intent(ZBAction2Activity.this, ZBInfoActivity.class);
                            infoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            infoIntent.putExtra("dealFinish", true);
                            infoIntent.putExtra("rowid1", unid);
                            infoIntent.putExtra("rowOAAction", row1.rowStr);
                            startActivity(infoIntent);
                            finish();

                        }
                    }
                });

            } catch (Exception e1) {
                e1.printStackTrace();
                // Any exception while building or sending the request shows 办理错误 and leaves the
                // screen open.
                Toast.makeText(ZBAction2Activity.this,"办理错误",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Submits a person choice: the second |-parts of the checked entries are joined, so "u1|Li"
     * and "u2|Wang" become "Li|Wang", which is stored as fldUserSelected and sent in the request.
     * Reply handling matches commitData1, except that the success message names fldUserSelected
     * and shows an empty string when it is missing.
     */
    private void commitData() {
        Toast.makeText(ZBAction2Activity.this,getString(R.string.oa_wait_hint),Toast.LENGTH_SHORT).show();
        if(MyApplication.paramsMap!=null){
            // Only fldUserSelected is removed, so a fldGroupSelected value from an earlier screen
            // stays in the map.
            MyApplication.paramsMap.remove("fldUserSelected");
            String spStr="";
            if(adapter.getListName().size()>0){
                if(adapter.getListName().size()==1){
                    String []temp=adapter.getListName().get(0).split("\\|");
                    spStr=temp[1];
                }else {
                    for(int j=0;j<adapter.getListName().size();j++){
                        if(j==0){
                            String []temp=adapter.getListName().get(j).split("\\|");
                            spStr=temp[1];
                        }else{
                            String []temp=adapter.getListName().get(j).split("\\|");
                            spStr=spStr+"|"+temp[1];

                        }
                    }
                }
                MyApplication.paramsMap.put("fldUserSelected",spStr);
            }
            try{
                String commitReq=Hepers.Commit(unid,token,MyApplication.paramsMap.get("fldUserSelected"));
                Log.e("fldUserSelected",String.valueOf(MyApplication.paramsMap.get("fldUserSelected")));
                Log.e("GB18030asdf",commitReq);
                SocketClient.getInstance().fetchBytes(commitReq, new BytesResponseCallback<byte[]>() {

                    @Override
                    public void onSuccess(byte[] result) {
                        String results = null;
                        try {
                            results = new String(result, "GB18030");
                            Log.e("GB18030",results);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        // Same re-login rule as commitData1: the submission repeats only when
                        // reLogin returns a new, non-null session.
                        if (results.contains("欢迎登录")) {
                            String session=EmailHelpers.reLogin();
                            if(session!=null && !session.equals(token)){
                                Tbl tbl3 = MyApplication.oaSet2.getTable("oapwdlist");
                                tbl3.load();
                                token = tbl3.rowMap.get(MyApplication.macAddress).getValue("sessionid");
                                commitData();
                            }
                        }else {
                            Tbl tb3 = MyApplication.oaZbSet.getTable("oaaction");
                            if (tb3.rows.size() == 0) {
                                tb3.load();
                            }

                            // A reply without 200 becomes an error row with state req and the
                            // current time, and the shared maps are kept.
                            if (!results.contains("200")) {
                                String temp = new String("adocid≈" + unid + "∫"
                                        + "item≈" + unid + "∫"
                                        + "action≈HoldComplete∫"
                                        + "message≈办理错误"
                                );
                                row1 = new Row(temp);
                                row1.setValue("state", "req");
                                row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                tb3.addRow(row1);
                                tb3.save();
                            }else {
                                // A reply containing 200 still counts as an error when it contains
                                // 表单 or 右侧灰色背景删除.
                                if(results.contains("表单") || results.contains("右侧灰色背景删除") ) {
                                    String temp = new String("adocid≈" + unid + "∫"
                                            + "item≈" + unid + "∫"
                                            + "action≈HoldComplete∫"
                                            + "message≈办理错误"
                                    );
                                    row1 = new Row(temp);
                                    row1.setValue("state", "req");
                                    row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                    tb3.addRow(row1);
                                    tb3.save();
                                }else {
                                    String temp = new String("adocid≈" + unid + "∫"
                                            + "item≈" + unid + "∫"
                                            + "action≈HoldComplete∫"
                                            + "message≈" + "文件送至" + (MyApplication.paramsMap.get("fldUserSelected") == null ? "" : MyApplication.paramsMap.get("fldUserSelected").toString()) + "办理"
                                    );
                                    row1 = new Row(temp);
                                    if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                        row1.setValue("state", "");
                                        row1.setValue("lastDealTime", "");
                                        tb3.addRow(row1);
                                        tb3.save();
                                    }

                                }
                                // Only replies containing 200 clear the parameter and cache maps.
                                MyApplication.paramsMap.clear();
                                MyApplication.extraMap.clear();
                                MyApplication.stringCacheMapExtra.clear();
                            }
                            // row1 was set on every branch above, and its rowStr goes to
                            // ZBInfoActivity together with unid and the dealFinish flag.
                            Intent infoIntent = new Intent(ZBAction2Activity.this, ZBInfoActivity.class);
                            infoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            infoIntent.putExtra("dealFinish", true);
                            infoIntent.putExtra("rowid1", unid);
                            infoIntent.putExtra("rowOAAction", row1.rowStr);
                            startActivity(infoIntent);
                            finish();

                        }

                    }
                });

            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(ZBAction2Activity.this,"办理错误",Toast.LENGTH_SHORT).show();
            }

        }
    }

    // 将此操作标记为待请求状态
    private void saveOAAction(Row row) {
        row.setValue("state", "req");
        row.setValue("lastDealTime", System.currentTimeMillis() + "");

    }
}
