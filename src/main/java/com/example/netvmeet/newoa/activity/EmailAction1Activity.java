/*
 * Lets the user pick one flow for a document. It reads an ActionBean, a CommitBean and unid from
 * the launching intent, and lists each name from actionBean.getNnt() in a RecyclerView. A tap
 * stores the chosen name in MyApplication.paramsMap under "fldFlowSelected". It then requests that
 * flow's details through SocketClient, using the session and address from the "oapwdlist" row
 * keyed by the device MAC address. The XML reply is read into a new ActionBean. Depending on its
 * nnt attribute, the activity opens MyActivity, or records a group selection and moves on to
 * EmailAction2Activity, finishing itself. initData must run before initAdapter, because
 * initAdapter reads actionBean.
 */
package com.example.netvmeet.newoa.activity;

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
import com.example.netvmeet.newoa.erji.MyActivity;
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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EmailAction1Activity extends BaseActivity {

    private TextView emptyTv;
    private RecyclerView recyclerView;
    private Intent intent;
    private CommitBean commitBean;
    private ActionBean actionBean;
    private String unid;
    private ArrayList<Row> rowList;
    private String token;
    private List<String> actionsList = new ArrayList<>();
    /**
     * Rebuilt for each reply; it is the bean passed on to the next screen.
     */
    private ActionBean actionBean1;
    /**
     * These three lists are cleared at the start of each parse and handed to actionBean1's setters
     * as the same list objects.
     */
    private List<String> flowList1 = new ArrayList<>();
    private List<String> userList1 = new ArrayList<>();
    private List<String> groupList1 = new ArrayList<>();
    /**
     * One entry per flow name, each starting unchecked; these are the rows the RecyclerView shows.
     */
    private List<newOaBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eamil_list);

        initView();
        actionsList.clear();
        initData();
        initAdapter();

    }

    private void initAdapter() {

        // When there are no flow names, the RecyclerView gets no layout manager or adapter and the
        // screen shows no rows.
        if (actionBean.getNnt().size() > 0) {
            for (int i = 0; i < actionBean.getNnt().size(); i++) {
                newOaBean newOaBean1 = new newOaBean();
                newOaBean1.setName(actionBean.getNnt().get(i));
                newOaBean1.setCheck(false);
                list.add(newOaBean1);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this,
                    DividerItemDecoration.VERTICAL));
            final EmailActions1Adapter actions1Adapter = new EmailActions1Adapter(this, list, "列表");
            recyclerView.setAdapter(actions1Adapter);
            actions1Adapter.notifyDataSetChanged();
            // The click handler receives the tapped row's flow name, not its index.
            actions1Adapter.setOnItemClick(new OnItemClick() {

                @Override
                public void onItemRowClick(final String pos) {
//                      pos 表示的是nnt内容 内部过件名
                    MyApplication.paramsMap.remove("fldFlowSelected");
                    MyApplication.paramsMap.put("fldFlowSelected", pos);
                    // A row for this device's MAC address must exist in oaSet2's "oapwdlist"
                    // table, since it supplies both the session id and the service address.
                    Tbl pwdTbl = MyApplication.oaSet2.getTable("oapwdlist");
                    pwdTbl.load();
                    final Row row = pwdTbl.rowMap.get(MyApplication.macAddress);
                    final String sessionid = row.getValue("sessionid");
                    final String addr = row.getValue("webservice");
                    // The request path is built from the document id, the chosen flow name, the
                    // session and the address.
                    String path = Hepers.ActionNode(unid,pos,sessionid,addr);

                    SocketClient.getInstance().fetchData(path,
                            new BytesResponseCallback<byte[]>() {
                                @Override
                                public void onSuccess(byte[] originString) {
                                    try {
                                        // The response is GB18030 text. A page containing "欢迎登录"
                                        // is taken as a login page, so the code logs in again and
                                        // retries the tapped flow with the new session instead of
                                        // parsing.
                                        String s = new String(originString, "GB18030");
                                        if (s.contains("欢迎登录")) {
                                            String session = EmailHelpers.reLogin();
                                            // A retry happens only when reLogin returns a session
                                            // different from the one just used, so a null or
                                            // unchanged session ends the attempt instead of
                                            // looping. The retry reads the session from
                                            // "oapwdlist" again, not from the returned value.
                                            if (session != null && !session.equals(sessionid))
                                                onItemRowClick(pos);
                                        } else {

                                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                            // Reject DOCTYPE declarations so external entities are never resolved
                                            try {
                                                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                                            } catch (ParserConfigurationException ignored) {
                                            }
                                            dbf.setExpandEntityReferences(false);
                                            DocumentBuilder db = dbf.newDocumentBuilder();
                                            Document doc = db.parse(new InputSource(new StringReader(s)));
                                            Element root = doc.getDocumentElement();
                                            // Only direct children of the root element are
                                            // examined; nested elements are not visited.
                                            NodeList semData = root.getChildNodes();

                                            // A fresh bean and cleared lists keep entries from a
                                            // previous tap out of this result.
                                            actionBean1 = new ActionBean();
                                            flowList1.clear();
                                            userList1.clear();
                                            groupList1.clear();

                                            for (int m = 0; m < semData.getLength(); m++) {
                                                if (semData.item(m).getNodeType() == Node.ELEMENT_NODE) {
                                                    Element nodesElement = (Element) semData.item(m);

                                                    // Each flow element's nnt attribute overwrites the
                                                    // last one, so the final flow element decides the
                                                    // route below. An empty flow element contributes its
                                                    // id attribute as the name; otherwise its first
                                                    // child's text is used.
                                                    if (nodesElement.getNodeName().equals("flow")) {

                                                        String nnt = nodesElement.getAttribute("nnt");
                                                        actionBean1.setNnt1(nnt);
                                                        if (nodesElement.getFirstChild() == null) {
                                                            String nntS = nodesElement.getAttribute("id");
                                                            flowList1.add(nntS);
                                                            actionBean1.setNnt(flowList1);
                                                        } else {
                                                            String flowName = nodesElement.getFirstChild().getNodeValue();
                                                            flowList1.add(flowName);
                                                            actionBean1.setNnt(flowList1);
                                                        }

                                                    }
                                                    // group, grouptype, user, usertype and pass all read
                                                    // their element's first child node, so each such
                                                    // element must contain text. For the single-valued
                                                    // ones, the last element wins.
                                                    if (nodesElement.getNodeName().equals("group")) {
                                                        String grouplevel = nodesElement.getFirstChild().getNodeValue();
                                                        groupList1.add(grouplevel);
                                                        actionBean1.setGroup(groupList1);
                                                    }
                                                    if (nodesElement.getNodeName().equals("grouptype")) {
                                                        String grouptype = nodesElement.getFirstChild().getNodeValue();
                                                        actionBean1.setGrouptype(grouptype);
                                                    }
                                                    if (nodesElement.getNodeName().equals("user")) {
                                                        String username = nodesElement.getFirstChild().getNodeValue();
                                                        userList1.add(username);
                                                        actionBean1.setUser(userList1);
                                                    }
                                                    if (nodesElement.getNodeName().equals("usertype")) {
                                                        String usertype = nodesElement.getFirstChild().getNodeValue();
                                                        actionBean1.setUserType(usertype);
                                                    }
                                                    if (nodesElement.getNodeName().equals("pass")) {
                                                        String pass = nodesElement.getFirstChild().getNodeValue();
                                                        actionBean1.setPass(pass);
                                                    }
                                                }
                                            }


                                            Log.e("actionBean1",actionBean1.toString()+"+++");
                                            // A reply whose flow nnt contains this literal goes to
                                            // MyActivity with both beans and unid, and this
                                            // activity stays open underneath.
                                            if(actionBean1.getNnt1().contains("树形并行")) {
                                                Intent intent = new Intent(EmailAction1Activity.this, MyActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("actionBean", actionBean1);
                                                bundle.putSerializable("commitBean", commitBean);
                                                bundle.putString("unid", unid);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }else {
                                                // Only the first group entry is used. It is split on
                                                // a literal "|" (escaped because split takes a
                                                // regex), and its second part is stored, so "A|B"
                                                // stores "B".
                                                if (actionBean1.getGroup().size()>0) {
                                                    String groupstr = actionBean1.getGroup().get(0);
                                                    String[] split = groupstr.split("\\|");
                                                    MyApplication.paramsMap.remove("fldGroupSelected");
                                                    MyApplication.paramsMap.put("fldGroupSelected", split[1]);
                                                }
                                                Intent intent = new Intent(EmailAction1Activity.this, EmailAction2Activity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("actionBean", actionBean1);
                                                bundle.putSerializable("commitBean", commitBean);
                                                bundle.putString("unid", unid);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                // Finishing here means going back from
                                                // EmailAction2Activity skips this list.
                                                finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            });
                }
            });


        }
    }

    /**
     * Reads the beans and document id from the launching intent; actionBean must be present for
     * initAdapter.
     */
    private void initData() {
        intent = getIntent();
        actionBean = (ActionBean) intent.getSerializableExtra("actionBean");
        commitBean = (CommitBean) intent.getSerializableExtra("commitBean");
        unid = intent.getStringExtra("unid");
    }

    private void initView() {
        // t_back_text, t_back and t_head are inherited from BaseActivity; this sets the header
        // text.
        t_back_text.setText("请选择流向！");

        recyclerView = (RecyclerView) this.findViewById(R.id.groupMember_email_list);
        emptyTv = (TextView) findViewById(R.id.empty_tv);

        t_back = (ImageView) this.findViewById(R.id.t_back);
        t_head = (ImageView) this.findViewById(R.id.t_head);
        // This activity is the click listener for both header icons.
        t_back.setOnClickListener(this);
        t_head.setOnClickListener(this);
    }

    /**
     * Only the back icon is handled; a click on the head icon falls to the default branch and does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.t_back:
                this.finish();
                break;
            default:
                break;
        }
    }
}
