/*
 * Shows the groups from an ActionBean passed in by intent as an expandable list, fetches a group's
 * users from the server when it is opened, and submits the checked users. setData fills datas from
 * the extras and the stored session row, and setAdapter binds it. Group clicks call getChildStr,
 * whose XML reply replaces that group's children, and child clicks toggle entries in list.
 * commitData turns list into fldUserSelected in the shared MyApplication.paramsMap, sends the
 * commit, records the outcome in the oaaction table and opens EmailInfoActivity.
 */
package com.example.netvmeet.newoa.erji;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.activity.EmailInfoActivity;
import com.example.netvmeet.newoa.bean.ActionBean;
import com.example.netvmeet.newoa.bean.ActionUserBean;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.newOaBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyActivity extends BaseActivity {

    /**
     * Read in setData from the oapwdlist row keyed by this device's MAC address; token is replaced
     * after a successful re-login in commitData.
     */
    private String token, webservice;
    private Intent intent;
    private ActionBean actionBean;
    private CommitBean commitBean;
    private ExpandableListView myExpandableListView;
    private ArrayList<FatherData> datas;
    private ExPandableListViewAdapter adapter;
    private FatherData fatherData;
    private String unid;
    private String actionNode;
    private ActionUserBean userBean;
    private List<newOaBean> userList1 = new ArrayList<newOaBean>();
    private HashMap<String, List<String>> userHash = new HashMap<>();
    private int coun = 0;
    /**
     * Full names of checked children in click order, without duplicates; commitData keeps only the
     * part after the first "|" of each entry.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Last row written to the oaaction table; it stays null until a commit reply is recorded, and
     * its rowStr is passed on to EmailInfoActivity.
     */
    private Row row1;

    /**
     * initView must run before setAdapter, which binds to the list view that initView finds, and
     * datas must exist before setData appends to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_clock_expandablelist);
        initView();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        setData();
        setAdapter();
    }

    private void initView() {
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
        t_back_text.setText("请选择办理部门！");

        myExpandableListView = (ExpandableListView) findViewById(R.id.alarm_clock_expandablelist);
        myExpandableListView.setGroupIndicator(null);
        myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Clicking an open group only collapses it; returning true stops the list from
                // handling the click again.
                if (myExpandableListView.isGroupExpanded(groupPosition)) {
                    myExpandableListView.collapseGroup(groupPosition);
                    return true;
                }
                Toast.makeText(MyActivity.this, "正在办理...", Toast.LENGTH_SHORT).show();
                List<String> group1 = actionBean.getNnt();
                String title = datas.get(groupPosition).getTitle();
                // Each opening re-requests the group's users, and the reply replaces that group's
                // children with new unchecked entries.
                getChildStr(group1, title, groupPosition);
                // Returning false lets the list expand the group, which fires the expand listener
                // below.
                return false;
            }
        });
        myExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Toast.makeText(MyActivity.this, "正在办理...", Toast.LENGTH_SHORT).show();
                coun++;
                //多选
                newOaBean dataRow = datas.get(groupPosition).getList().get(childPosition);
                // The list of names gains the name when the child becomes checked and loses it
                // when unchecked.
                dataRow.setCheck(!dataRow.isCheck());
                if (dataRow.isCheck()) {
                    Log.e("asd", dataRow.getName());
                    if (!list.contains(dataRow.getName())) {
                        list.add(dataRow.getName());
                    }
                } else {
                    list.remove(dataRow.getName());
                }
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        // Keeps at most one group open by collapsing every other group whenever one expands.
        myExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = myExpandableListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        myExpandableListView.collapseGroup(i);
                    }
                }
            }
        });

    }

    /**
     * Requests the users of the titled group and, on reply, replaces that group's children. Both
     * the first nnt entry and the title must contain a "|", since the part after it is read; the
     * title's part is stored as fldGroupSelected.
     */
    private void getChildStr(List<String> group, final String title, final int groupPosition) {
        String[] s = group.get(0).split("\\|");
        String[] split = title.split("\\|");
        String child = split[1];
        MyApplication.paramsMap.remove("fldGroupSelected");
        MyApplication.paramsMap.put("fldGroupSelected", child);
        // A slash is sent as %2F: title "A|dept/sub" gives child "dept/sub", the request carries
        // "dept%2Fsub", and fldGroupSelected keeps "dept/sub".
        if (child.contains("/")) {
            actionNode = Hepers.ActionNodeUser(unid, s[1], s[1], child.replace("/", "%2F"), token, webservice);
        } else {
            actionNode = Hepers.ActionNodeUser(unid, s[1], s[1], child, token, webservice);
        }

        SocketClient.getInstance().fetchData(actionNode, new BytesResponseCallback<byte[]>() {

            @Override
            public void onSuccess(byte[] response) {
                String data = null;
                try {
                    // Reply bytes are decoded as GB18030 before XML parsing; a parse failure is
                    // only printed and leaves the group's children unchanged.
                    data = new String(response, "GB18030");
                    Log.e("actionStr", data);
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(
                                data)));
                        Element root = doc.getDocumentElement();
                        NodeList nodes2 = root.getChildNodes();
                        userBean = new ActionUserBean();
                        userList1 = new ArrayList<newOaBean>();
                        // Walks only the root's direct children: each user element becomes one
                        // unchecked entry, while usertype and pass go to userBean. An element with
                        // no child text throws here, and the catch below drops the whole reply.
                        for (int j = 0; j < nodes2.getLength(); j++) {
                            newOaBean bean = new newOaBean();
                            if (nodes2.item(j).getNodeType() == Node.ELEMENT_NODE) {
                                Element element = (Element) nodes2.item(j);
                                if (element.getNodeName().equals("user")) {
                                    String user = element.getFirstChild().getNodeValue();
                                    bean.setCheck(false);
                                    bean.setName(user);
                                    userList1.add(bean);
                                    userBean.setUser(userList1);
                                }
                                if (element.getNodeName().equals("usertype")) {
                                    userBean.setUserType(element.getFirstChild().getNodeValue());
                                }
                                if (element.getNodeName().equals("pass")) {
                                    userBean.setPass(element.getFirstChild().getNodeValue());
                                }
                            }
                        }
                        // Replaces the placeholder child from setData with the parsed users, then
                        // hands the adapter the full data set.
                        datas.get(groupPosition).setList(userList1);
                        adapter.flashData(datas);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the adapter once; later calls only pass it the current datas.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new ExPandableListViewAdapter(this, datas);
            myExpandableListView.setAdapter(adapter);
        } else {
            adapter.flashData(datas);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                finish();
                break;
            case R.id.btn_ok:
                commitData();
                break;
            default:
                break;
        }
    }

    /**
     * Builds fldUserSelected from list, sends the commit with the current token and handles the
     * reply, re-running itself when a re-login yields a new session.
     */
    private void commitData() {
        String commit_content = getString(R.string.oa_wait_hint);
        Toast.makeText(this, commit_content, Toast.LENGTH_SHORT).show();
        if (MyApplication.paramsMap != null) {
            MyApplication.paramsMap.remove("fldUserSelected");
            String selected = "";
            // With list ["a|X", "b|Y"] the loop yields "X|Y"; with the single entry "a|X" it
            // yields "X". An empty list leaves fldUserSelected removed, so the get below finds no
            // value.
            if (list.size() > 0) {
                if (list.size() == 1) {
                    String[] split = list.get(0).split("\\|");
                    selected = split[1];
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            String[] split = list.get(i).split("\\|");
                            selected = split[1];
                        } else {
                            selected += "|" + list.get(i).split("\\|")[1];
                        }
                    }
                }
                MyApplication.paramsMap.put("fldUserSelected", selected);
            }
            try {
                String c = Hepers.Commit(unid, token, MyApplication.paramsMap.get("fldUserSelected"));
                Log.e("GB1803012", c);
                SocketClient.getInstance().fetchBytes(c, new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] response) {
                        String resuert = null;
                        try {
                            resuert = new String(response, "GB18030");
                            Log.e("GB18030", resuert);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A reply containing 欢迎登录 triggers EmailHelpers.reLogin; the commit is
                        // retried only when a non-null session different from the current token
                        // comes back, otherwise nothing further happens and the screen stays open.
                        if (resuert.contains("欢迎登录")) {
                            String session = EmailHelpers.reLogin();
                            if (session != null && !session.equals(token)) {
                                initView();
                                Tbl oapwd = MyApplication.oaSet2.getTable("oapwdlist");
                                oapwd.load();
                                // The retry uses the token reloaded from the oapwdlist table for
                                // this device, not the returned session itself.
                                token = oapwd.rowMap.get(MyApplication.macAddress).getValue("sessionid");
                                commitData();
                            }

                        } else {
                            Tbl oaaction = MyApplication.oaSet2.getTable("oaaction");
                            // The table is loaded only when it has no rows, so rows already in
                            // memory are kept when the new row is added.
                            if (oaaction.rows.size() == 0) {
                                oaaction.load();
                            }
                            // A reply without 200 is saved as a failed action with state req and
                            // the current time in milliseconds; list and the shared maps are kept
                            // in this case.
                            if (!resuert.contains("200")) {
                                // The key joins field≈value pairs with ∫, naming the document, the
                                // HoldComplete action and a message.
                                String key = new String("adocid≈" + unid + "∫item≈" + unid + "∫action≈HoldComplete∫message≈办理错误");
                                row1 = new Row(key);
                                row1.setValue("state", "req");
                                row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                oaaction.addRow(row1);
                                oaaction.save();
                            } else {
                                list.clear();
                                // On 200, a row naming the selected users is added unless the
                                // reply contains 表单 or 右侧灰色背景删除; in those cases no row is saved
                                // and row1 keeps its earlier value.
                                if (!resuert.contains("表单") && !resuert.contains("右侧灰色背景删除")) {
                                    Object userSelected = MyApplication.paramsMap.get("fldUserSelected");
                                    String key = new String("adocid≈" + unid + "∫item≈" + unid + "∫action≈HoldComplete∫message≈文件送至" + (userSelected == null ? "" : userSelected.toString()) + "办理");
                                    row1 = new Row(key);
                                    if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                        row1.setValue("state", "");
                                        row1.setValue("lastDealTime", "");
                                        oaaction.addRow(row1);
                                        oaaction.save();
                                    }
                                }
                                // Clears the shared parameter maps after a successful commit so
                                // the next action starts empty.
                                MyApplication.paramsMap.clear();
                                MyApplication.extraMap.clear();
                                MyApplication.stringCacheMapExtra.clear();
                            }
                            // Both recorded outcomes return to EmailInfoActivity, clearing
                            // activities above it, with the document id and the recorded row's
                            // text; rowOAAction is null when no row has been recorded yet.
                            Intent intent = new Intent(MyActivity.this, EmailInfoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dealFinish", true);
                            intent.putExtra("rowid1", unid);
                            intent.putExtra("rowOAAction", row1 == null ? null : row1.rowStr);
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

    /**
     * Needs the oapwdlist row for this MAC address, the actionBean extra and its group list to be
     * present, since each is used without a null check.
     */
    private void setData() {
        Tbl oapwd = MyApplication.oaSet2.getTable("oapwdlist");
        oapwd.load();
        Row rowOA = oapwd.rowMap.get(MyApplication.macAddress);
        token = rowOA.getValue("sessionid");
        webservice = rowOA.getValue("webservice");
        intent = getIntent();
        actionBean = (ActionBean) intent.getSerializableExtra("actionBean");
        commitBean = (CommitBean) intent.getSerializableExtra("commitBean");
        unid = intent.getStringExtra("unid");
        for (int i = 0; i < actionBean.getGroup().size(); i++) {
            // Entries containing 公司 are skipped, so group positions in datas need not match
            // indexes in actionBean's group list.
            if (!actionBean.getGroup().get(i).contains("公司")) {
                fatherData = new FatherData();
                fatherData.setTitle(actionBean.getGroup().get(i));
                // Each group starts with one blank unchecked child, which getChildStr replaces
                // with the fetched users.
                newOaBean bean = new newOaBean();
                bean.setName("");
                bean.setCheck(false);
                List<newOaBean> groupList = new ArrayList<newOaBean>();
                groupList.add(bean);
                fatherData.setList(groupList);
                datas.add(fatherData);
            }
        }
    }
}
