/*
 * Screen for choosing the departments and users an office document is sent to, then submitting
 * that choice. setData reads the session token and service address for this device and builds one
 * group per entry of the incoming ActionBean's group list. Opening a group sends a request through
 * SocketClient, parses the XML reply and replaces that group's children with the returned users.
 * Tapping a user toggles it in the selection list. The OK button joins the selected users into
 * MyApplication.paramsMap, submits the document, records the outcome as a row in the "oaaction"
 * table and returns to ZBInfoActivity.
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
import com.example.netvmeet.newoa.bean.ActionBean;
import com.example.netvmeet.newoa.bean.ActionUserBean;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.newOaBean;
import com.example.netvmeet.newoa.zaiban.ZBInfoActivity;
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

public class ZBMyActivity extends BaseActivity {
    private ExpandableListView myExpandableListView;    //可扩展的listview
    private ExPandableListViewAdapter adapter;          //可扩展的listview的adapter
    private ArrayList<FatherData> datas;                //父类节点
    private FatherData fatherData;                      //父类节点
    /**
     * Replaced by a fresh list on every user reply, so groups filled earlier keep their own child
     * lists.
     */
    private List<newOaBean> userList1 = new ArrayList<newOaBean>();         //子类节点的集合
    private HashMap<String, List<String>> userHash = new HashMap<>();  //子类节点
    private String token;
    private String webservice;
    /**
     * Request string built by Hepers.ActionNodeUser for the group being opened; overwritten on
     * each group tap.
     */
    private String actionNode;                          //actionnode参数
    private ActionBean actionBean;
    private ActionUserBean userBean;
    private CommitBean commitBean;
    /**
     * Document id taken from the launching intent; used in both requests and in every row written
     * to "oaaction".
     */
    private String unid;
    private Intent intent;
    /**
     * Counts child taps; it only grows and is not read anywhere in this class.
     */
    private int coun = 0;
    /**
     * Names of the checked users, without duplicates and in tap order; commitData sends the part
     * of each name after its first '|'.
     */
    private List<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setData and setAdapter because the adapter is attached to the
        // list view found there, and setData fills datas before the adapter is built from it.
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
        // On a collapsed group, return false so the list still expands it while its users are
        // fetched; on an expanded group, collapse it and return true so the default toggle does
        // not reopen it.
        myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (myExpandableListView.isGroupExpanded(groupPosition)) {
                    myExpandableListView.collapseGroup(groupPosition);
                    return true;
                }
                Toast.makeText(ZBMyActivity.this, "正在办理...", Toast.LENGTH_SHORT).show();
                // Only the first nnt entry is used; getChildStr reads the field after its first
                // '|'.
                List<String> nntList = actionBean.getNnt();
                String str = datas.get(groupPosition).getTitle();
                getChildStr(nntList, str, groupPosition);
                return false;
            }
        });
        myExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Toast.makeText(ZBMyActivity.this, "正在办理...", Toast.LENGTH_SHORT).show();
                coun ++;
                newOaBean bean = datas.get(groupPosition).getList().get(childPosition);
                // Tapping toggles the check. A checked name is appended once, and an unchecked one
                // is removed, so list mirrors the checked children across all groups.
                bean.setCheck(!bean.isCheck());
                if(bean.isCheck()){
                    Log.e("asd",bean.getName());
                    if(!list.contains(bean.getName())){
                        list.add(bean.getName());
                    }
                }else{
                    list.remove(bean.getName());
                }
                // Redraws the check marks after the toggle.
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        // Collapsing every other group keeps at most one group open at a time.
        myExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int groupCount = myExpandableListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition) {
                        myExpandableListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Builds and sends the user request for one group and fills that group's children from the
     * reply. Both the nnt entry and the group title must contain a '|', because index 1 of each
     * split is read. For example, the title "部门|D01/A" gives fld "D01/A", which is sent as
     * "D01%2FA"; only '/' is escaped here.
     */
    private void getChildStr(List<String> list2, String str, final int count) {
        String[] nntArray = list2.get(0).split("\\|");
        String[] fatherArr = str.split("\\|");
        String fld = fatherArr[1];
        // Records the last tapped group in the shared paramsMap, so a later group tap replaces it.
        MyApplication.paramsMap.remove("fldGroupSelected");
        MyApplication.paramsMap.put("fldGroupSelected", fld);
        if(fld.contains("/")) {
            actionNode = Hepers.ActionNodeUser(unid, nntArray[1], nntArray[1], fld.replace("/", "%2F"), token, webservice);
        }else{
            actionNode = Hepers.ActionNodeUser(unid, nntArray[1], nntArray[1], fld, token, webservice);
        }
        SocketClient.getInstance().fetchData(actionNode, new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        String actionStr = null;
                        try {
                            // The server reply is decoded as GB18030 before being parsed as XML.
                            actionStr = new String(bytes, "GB18030");
                            Log.e("actionStr",actionStr);
                            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder docBuilder = null;
                            try {
                                docBuilder = docBuilderFactory.newDocumentBuilder();
                                Document doc = docBuilder.parse(new InputSource(new StringReader(actionStr)));
                                Element rootElement = doc.getDocumentElement();
                                NodeList nodeList = rootElement.getChildNodes();
                                userBean = new ActionUserBean();
                                userList1 = new ArrayList<newOaBean>();
                                // Only direct element children of the root are read. Each <user>
                                // becomes an unchecked child named by its text; <usertype> and
                                // <pass> are stored on userBean.
                                for(int i =0 ;i<nodeList.getLength();i++){//填充数据
                                    newOaBean bean = new newOaBean();
                                    Node node = nodeList.item(i);
                                    if(node.getNodeType()==Node.ELEMENT_NODE){
                                        Element element = (Element) nodeList.item(i);
                                        if(element.getNodeName().equals("user")){
                                            // An empty element has no first child, so getNodeValue
                                            // throws; the catch below then drops the whole reply,
                                            // leaving the group's previous children in place.
                                            Node childNode = element.getFirstChild();
                                            String text= childNode.getNodeValue();
                                            bean.setCheck(false);
                                            bean.setName(text);
                                            userList1.add(bean);
                                            // userBean receives the same list object each time, so
                                            // it ends up holding every user in the reply.
                                            userBean.setUser(userList1);
                                        }
                                        if(element.getNodeName().equals("usertype")){
                                            Node childNode = element.getFirstChild();
                                            String text= childNode.getNodeValue();
                                            userBean.setUserType(text);
                                        }
                                        if(element.getNodeName().equals("pass")){//标示
                                            Node childNode = element.getFirstChild();
                                            String text= childNode.getNodeValue();
                                            userBean.setPass(text);
                                        }
                                    }
                                }
                                // count is the group position captured when the group was tapped,
                                // so the reply lands in that group even if another group was
                                // opened meanwhile.
                                datas.get(count).setList(userList1);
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
     * Creates and attaches the adapter on the first call; later calls only hand it the current
     * datas.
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
            case R.id.btn_ok://提交信息
                commitData();
                break;
        }
    }

    /**
     * Last row written to "oaaction"; it is passed to ZBInfoActivity and keeps its value across
     * retries of commitData.
     */
    private Row row1;

    //提交信息
    private void commitData() {
        String str = getString(R.string.oa_wait_hint);
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        // The selected users are joined with '|' after taking index 1 of each name, for example
        // ["张三|zs", "李四|ls"] gives "zs|ls". With nothing selected, the key stays removed and the
        // join step is skipped.
        if (MyApplication.paramsMap != null) {
            MyApplication.paramsMap.remove("fldUserSelected");
            String user = "";
            if (list.size() > 0) {
                // The single-name branch gives the same result as the first pass of the loop
                // below.
                if (list.size() == 1) {
                    String[] userArr = list.get(0).split("\\|");
                    user = userArr[1];
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            String[] userArr = list.get(i).split("\\|");
                            user = userArr[1];
                        } else {
                            String[] userArr = list.get(i).split("\\|");
                            user = user + "|" + userArr[1];
                        }
                    }
                }
                MyApplication.paramsMap.put("fldUserSelected", user);
            }
            // A final copy of the joined users is needed so the callback can put it into the
            // success message.
            final String selectedUser = user;
            try {
                // Sends the document id, the session token and the selected users to
                // Hepers.Commit; the reply is handled in the callback.
                String commitDataStr = Hepers.Commit(unid, token, MyApplication.paramsMap.get("fldUserSelected"));
                    Log.e("GB1803012", commitDataStr);
                    SocketClient.getInstance().fetchBytes(commitDataStr, new BytesResponseCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            String sessionid = null;
                            try {
                                sessionid = new String(bytes, "GB18030");
                                Log.e("GB18030", sessionid);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String msg;
                            // A reply containing the login-page text means the session has
                            // expired. The code logs in again and, only when it gets a new session
                            // different from the current token, stores it and repeats the whole
                            // commit. Otherwise nothing further happens and the screen stays open.
                            if (sessionid.contains("欢迎登录")) {
                                String session = EmailHelpers.reLogin();
                                if (session != null && !session.equals(token)) {
                                    initView();
                                    token = session;
                                    commitData();
                                }
                            } else {
                                // Loads the table from storage if it is still empty, so the save
                                // below does not write out only the new row.
                                Tbl tbl = MyApplication.oaZbSet.getTable("oaaction");
                                if (tbl.rows.size() == 0) {
                                    tbl.load();
                                }
                                // A reply containing "200" counts as success and clears the
                                // selection. A "文件送至<users>办理" row is added unless the reply
                                // contains one of the two page markers, and then only if the row
                                // parses without ErrInfo. Its state and time are left blank.
                                if (sessionid.contains("200")) {
                                    list.clear();
                                    if (!sessionid.contains("表单") && !sessionid.contains("右侧灰色背景删除")) {
                                        msg = new String("adocid≈" + unid + "∫item≈" + unid + "∫action≈HoldComplete∫message≈文件送至" + selectedUser + "办理");
                                        row1 = new Row(msg);
                                        if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                            row1.setValue("state", "");
                                            row1.setValue("lastDealTime", "");
                                            tbl.addRow(row1);
                                            tbl.save();
                                        }
                                    }
                                    // The shared request parameters and caches are cleared only on
                                    // success; after a failure they remain for another attempt.
                                    MyApplication.paramsMap.clear();
                                    MyApplication.extraMap.clear();
                                    MyApplication.stringCacheMapExtra.clear();
                                } else {
                                    // Failure path: the row is always written, with state "req"
                                    // and the current time in milliseconds as lastDealTime.
                                    msg = new String("adocid≈" + unid + "∫item≈" + unid + "∫action≈HoldComplete∫message≈办理错误");
                                    row1 = new Row(msg);
                                    row1.setValue("state", "req");
                                    row1.setValue("lastDealTime", System.currentTimeMillis() + "");
                                    tbl.addRow(row1);
                                    tbl.save();
                                }
                                // CLEAR_TOP returns to the existing ZBInfoActivity, passing the
                                // document id and the row text. That text is null if no row was
                                // built in this or an earlier commit.
                                Intent intent = new Intent(ZBMyActivity.this, ZBInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("dealFinish", true);           // 设置回调值
                                intent.putExtra("rowid1", unid);
                                intent.putExtra("rowOAAction", row1 != null ? row1.rowStr : null);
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

    //数据添加操作
    private void setData() {
        // The session token and service address come from this device's row, keyed by
        // MyApplication.macAddress.
        Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
        tbl.load();
        Row row = tbl.rowMap.get(MyApplication.macAddress);
        token = row.getValue("sessionid");
        webservice = row.getValue("webservice");
        intent = getIntent();
        actionBean = (ActionBean) intent.getSerializableExtra("actionBean");
        commitBean = (CommitBean) intent.getSerializableExtra("commitBean");
        unid = intent.getStringExtra("unid");
        // Every group name that does not contain "公司" becomes a group. Each one gets a single
        // blank, unchecked child until its real users are fetched on tap.
        for (int i = 0; i < actionBean.getGroup().size(); i++) {
            if(!actionBean.getGroup().get(i).contains("公司")){
                fatherData = new FatherData();
                fatherData.setTitle(actionBean.getGroup().get(i));
                newOaBean bean1 = new newOaBean();
                bean1.setName("");
                bean1.setCheck(false);
                List<newOaBean> childList = new ArrayList<newOaBean>();
                childList.add(bean1);
                fatherData.setList(childList);
                datas.add(fatherData);
            }
        }
    }

}
