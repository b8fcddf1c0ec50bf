/*
 * Final person-selection step, opened by EmailAction2Activity after a department commit with the
 * same actionBean, commitBean and unid extras. It lists only the ActionBean users, and the OK
 * button commits the chosen people through Hepers.Commit with the session token from oapwdlist.
 * Group and flow parameters left in MyApplication.paramsMap by the earlier screen stay there for
 * this commit. When a user is picked, the action name and status are set to the 完成 values. The
 * reply is checked for an expired session, recorded as a row in oaaction and ends at
 * EmailInfoActivity.
 */
package com.example.netvmeet.newoa.activity;

import android.annotation.SuppressLint;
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

@SuppressLint("Registered")
public class EmailAction3Activity extends BaseActivity {
    private ActionBean actionBean;
    private CommitBean commitBean;
    private RecyclerView recyclerView;
    private Intent intent;
    private Intent intent2;
    private Tbl tbl;
    private Row row1;
    /**
     * Session id read from oapwdlist for this device; initData reloads it after a re-login.
     */
    private String token;
    /**
     * Document id from the launching intent, used in the commit, the stored row and the return
     * intent.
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
        // initActionBar must come before initView, which writes to t_back_text, and initAdapter
        // needs the actionBean loaded by initData.
        initActionBar();
        initView();
        initData();
        initAdapter();
    }

    //头部
    private void initActionBar() {
        // Custom title bar with the OK button shown and the head image hidden; both clicks go to
        // onClick.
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
        // There is no group branch here: only users are listed, and each starts unchecked.
        list.clear();
        for (int i = 0; i < actionBean.getUser().size(); i++) {
            newOaBean bean = new newOaBean();
            bean.setName(actionBean.getUser().get(i));
            bean.setCheck(false);
            list.add(bean);

        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // adapter is null only on the first call, so the divider is added once.
        if (adapter == null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
        adapter = new EmailActions1Adapter(this, list, "人员");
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
        // Requires a oapwdlist row for this device's MAC address; without one, get returns null
        // and getValue throws.
        token = pwdTbl.rowMap.get(MyApplication.macAddress).getValue("sessionid");
    }

    private void initView() {
        // This screen has a single prompt, and initData leaves it unchanged.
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
                // OK always takes the user commit path.
                commitData();
                break;
        }
    }


    private void commitData() {
        Toast.makeText(this, getString(R.string.oa_wait_hint), Toast.LENGTH_SHORT).show();
        if (MyApplication.paramsMap != null) {
            String user = "";
            // Removing the key first means an empty selection also drops any user value left by
            // the earlier screen.
            MyApplication.paramsMap.remove("fldUserSelected");
            // Each selected name needs a second '|' field. The second fields are joined with '|',
            // so "A|u1" and "B|u2" give "u1|u2".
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

                // ActionName and fldActStatus are replaced only when someone is selected; with an
                // empty selection any earlier values stay in paramsMap unchanged.
                MyApplication.paramsMap.remove("ActionName");
                MyApplication.paramsMap.remove("fldActStatus");
                MyApplication.paramsMap.put("ActionName", "完成");
                MyApplication.paramsMap.put("fldActStatus", "<完成>");
            }
            try {
                // Group and flow keys from the department step are still in paramsMap here.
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
                        // A reply containing the login greeting means the session expired:
                        // after a re-login that gives a new session the commit is sent again.
                        if (str.contains("欢迎登录")) {
                            // initData reloads token before the resend. If re-login returns null
                            // or the same session, there is no retry and no navigation.
                            String session = EmailHelpers.reLogin();
                            if (session != null && !session.equals(token)) {
                                initData();
                                commitData();
                            }
                        } else {
                            // The oaaction table is loaded from storage only when empty in memory,
                            // so rows already held are kept and the new row is appended.
                            Tbl tbl = MyApplication.oaSet2.getTable("oaaction");
                            if (tbl.rows.size() == 0) {
                                tbl.load();
                            }
                            // A reply without "200", or a "200" reply containing either marker
                            // string, stores the 办理错误 row with state req and the current time. Any
                            // other reply stores a row naming the selected users.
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
                                    row1 = new Row(new String("adocid≈" + unid + "∫item≈" + unid + "∫action≈" + "HoldComplete" + "∫message≈" + "文件送至" + (MyApplication.paramsMap.get("fldUserSelected") == null ? "" : MyApplication.paramsMap.get("fldUserSelected")) + "办理"));
                                    // Stored, with empty state and time, only when ErrInfo is
                                    // empty; row1 is still passed on below either way.
                                    if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                        row1.setValue("state", "");
                                        row1.setValue("lastDealTime", "");
                                        tbl.addRow(row1);
                                        tbl.save();
                                    }
                                }
                                // Shared maps, including the keys carried over from the department
                                // step, are cleared only after a "200" reply.
                                MyApplication.paramsMap.clear();
                                MyApplication.extraMap.clear();
                                MyApplication.stringCacheMapExtra.clear();
                            }
                            // Every reply that is not a login page ends here: CLEAR_TOP returns to
                            // an existing EmailInfoActivity with the finish flag, document id and
                            // action row text, and this screen closes.
                            Intent infoIntent = new Intent(EmailAction3Activity.this, EmailInfoActivity.class);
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
