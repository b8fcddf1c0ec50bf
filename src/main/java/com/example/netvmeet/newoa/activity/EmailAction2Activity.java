/*
 * Lets the user pick departments or people for the next handling step of an OA document and
 * submits the choice through the socket client. onCreate builds the title bar, views, intent data
 * and list in that order. The OK button then calls commitData1 when the incoming ActionBean has
 * groups, and commitData otherwise. Both commit paths write the selection into the shared
 * MyApplication.paramsMap and send a request built by Hepers with the session token from the
 * oapwdlist table. A successful group commit moves on to EmailAction3Activity; a user commit
 * records its outcome as a row in the oaaction table and returns to EmailInfoActivity.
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

public class EmailAction2Activity extends BaseActivity {

    /**
     * Choices offered for this step. When its group list is non-empty the screen works on
     * departments, otherwise on users, and each later branch repeats that test.
     */
    private ActionBean actionBean;
    private CommitBean commitBean;
    private RecyclerView recyclerView;
    private Intent intent;
    private Intent intent2;
    private Tbl tbl;
    private Row row1;
    /**
     * Session id for this device, read from the oapwdlist row keyed by MyApplication.macAddress;
     * initData reads it again after a re-login.
     */
    private String token;
    /**
     * Document id from the launching intent, sent with each commit and passed on to the next
     * screen.
     */
    private String unid;
    private TextView emptyTv;
    private EmailActions1Adapter adapter;

    private List<newOaBean> list = new ArrayList<newOaBean>();
    private String strs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eamil_list);
        // The order matters: initActionBar finds t_back_text, initView sets its default prompt,
        // initData may override that prompt and loads actionBean, and initAdapter needs both
        // actionBean and the recyclerView found in initView.
        initActionBar();
        initView();
        initData();
        initAdapter();
    }

    //头部
    private void initActionBar() {
        // Replaces the action bar with the custom title layout, shows the OK button, hides the
        // head image and routes both clicks to onClick.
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

    //适配器
    private void initAdapter() {

        // The list is rebuilt from scratch and each name starts unchecked. Groups take precedence,
        // so users are shown only when the group list is empty.
        list.clear();
        if (actionBean.getGroup().size() > 0) {
            for (int i = 0; i < actionBean.getGroup().size(); i++) {
                newOaBean bean = new newOaBean();
                bean.setName(actionBean.getGroup().get(i));
                bean.setCheck(false);
                list.add(bean);
            }
        } else {
            for (int i = 0; i < actionBean.getUser().size(); i++) {
                newOaBean bean = new newOaBean();
                bean.setName(actionBean.getUser().get(i));
                bean.setCheck(false);
                list.add(bean);

            }

        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // adapter is null only on the first call, so the divider decoration is added once even if
        // this method runs again.
        if (adapter == null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
        // The third argument labels the list as departments or people, using the same group test
        // as above.
        if (actionBean.getGroup().size() > 0) {
            adapter = new EmailActions1Adapter(this, list, "部门");
        } else {
            adapter = new EmailActions1Adapter(this, list, "人员");
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private void initData() {
        intent = getIntent();
        intent2 = new Intent("com.example.netvmeet.msgList.MsgMain");
        actionBean = (ActionBean) intent.getSerializableExtra("actionBean");
        commitBean = (CommitBean) intent.getSerializableExtra("commitBean");
        unid = intent.getStringExtra("unid");
        tbl = MyApplication.oaSet2.getTable("oalist");
        tbl.load();
        Tbl pwdTbl = MyApplication.oaSet2.getTable("oapwdlist");
        pwdTbl.load();
        // Requires oapwdlist to hold a row for this device's MAC address; without one, get returns
        // null and getValue throws.
        token = pwdTbl.rowMap.get(MyApplication.macAddress).getValue("sessionid");


        // Runs after initView, so the default prompt is replaced only in department mode. A
        // re-login calls initData again, which sets the prompt again.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.t_back:
                finish();
                break;
            case R.id.btn_ok:

                // Uses the same group test as initAdapter, so the commit path matches what the
                // list shows.
                if (actionBean.getGroup().size() > 0) {
                    commitData1();
                } else {
                    commitData();
                }
                break;
        }
    }


    private void commitData1() {
        Toast.makeText(this, getString(R.string.oa_wait_hint), Toast.LENGTH_SHORT).show();
        // The hint toast always appears, but nothing is sent when paramsMap is null.
        if (MyApplication.paramsMap != null) {
            String user = "";
            // Old selections are dropped first, so an empty selection leaves neither key in
            // paramsMap.
            MyApplication.paramsMap.remove("fldUserSelected");
            MyApplication.paramsMap.remove("fldGroupSelected");
            // Each selected name must contain a '|' followed by a second field. user joins those
            // second fields with '|', while groups joins the whole names: "A|u1" and "B|u2" give
            // user "u1|u2" and groups "A|u1|B|u2". The single-item branch gives the same result as
            // one loop pass.
            if (adapter.getListName().size() > 0) {
                String groups = "";
                if (adapter.getListName().size() == 1) {
                    user = adapter.getListName().get(0).split("\\|")[1];
                    groups = adapter.getListName().get(0);
                } else {
                    for (int j = 0; j < adapter.getListName().size(); j++) {

                        if (j == 0) {
                            user = adapter.getListName().get(j).split("\\|")[1];
                            groups = adapter.getListName().get(j);
                        } else {
                            String[] users = adapter.getListName().get(j).split("\\|");
                            String usernames = adapter.getListName().get(j);
                            user = user + "|" + users[1];
                            groups = groups + "|" + usernames;
                        }

                    }

                }
                MyApplication.paramsMap.put("fldUserSelected", user);//主办人
                MyApplication.paramsMap.put("fldGroupSelected", groups);//主办部门
            }


            String fldFlowSelected = "";
            // Sub-flow ids are built the same way from the second '|' field of each Nnt entry, so
            // "F1|n1" and "F2|n2" give "n1|n2". When there are none, fldFlowSelected stays empty
            // and is not stored.
            if (actionBean.getNnt().size() > 0) {
                //发起子流程
                if (actionBean.getNnt().size() == 1) {
                    fldFlowSelected = actionBean.getNnt().get(0).split("\\|")[1];
                } else {
                    for (int j = 0; j < actionBean.getNnt().size(); j++) {
                        if (j == 0) {
                            fldFlowSelected = actionBean.getNnt().get(j).split("\\|")[1];
                        } else {


                            String[] nts = actionBean.getNnt().get(j).split("\\|");
                            String ntsname = actionBean.getNnt().get(j);
                            fldFlowSelected = fldFlowSelected + "|" + nts[1];

                        }

                    }
                }
                MyApplication.paramsMap.put("fldFlowSelected", fldFlowSelected);
            }

            // GroupCommit takes the token before unid, the reverse order of Hepers.Commit. The
            // local user string is passed directly and is empty when nothing was picked.
            String groupcommit = Hepers.GroupCommit(token, unid, user, fldFlowSelected);
            Log.e("GB1803dddd0", groupcommit);
            SocketClient.getInstance().fetchBytes(groupcommit, new BytesResponseCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] result) {

                    String str = null;
                    try {
                        // The reply is decoded as GB18030 before any text test.
                        str = new String(result, "GB18030");
                        Log.e("GB18030", str);

                        // A reply containing this login greeting is treated as an expired session:
                        // after a re-login that gives a new session the request is sent again.
                        if (str.contains("欢迎登录")) {
                            String session = EmailHelpers.reLogin();
                            // initData reloads token before the resend, so the new session is
                            // used. If re-login returns null or the same session, nothing further
                            // happens: there is no retry and no navigation.
                            if (session != null && !session.equals(token)) {
                                initData();
                                commitData1();
                            }
                        } else {
                            // paramsMap is not cleared here, so the user, group and flow keys stay
                            // in place for the commit made by EmailAction3Activity, and this
                            // activity stays open.
                            Intent nextStepIntent = new Intent(EmailAction2Activity.this,
                                    EmailAction3Activity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("actionBean", actionBean);
                            bundle.putSerializable("commitBean", commitBean);
                            bundle.putString("unid", unid);
                            nextStepIntent.putExtras(bundle);
                            startActivity(nextStepIntent);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }
            });

        }
    }

    private void commitData() {
        Toast.makeText(this, getString(R.string.oa_wait_hint), Toast.LENGTH_SHORT).show();
        if (MyApplication.paramsMap != null) {
            String user = "";
            MyApplication.paramsMap.remove("fldUserSelected");
            // The same join as commitData1 applied to users only: "A|u1" and "B|u2" give "u1|u2".
            if (adapter.getListName().size() > 0) {
                if (adapter.getListName().size() == 1) {
                    user = adapter.getListName().get(0).split("\\|")[1];
                } else {
                    for (int j = 0; j < adapter.getListName().size(); j++) {

                        if (j == 0) {
                            user = adapter.getListName().get(j).split("\\|")[1];
                        } else {
                            user = user + "|" + adapter.getListName().get(j).split("\\|")[1];
                        }

                    }
                }
                MyApplication.paramsMap.put("fldUserSelected", user);
            }
            try {
                // The user list is read back from paramsMap, the same value the success message
                // uses below.
                String commit = Hepers.Commit(unid, token, MyApplication.paramsMap.get("fldUserSelected"));
                Log.e("fldUserSelected", String.valueOf(MyApplication.paramsMap.get("fldUserSelected")));
                Log.e("GB18030asdf", commit);
                SocketClient.getInstance().fetchBytes(commit, new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] result) {
                        String str = null;
                        try {
                            str = new String(result, "GB18030");
                            Log.e("GB18030", str);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Same expired-session check as commitData1; the commit is sent again
                        // after a re-login that gives a new session.
                        if (str.contains("欢迎登录")) {
                            String session = EmailHelpers.reLogin();
                            if (session != null && !session.equals(token)) {
                                initData();
                                commitData();
                            }
                        } else {
                            // The oaaction table is loaded from storage only when it has no rows
                            // in memory, so rows already held are kept and the new row is
                            // appended.
                            Tbl tbl = MyApplication.oaSet2.getTable("oaaction");
                            if (tbl.rows.size() == 0) {
                                tbl.load();
                            }
                            // There are three outcomes. A reply without "200", and a "200" reply
                            // containing either marker string, both store the 办理错误 row with state
                            // req and the current time. Any other reply stores a 文件送至…办理 row
                            // naming the selected users.
                            if (!str.contains("200")) {
                                // Row text is key≈value pairs joined by ∫. With unid "X" it reads
                                // adocid≈X∫item≈X∫action≈HoldComplete∫message≈办理错误.
                                row1 = new Row(new String("adocid≈" + unid + "∫item≈" + unid + "∫action≈" + "HoldComplete" + "∫message≈" + "办理错误"));
                                row1.setValue("state", "req");
                                row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                tbl.addRow(row1);
                                tbl.save();
                            } else {
                                if (str.contains("表单") || str.contains("右侧灰色背景删除")) {

                                    row1 = new Row(new String("adocid≈" + unid + "∫item≈" + unid + "∫action≈" + "HoldComplete" + "∫message≈" + "办理错误"));
                                    row1.setValue("state", "req");
                                    row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                    tbl.addRow(row1);
                                    tbl.save();
                                } else {
                                    row1 = new Row(new String("adocid≈" + unid + "∫item≈" + unid + "∫action≈" + "HoldComplete" + "∫message≈" + "文件送至" + (MyApplication.paramsMap.get("fldUserSelected") == null ? "" : MyApplication.paramsMap.get("fldUserSelected").toString()) + "办理"));
                                    // The success row is stored, with empty state and time, only
                                    // when its ErrInfo value is empty; otherwise row1 is still
                                    // passed on below but not saved.
                                    if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                        row1.setValue("state", "");
                                        row1.setValue("lastDealTime", "");
                                        tbl.addRow(row1);
                                        tbl.save();
                                    }
                                }
                                // Shared maps are cleared only after a "200" reply. After a reply
                                // without it, the selections stay for another try.
                                MyApplication.paramsMap.clear();
                                MyApplication.extraMap.clear();
                                MyApplication.stringCacheMapExtra.clear();
                            }
                            // Every reply that is not a login page ends here. CLEAR_TOP returns to
                            // an existing EmailInfoActivity, which receives the finish flag, the
                            // document id and the action row text, and this screen then closes.
                            Intent infoIntent = new Intent(EmailAction2Activity.this, EmailInfoActivity.class);
                            infoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            infoIntent.putExtra("dealFinish", true);
                            infoIntent.putExtra("rowid1", unid);
                            infoIntent.putExtra("rowOAAction", row1.rowStr);
                            startActivity(infoIntent);
                            finish();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the same state and timestamp pair that the error branches set inline.
     */
    private void saveOAAction(Row row) {
        row.setValue("state", "req");
        row.setValue("lastDealTime", System.currentTimeMillis() + "");
    }
}
