/*
 * Lets the user pick the node a work item is returned to, sends the return, and hands the outcome
 * to ZBInfoActivity. onCreate reads the intent extras and the session token, then builds one
 * BackBean per candidate from comma-separated lists cached in MyApplication.stringCacheMapSub and
 * shows them in a RecyclerView. Tapping a row writes the return choice into
 * MyApplication.paramsMap and calls commitData. commitData sends the request through SocketClient
 * and logs in again and retries when the reply is the login page; otherwise it records an outcome
 * row in the oaaction table and navigates back.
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
import com.example.netvmeet.newoa.adapter.EmailBackAdapter;
import com.example.netvmeet.newoa.bean.ActionBean;
import com.example.netvmeet.newoa.bean.BackBean;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.onclick.OnItemClick1;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ZBActionbackActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView emptyTv;
    private Intent intent;
    private ActionBean actionBean;
    private CommitBean commitBean;
    private Intent intent2;
    /**
     * Candidates shown in the list, filled once by initAdapter.
     */
    private List<BackBean> list = new ArrayList<>();
    private String actions;
    private String strs;
    private Tbl tbl;
    private String unid;
    /**
     * Last outcome row built by commitData; its rowStr is passed to ZBInfoActivity.
     */
    private Row row1;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initActionBar assigns t_back_text and btn_ok, which initView uses,
        // and initData must set actions and token before initAdapter branches on actions.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eamil_list);
        initActionBar();
        initView();
        initData();
        initAdapter();
    }

    /**
     * Replaces the action bar with a custom title layout; btn_ok is made visible here but initView
     * hides it again, so only the back arrow can be tapped.
     */
    private void initActionBar() {
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        t_back = (ImageView) findViewById(R.id.t_back);
        t_back_text = (TextView) findViewById(R.id.t_back_text);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        ImageView tHead = (ImageView) findViewById(R.id.t_head);
        btn_ok.setVisibility(View.VISIBLE);
        tHead.setVisibility(View.GONE);
        t_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    private void initAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            //对原先的添加上截取分割
        if (actions.contains("驳回")){
            String preUser = MyApplication.stringCacheMapSub.get("fldPrevUser");
            String preGroup = MyApplication.stringCacheMapSub.get("fldPrevGroup");
            String preNode = MyApplication.stringCacheMapSub.get("fldPrevNode");
            String preLog = MyApplication.stringCacheMapSub.get("fldPrevLogID");
            // The four values are parallel comma-separated lists, and entry i of each makes
            // candidate i. For example, fldPrevUser "a,b" with fldPrevGroup "g1,g2" gives two
            // beans, (a, g1) and (b, g2), so the group, node and log lists need at least as many
            // entries as the user list.
            if (preUser.contains(",")){
                String[] users = preUser.split(",");
                String []groups = preGroup.split(",");
                String []node = preNode.split(",");
                String []logs = preLog.split(",");
                for (int i = 0; i < users.length; i++) {
                    BackBean backBean = new BackBean();
                    backBean.setUser(users[i]);
                    backBean.setGroup(groups[i]);
                    backBean.setNode(node[i]);
                    backBean.setId(logs[i]);
                    list.add(backBean);
                }
            }else {
                BackBean backBean = new BackBean();
                backBean.setUser(preUser);
                backBean.setGroup(preGroup);
                backBean.setNode(preNode);
                backBean.setId(preLog);
                list.add(backBean);
            }

        }else {
            String users = MyApplication.stringCacheMapSub.get("fldUsersList");
            String groups = MyApplication.stringCacheMapSub.get("fldGroupList");
            String node = MyApplication.stringCacheMapSub.get("fldNodeList");
            String logs = MyApplication.stringCacheMapSub.get("fldLogIDList");
            // Here the lists are always split; a value with no comma, such as "a", splits into one
            // element, so a single candidate also works.
            String[] user = users.split(",");
            String[] group = groups.split(",");
            String[] node1 = node.split(",");
            String[] logs1 = logs.split(",");
            for (int i = 0; i < user.length; i++) {
                BackBean backBean = new BackBean();
                backBean.setUser(user[i]);
                backBean.setGroup(group[i]);
                backBean.setNode(node1[i]);
                backBean.setId(logs1[i]);
                list.add(backBean);
            }
        }
        EmailBackAdapter emailAdapter = new EmailBackAdapter(this, list,"人员");
        recyclerView.setAdapter(emailAdapter);
        emailAdapter.notifyDataSetChanged();
        // On a tap, the chosen log id, user, group and node go into paramsMap together with the
        // return action name and status. commitData later reads fldUserSelected from paramsMap to
        // word the success message.
        emailAdapter.setOnItemClick(new OnItemClick1() {
            @Override
            public void onItemRowClick(BackBean rows) {
                MyApplication.paramsMap.remove("fldBackSelected");
                MyApplication.paramsMap.remove("fldActStatus");
                MyApplication.paramsMap.remove("ActionName");
                MyApplication.paramsMap.put("fldBackSelected", rows.getId());
                MyApplication.paramsMap.put("fldActStatus", "<退回>");
                MyApplication.paramsMap.put("ActionName", "退回");
                MyApplication.paramsMap.remove("fldUserSelected");
                MyApplication.paramsMap.remove("fldGroupSelected");
                MyApplication.paramsMap.remove("fldNodeShow");
                MyApplication.paramsMap.put("fldUserSelected",rows.getUser());
                MyApplication.paramsMap.put("fldNodeShow",rows.getNode());
                MyApplication.paramsMap.put("fldGroupSelected",rows.getGroup());
                Log.e("adf",rows.getNode());
                commitData(rows.getUser());
            }
        });
    }

    /**
     * Loads the oalist table and the oapwdlist session table into memory. token is the sessionid
     * column of the oapwdlist row keyed by this device's MAC address. The method is called again
     * after a re-login so that the new session is picked up.
     */
    private void initData() {
        intent = getIntent();
        actionBean = (ActionBean) intent.getSerializableExtra("actionBean");
        commitBean= (CommitBean) intent.getSerializableExtra("commitBean");
        unid = intent.getStringExtra("unid");
        actions = intent.getStringExtra("actions");
        tbl = MyApplication.oaZbSet.getTable("oalist");
        tbl.load(); // 同步数据到内存
        Tbl sessionIdsTbl = MyApplication.oaSet2.getTable("oapwdlist");
        sessionIdsTbl.load(); // 同步数据到内存
        token = sessionIdsTbl.rowMap.get(MyApplication.macAddress).getValue("sessionid");
    }

    private void initView() {
        t_back_text.setText("请选择退回节点");
        recyclerView = (RecyclerView) findViewById(R.id.groupMember_email_list);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        btn_ok.setVisibility(View.GONE);
    }

    /**
     * Only the back arrow is handled, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                finish();
                break;
        }

    }

    /**
     * Shows a wait toast, builds the request string with Hepers.Commit and fetches it
     * asynchronously. Exceptions thrown while building or sending are printed and the screen stays
     * open.
     */
    private void commitData(final String users) {
        Toast.makeText(this,getString(R.string.oa_wait_hint),Toast.LENGTH_SHORT).show();
        try {
            String tuihui = Hepers.Commit(unid, token, strs);
            Log.e("tuihui1",tuihui);
            SocketClient.getInstance().fetchBytes(tuihui, new BytesResponseCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] result) {
                    String s = null;
                    try {
                        // The reply bytes are decoded as GB18030 before any of the text checks
                        // below.
                        s = new String(result, "GB18030");
                        Log.e("tuihui",s);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // A reply containing the login page text means the session was not accepted.
                    // After a re-login that gives a new session the session token is read again and
                    // the commit is sent again.
                    if (s.contains("欢迎登录")) {
                        String session = EmailHelpers.reLogin();
                        // If reLogin returns null or the same token, nothing more happens and the
                        // screen stays open, which also ends the retry chain.
                        if (session != null && !session.equals(token)) {
                            initData();
                            commitData(users);
                        }
                    } else {

                        Tbl tbl1 = MyApplication.oaZbSet.getTable("oaaction");
                        // The oaaction table is loaded only when it has no rows in memory, so rows
                        // already held there are not reloaded.
                        if (tbl1.rows.size() == 0) {
                            tbl1.load();
                        }
                        // A reply without "200" counts as a failure: an error row with state req
                        // and the current time in milliseconds is saved, and paramsMap keeps the
                        // selection.
                        if(!s.contains("200")){
                            String msg = "adocid≈" + unid + "∫item≈" + unid + "∫action≈HoldComplete∫message≈办理错误";
                            row1 = new Row(msg);
                            row1.setValue("state", "req");
                            row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                            tbl1.addRow(row1);
                            tbl1.save(); // 同步内存数据到数据库
                        }else{
                            // Even with "200", a reply containing either of these texts is saved
                            // as the same error row.
                            if(s.contains("表单") || s.contains("右侧灰色背景删除")) {
                                String msg = "adocid≈" + unid + "∫item≈" + unid + "∫action≈HoldComplete∫message≈办理错误";
                                row1 = new Row(msg);
                                row1.setValue("state", "req");
                                row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                tbl1.addRow(row1);
                                tbl1.save(); // 同步内存数据到数据库
                            }else{
                                // The success row names the selected user from paramsMap. It is
                                // saved with blank state and lastDealTime, and only when its
                                // ErrInfo value is empty.
                                String msg = "adocid≈" + unid + "∫item≈" + unid + "∫action≈HoldComplete∫message≈文件送至" + MyApplication.paramsMap.get("fldUserSelected").toString() + "办理";
                                row1 = new Row(msg);
                                if(TextUtils.isEmpty(row1.getValue("ErrInfo"))){
                                    row1.setValue("state", "");
                                    row1.setValue("lastDealTime", "");
                                    tbl1.addRow(row1);
                                    tbl1.save(); // 同步内存数据到数据库
                                }
                            }
                            // 清空用户选择的内存
                            MyApplication.paramsMap.clear();
                            MyApplication.extraMap.clear();
                            MyApplication.stringCacheMapExtra.clear();
                        }
                        // Every reply that is not the login page ends here.
                        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ZBInfoActivity in the
                        // task, which receives dealFinish, the item's unid and row1's raw string;
                        // row1 is built on every branch above, even when it was not saved.
                        Intent intent = new Intent(ZBActionbackActivity.this, ZBInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("dealFinish", true);
                        intent.putExtra("rowid1", unid);
                        intent.putExtra("rowOAAction", row1.rowStr);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
