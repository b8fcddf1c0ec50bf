/*
 * Shows the flow choices carried in the incoming ActionBean and, when one is tapped, asks the
 * server for that flow's next step and forwards to the matching screen. onCreate must run
 * initView, then initData, then initAdapter, because the adapter reads actionBean and
 * recyclerView, which the first two set. A tap records the flow in the shared
 * MyApplication.paramsMap, reads the session and service address from the oapwdlist table, sends
 * the request built by Hepers.ActionNode and parses the GB18030 XML reply into actionBean1. A
 * reply whose flow label contains 树形并行 opens ZBMyActivity; any other opens ZBAction2Activity and
 * closes this screen, each receiving the parsed bean, commitBean and unid.
 */
package com.example.netvmeet.newoa.zaiban;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.adapter.EmailActions1Adapter;
import com.example.netvmeet.newoa.bean.ActionBean;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.newOaBean;
import com.example.netvmeet.newoa.erji.ZBMyActivity;
import com.example.netvmeet.newoa.onclick.OnItemClick;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ZBAction1Activity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView emptyTv;
    private Intent intent;
    private ArrayList<Row> rowList;
    private ActionBean actionBean;
    /**
     * Holds the reply parsed for the latest tap; it is rebuilt on every parse and is the bean
     * handed to the next screen.
     */
    private ActionBean actionBean1;
    private CommitBean commitBean;
    private String token;
    private String unid;
    private List<String> actionsList = new ArrayList<String>();
    /**
     * Reused across taps: cleared before each parse, then filled from the flow, user and group
     * elements of the reply.
     */
    private List<String> flowList1 = new ArrayList<String>();
    private List<String> userList1 = new ArrayList<String>();
    private List<String> groupList1 = new ArrayList<String>();

    /**
     * One unchecked row per flow name in actionBean; the adapter displays this list.
     */
    private List<newOaBean> list = new ArrayList<newOaBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eamil_list);
        initView();
        actionsList.clear();
        initData();
        initAdapter();
    }

    /**
     * Rows are built only when actionBean has flow names; with none, the recycler gets no layout
     * manager, adapter or click handler, and the screen stays empty.
     */
    private void initAdapter() {
        if (actionBean.getNnt().size() > 0) {
            for (int i = 0; i < actionBean.getNnt().size(); i++) {
                newOaBean newOaBean = new newOaBean();
                newOaBean.setName(actionBean.getNnt().get(i));
                newOaBean.setCheck(false);
                list.add(newOaBean);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            EmailActions1Adapter adapter = new EmailActions1Adapter(this, list,"列表");
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The adapter reports the tapped item as a string, and that string is sent as the flow
            // selection.
            adapter.setOnItemClick(new OnItemClick() {
                @Override
                public void onItemRowClick(String position) {
                    // Removing and then putting leaves a single fldFlowSelected entry in the
                    // app-wide map; the chosen flow is kept there rather than in an intent extra.
                    MyApplication.paramsMap.remove("fldFlowSelected");
                    MyApplication.paramsMap.put("fldFlowSelected",position);
                    // The session id and service address are reread on every tap from the row
                    // keyed by MyApplication.macAddress, so a retry after re-login uses whatever
                    // session that row then holds.
                    Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
                    tbl.load();
                    Row rowLogin = tbl.rowMap.get(MyApplication.macAddress);
                    String sessionid = rowLogin.getValue("sessionid");
                    String webservice = rowLogin.getValue("webservice");
                    String strs = Hepers.ActionNode(unid, position,sessionid,webservice);
                    SocketClient.getInstance().fetchData(strs, new BytesResponseCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] result) {
                            String results="";
                            try {
                                results = new String(result, "GB18030");
                                // A reply containing 欢迎登录 is treated as needing a new login rather
                                // than as XML.
                                if (results.contains("欢迎登录")) {
                                    String session = EmailHelpers.reLogin();
                                    // The tap is replayed only when reLogin returns a session that
                                    // is non-null and differs from the one just sent, so an
                                    // unchanged or null session ends the retry instead of looping.
                                    if (session != null && !session.equals(sessionid)) {
                                        onItemRowClick(position);
                                    }
                                } else {
                                    DocumentBuilderFactory factory = DocumentBuilderFactory
                                            .newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    Document doc = builder.parse(new InputSource(new StringReader(results)));
                                    Element el = doc.getDocumentElement();
                                    // Only direct children of the root are examined; text and
                                    // other non-element nodes are skipped by the type check below.
                                    NodeList n = el.getChildNodes();
                                    actionBean1 = new ActionBean();
                                    flowList1.clear();
                                    userList1.clear();
                                    groupList1.clear();
                                    for (int i = 0; i < n.getLength(); ++i) {
                                        if (n.item(i).getNodeType() == Node.ELEMENT_NODE) {
                                            Element e = (Element) n.item(i);
                                            if (e.getNodeName().equals("flow")) {
                                                String nnt = e.getAttribute("nnt");
                                                actionBean1.setNnt1(nnt);
                                                // A flow element with no child node contributes its
                                                // id attribute instead of its text, so each flow
                                                // element adds exactly one entry; nnt1 keeps the
                                                // label of the last flow element seen.
                                                if (e.getFirstChild() == null) {
                                                    String value1 = e.getAttribute("id");
                                                    flowList1.add(value1);
                                                    actionBean1.setNnt(flowList1);
                                                } else {
                                                    String value1 = e.getFirstChild().getNodeValue();
                                                    flowList1.add(value1);
                                                    actionBean1.setNnt(flowList1);
                                                }
                                            }
                                            // Group and user entries are collected in document
                                            // order; grouptype, usertype and pass are single
                                            // values, so a repeated element overwrites the earlier
                                            // one.
                                            if (e.getNodeName().equals("group")) {
                                                String value1 = e.getFirstChild().getNodeValue();
                                                groupList1.add(value1);
                                                actionBean1.setGroup(groupList1);
                                            }
                                            if (e.getNodeName().equals("grouptype")) {
                                                String value1 = e.getFirstChild().getNodeValue();
                                                actionBean1.setGrouptype(value1);
                                            }
                                            if (e.getNodeName().equals("user")) {
                                                String value1 = e.getFirstChild().getNodeValue();
                                                userList1.add(value1);
                                                actionBean1.setUser(userList1);
                                            }
                                            if (e.getNodeName().equals("usertype")) {
                                                String value1 = e.getFirstChild().getNodeValue();
                                                actionBean1.setUserType(value1);
                                            }
                                            if (e.getNodeName().equals("pass")) {
                                                String value1 = e.getFirstChild().getNodeValue();
                                                actionBean1.setPass(value1);
                                            }
                                        }
                                    }
                                    Log.e("actionBean1",actionBean1.toString()+"+++");
                                    // A flow label containing 树形并行 sends the bean to ZBMyActivity,
                                    // and this screen stays open beneath it.
                                    if (actionBean1.getNnt1().contains("树形并行")) {
                                        Intent intent=new Intent(ZBAction1Activity.this, ZBMyActivity.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putSerializable("actionBean",actionBean1);
                                        bundle.putSerializable("commitBean",commitBean);
                                        bundle.putString("unid",unid);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }else{
                                        // For a group-based step, the second |-separated part of
                                        // the first group is stored as fldGroupSelected; for
                                        // example, group "dept|D01" stores "D01".
                                        if(actionBean1.getGroup().size()>0){
                                            String []temp=actionBean1.getGroup().get(0).split("\\|");
                                            MyApplication.paramsMap.remove("fldGroupSelected");
                                            MyApplication.paramsMap.put("fldGroupSelected",temp[1]);
                                        }
                                        Intent intent=new Intent(ZBAction1Activity.this, ZBAction2Activity.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putSerializable("actionBean",actionBean1);
                                        bundle.putSerializable("commitBean",commitBean);
                                        bundle.putString("unid",unid);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        // Closing this list means going back from
                                        // ZBAction2Activity skips past it.
                                        finish();

                                    }

                                }
                            }catch (Exception e){
                                // Any decode or parse failure is only printed; the user stays on
                                // this list and nothing is opened.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the bean, the commit data and the document id passed by the caller; initAdapter relies
     * on actionBean being present.
     */
    private void initData() {
         intent= getIntent();
        actionBean= (ActionBean) intent.getSerializableExtra("actionBean");
        commitBean= (CommitBean) intent.getSerializableExtra("commitBean");
        unid=intent.getStringExtra("unid");


    }

    private void initView() {
        t_back_text.setText("请选择流向！");
        recyclerView = (RecyclerView) findViewById(R.id.groupMember_email_list);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        t_back= (ImageView) findViewById(R.id.t_back);
        t_head= (ImageView) findViewById(R.id.t_head);
        // Both header images route to onClick, which acts only on t_back, so a tap on t_head does
        // nothing here.
        t_back.setOnClickListener(this);
        t_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.t_back){
            finish();
        }
    }
}
