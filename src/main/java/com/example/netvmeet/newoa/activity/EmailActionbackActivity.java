/*
 * Lists the earlier workflow steps a document can be returned to and submits the return for the
 * step the user taps. The list is built from comma-separated fields cached in
 * MyApplication.stringCacheMapSub. onCreate runs initActionBar, initView, initData and initAdapter
 * in that order: initView uses the header views set up by initActionBar (and hides btn_ok again),
 * and initAdapter needs the actions extra read by initData. A tap writes the chosen user, group,
 * node and log id into MyApplication.paramsMap. commitData then sends the request through
 * SocketClient, records the outcome as a row in the oaaction table and returns to
 * EmailInfoActivity.
 */
package com.example.netvmeet.newoa.activity;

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

public class EmailActionbackActivity extends BaseActivity {
    /**
     * Rows shown by the adapter; initAdapter clears and refills this list on every call.
     */
    private List<BackBean> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyTv;
    private ActionBean actionBean;
    private Intent intent;
    private String unid;
    private Intent intent2;
    private CommitBean commitBean;
    private Tbl tbl;
    /**
     * The oaaction row built in the response callback; its rowStr is forwarded to
     * EmailInfoActivity.
     */
    private Row row1;
    /**
     * Session id read from the oapwdlist row keyed by the device's macAddress; it is passed to
     * Hepers.Commit and compared with the value EmailHelpers.reLogin returns.
     */
    private String token;
    private String actions;
    private String strs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eamil_list);
        initActionBar();
        initView();
        initData();
        initAdapter();
    }

    private void initActionBar() {
        getActionBar().setCustomView(R.layout.titlebar_layout);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        t_back = (ImageView) findViewById(R.id.t_back);
        t_back_text = (TextView) findViewById(R.id.t_back_text);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        ImageView t_head = (ImageView) findViewById(R.id.t_head);
        btn_ok.setVisibility(View.VISIBLE);
        t_head.setVisibility(View.GONE);

        t_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    private void initAdapter() {
        list.clear();
        LinearLayoutManager manager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The divider is only added while no adapter is set, so calling initAdapter again does not
        // stack a second divider.
        if (recyclerView.getAdapter() == null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
        // When actions contains "驳回" the entries come from the fldPrev* fields, otherwise from the
        // fld*List fields. The four fields are matched by index, so they need the same number of
        // comma-separated parts. Example: fldPrevUser "A,B" with fldPrevGroup "g1,g2" gives two
        // beans, (A, g1, …) and (B, g2, …).
        if (actions.contains("驳回")) {
            String users = MyApplication.stringCacheMapSub.get("fldPrevUser");
            String groups = MyApplication.stringCacheMapSub.get("fldPrevGroup");
            String nodes = MyApplication.stringCacheMapSub.get("fldPrevNode");
            String ids = MyApplication.stringCacheMapSub.get("fldPrevLogID");
            if (users.contains(",")) {
                String[] user = users.split(",");
                String[] group = groups.split(",");
                String[] node = nodes.split(",");
                String[] id = ids.split(",");
                for (int i = 0; i < user.length; i++) {
                    BackBean chooseBackBean = new BackBean();
                    chooseBackBean.setUser(user[i]);
                    chooseBackBean.setGroup(group[i]);
                    chooseBackBean.setNode(node[i]);
                    chooseBackBean.setId(id[i]);
                    list.add(chooseBackBean);
                }
            } else {
                BackBean chooseBackBean = new BackBean();
                chooseBackBean.setUser(users);
                chooseBackBean.setGroup(groups);
                chooseBackBean.setNode(nodes);
                chooseBackBean.setId(ids);
                list.add(chooseBackBean);
            }
        } else {
            String users = MyApplication.stringCacheMapSub.get("fldUsersList");
            String groups = MyApplication.stringCacheMapSub.get("fldGroupList");
            String nodes = MyApplication.stringCacheMapSub.get("fldNodeList");
            String ids = MyApplication.stringCacheMapSub.get("fldLogIDList");
            // Here splitting is unconditional; a value with no comma yields a one-element array,
            // so the single-entry case comes out the same as in the other branch.
            String[] user = users.split(",");
            String[] group = groups.split(",");
            String[] node = nodes.split(",");
            String[] id = ids.split(",");
            for (int i = 0; i < user.length; i++) {
                BackBean chooseBackBean = new BackBean();
                chooseBackBean.setUser(user[i]);
                chooseBackBean.setGroup(group[i]);
                chooseBackBean.setNode(node[i]);
                chooseBackBean.setId(id[i]);
                list.add(chooseBackBean);
            }
        }

        final EmailBackAdapter adapter = new EmailBackAdapter(this, list,"人员");
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClick(new OnItemClick1() {
            @Override
            public void onItemRowClick(final BackBean bean) {

                // Each key is removed and then put again. ActionName "退回" and fldActStatus "<退回>"
                // mark the request as a return. These values stay in the shared map until a
                // response containing "200" clears it.
                MyApplication.paramsMap.remove("fldBackSelected");
                MyApplication.paramsMap.remove("fldActStatus");
                MyApplication.paramsMap.remove("ActionName");
                MyApplication.paramsMap.put("fldBackSelected", bean.getId());
                MyApplication.paramsMap.put("fldActStatus", "<退回>");
                MyApplication.paramsMap.put("ActionName", "退回");
                MyApplication.paramsMap.remove("fldUserSelected");
                MyApplication.paramsMap.remove("fldGroupSelected");
                MyApplication.paramsMap.remove("fldNodeShow");
                MyApplication.paramsMap.put("fldUserSelected", bean.getUser());
                MyApplication.paramsMap.put("fldNodeShow", bean.getNode());
                MyApplication.paramsMap.put("fldGroupSelected", bean.getGroup());
                Log.e("adf",bean.getNode());

                commitData(bean.getUser());
            }
        });
    }

    /**
     * Also rerun from commitData after a re-login, so token is reread from oapwdlist before the
     * retry.
     */
    private void initData() {
        intent = getIntent();
        actionBean = (ActionBean) intent.getSerializableExtra("actionBean");
        commitBean = (CommitBean) intent.getSerializableExtra("commitBean");
        unid = intent.getStringExtra("unid");
        actions = intent.getStringExtra("actions");
        tbl = MyApplication.oaSet2.getTable("oalist");
        tbl.load();

        Tbl tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
        // Precondition: oapwdlist must hold a row keyed by MyApplication.macAddress that carries a
        // sessionid value.
        token = tbl_pwd.rowMap.get(MyApplication.macAddress).getValue("sessionid");
    }

    private void initView() {
        t_back_text.setText("请选择退回节点");
        recyclerView = (RecyclerView) findViewById(R.id.groupMember_email_list);
        emptyTv = (TextView) findViewById(R.id.empty_tv);

        btn_ok.setVisibility(View.GONE);
    }

    /**
     * Only the back icon is handled; btn_ok is hidden by initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                this.finish();
                break;
        }
    }

    /**
     * Shows a wait toast and builds the request with Hepers.Commit(unid, token, strs). It then
     * fetches the reply asynchronously; all handling of the reply happens in onSuccess.
     */
    private void commitData(String user) {
         Toast.makeText(this, getString(R.string.oa_wait_hint), Toast.LENGTH_SHORT).show();
        try {
            String send = Hepers.Commit(unid, token, strs);
            Log.e("tuihui1", send);
            SocketClient.getInstance().fetchBytes(send, new BytesResponseCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] data) {
                    String s = null;
                    try {
                        // The reply is decoded as GB18030 so the Chinese markers below can be
                        // matched against it.
                        s = new String(data, "GB18030");
                        Log.e("tuihui", s);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // A reply containing "欢迎登录" is treated as the login page. reLogin is called,
                    // and initData and commitData are rerun only when the new session is non-null
                    // and differs from token. This stops an unchanged session from retrying
                    // forever; in that case nothing further happens and the screen stays open.
                    if (s.contains("欢迎登录")) {
                        String session = EmailHelpers.reLogin();
                        if (session != null && !session.equals(token)) {
                            initData();
                            commitData(user);
                        }
                    } else {
                        // oaaction is loaded only while it holds no rows in memory, so rows
                        // already held are not reloaded.
                        Tbl oaaction = MyApplication.oaSet2.getTable("oaaction");
                        if (oaaction.rows.size() == 0) {
                            oaaction.load();
                        }
                        // Rows are strings of key≈value pairs joined by ∫, for example
                        // "adocid≈U1∫item≈U1∫action≈HoldComplete∫message≈办理错误". Replies without
                        // "200" become such a failure row with state "req" and the current time in
                        // milliseconds.
                        if (!s.contains("200")) {
                            s = new String("adocid≈" + unid
                                    + "∫item≈" + unid + "∫action≈" + "HoldComplete"
                                    + "∫message≈" + "办理错误");
                            row1 = new Row(s);
                            row1.setValue("state", "req");
                            row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                            oaaction.addRow(row1);
                            oaaction.save();
                        } else {
                            // Even with "200", a reply containing either of these markers is
                            // recorded as the same failure row.
                            if (s.contains("表单") || s.contains("右侧灰色背景删除")) {
                                s = new String("adocid≈" + unid
                                        + "∫item≈" + unid + "∫action≈" + "HoldComplete"
                                        + "∫message≈" + "办理错误");
                                row1 = new Row(s);
                                row1.setValue("state", "req");
                                row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                oaaction.addRow(row1);
                                oaaction.save();
                            } else {
                                // On success the message names the user stored under
                                // fldUserSelected by the row click. The row is kept with empty
                                // state and lastDealTime, and only when its ErrInfo value is
                                // empty.
                                s = new String("adocid≈" + unid
                                        + "∫item≈" + unid + "∫action≈" + "HoldComplete"
                                        + "∫message≈" + "文件送至" + MyApplication.paramsMap.get("fldUserSelected").toString() + "办理");
                                row1 = new Row(s);
                                if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                    row1.setValue("state", "");
                                    row1.setValue("lastDealTime", "");
                                    oaaction.addRow(row1);
                                    oaaction.save();
                                }
                            }
                            // The shared parameter maps are cleared only on the "200" path; a
                            // reply without "200" leaves them in place.
                            MyApplication.paramsMap.clear();
                            MyApplication.extraMap.clear();
                            MyApplication.stringCacheMapExtra.clear();
                        }
                        // Every reply other than the login page ends here. EmailInfoActivity is
                        // started with CLEAR_TOP and receives dealFinish, unid as rowid1, and
                        // row1's string.
                        Intent intent = new Intent(EmailActionbackActivity.this, EmailInfoActivity.class);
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
