/*
 * Shows one document from the local "oalist" table, identified by the "unid" argument, as a list
 * of label rows and action rows, and carries out the action the user picks against the remote
 * service. onCreateView first reads the session token, then starts a background fetch of comment
 * templates and of an XML action description, and draws the list. When the fetch ends, mHandler
 * redraws the list on the main thread. Taps on list rows lead to a confirm dialog. The chosen
 * commit or send-back then runs on a worker thread, records its outcome in the "oaaction" table,
 * broadcasts it and closes the activity. Request parameters pass between steps through the
 * process-wide MyApplication.paramsMap.
 */
package com.example.netvmeet.newoa.zbfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.AfterTextChangedListener;
import com.example.netvmeet.callback.ChildClickListener;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.activity.TypicalWordsActivity3;
import com.example.netvmeet.newoa.adapter.EmailContentAdapter;
import com.example.netvmeet.newoa.bean.ActionBean;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.YiJianBean;
import com.example.netvmeet.newoa.zaiban.ZBAction1Activity;
import com.example.netvmeet.newoa.zaiban.ZBActionbackActivity;
import com.example.netvmeet.service.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Needs arguments holding "unid", "isYJ" and "Actions". The unid must be a key of the "oalist"
 * table, because the view reads that row without a null check.
 */
public class ZBContentConfigFragment extends Fragment {

    private String id;
    private ListView lv;
    /**
     * The "oalist" table that the shown row comes from; tempSave writes the row back into it.
     */
    private Tbl tbl;
    /**
     * The document row bound to this screen. Its "commentLocal" value holds the comment being
     * edited, and it survives every list rebuild.
     */
    private Row row;
    /**
     * The outcome row last built by yuebi or action; its rowStr goes out in the result broadcast.
     */
    private Row row1;
    private TextView tv_topic;
    private EmailContentAdapter adapter;
    /**
     * The one list the adapter shows. Each initList variant clears it and refills it, so it is
     * never replaced by a new list.
     */
    private ArrayList<Row> rowList;
    private String unid;
    /**
     * Action labels from the arguments, matched by substring. For example, the text "驳回" both sets
     * TH and selects the go2reject path in showDialog.
     */
    private String Actions;
    /**
     * When true, an editable comment row (type 10) is added, and its text is mirrored into
     * paramsMap under "fldYijian".
     */
    private boolean isYJ;
    private String YJ;
    /**
     * YB, TH and WC are set to "1" once the matching label appears in Actions. Nothing in this
     * class clears them, so they stay set across later rebuilds.
     */
    private String YB;
    private String TH;
    private String ZC;
    private String WC;
    private String Proc;
    private String NodeS;
    private String shijian;
    /**
     * Session id, service address and request time are filled by getToken and passed to every
     * Hepers request builder.
     */
    private String token;
    private String webservice;
    private String time;
    /**
     * These three lists are reused on each XML parse. The parsed ActionBean holds references to
     * them rather than separate lists.
     */
    private List<String> flowList = new ArrayList<>();
    private List<String> userList = new ArrayList<>();
    private List<String> groupList = new ArrayList<>();
    private List<ActionBean> actionList = new ArrayList<>();
    /**
     * Written by the initData worker thread and read on the main thread in showDialog. It stays
     * null until an action description has been parsed without error.
     */
    private volatile ActionBean actionBean;
    /**
     * Created in initData; yuebi and action later set its action and extras and send it as the
     * result broadcast, so initData must run before either of them.
     */
    private Intent intent;
    private CommitBean commitBean;
    private String piZhuStr;
    /**
     * Comment templates parsed from the first response. The comment row opens
     * TypicalWordsActivity3 only when this list is non-empty.
     */
    private List<YiJianBean> list;
    /**
     * Counts taps on the details row. Odd counts show the extended field list and even counts
     * return to the normal list.
     */
    private int count = 0;
    private String errStr;
    private String ZBBM;
    private String FirstUser;
    private String rowStr;

    /**
     * The what codes that the initData thread posts to mHandler.
     */
    public static final int MSG_ACTIONS_OK = 1;
    public static final int MSG_ACTIONS_FAIL = 2;
    /**
     * Request code that links startActivityForResult for the template picker to onActivityResult.
     */
    private static final int TYPICAL_WORDS = 0x3d8;


    /**
     * Created without an explicit Looper, so it runs on the thread that builds the fragment.
     * Background results therefore touch views only here. The getContext() checks skip the redraw
     * once the fragment is detached.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ACTIONS_OK:
                    if (getContext() != null) {
                        // A success redraw uses initList, which adds every button that Actions
                        // allows.
                        initList(row, Actions);
                        initAdapter();
                    }
                    break;
                case MSG_ACTIONS_FAIL:
                    if (getContext() != null) {
                        // On failure the extracted error text arrives in msg.obj. The list is
                        // rebuilt with initList2, which leaves out the "完成" button.
                        String errStr1 = (String) msg.obj;
                        initList2(row, Actions,errStr1);
                        initAdapter();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null. A fragment created without arguments would fail at
        // the next line.
        Bundle bundle = getArguments();
        unid = bundle.getString("unid");
        isYJ = bundle.getBoolean("isYJ");
        Actions = bundle.getString("Actions");
        Log.e("Actionsddd", String.valueOf(Actions));
        commitBean = new CommitBean();
    }

    /**
     * The list is drawn at once from Actions and drawn again when the background fetch reports
     * back. That report is posted to the main looper, so it cannot run before this method has set
     * row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_review_detail, null);
        initView(view);
        // The token must come before initData, because the request builders in that thread read
        // token, time and webservice.
        getToken();
        initData();

        // The table is loaded again on each view creation, so the row reflects what tempSave last
        // stored.
        tbl = MyApplication.oaZbSet.getTable("oalist");
        tbl.load();
        row = tbl.rowMap.get(unid);
        tv_topic.setText(row.getValue("zhuti"));
        Log.e("rowasdf", row.rowStr);
        initList(row, Actions);
        initAdapter();
        Log.e("dianji444", "d9aji9");
        return view;
    }

    /**
     * Creates a new adapter over rowList on each call and reattaches both listeners. Every list
     * rebuild has to call this afterwards to show the new rows.
     */
    private void initAdapter() {
        adapter = new EmailContentAdapter(getContext(), rowList);
        lv.setAdapter(adapter);
        adapter.setOnChildClick(new ChildClickListener() {
            @Override
            public void onChildClick(int pos) {
                Log.e("dianji", "d9aji9");
                Row row = rowList.get(pos);
                // Rows are told apart by their "type" value, as set in the initList methods: 6 is
                // a single button, 3 a two-choice row, 11 the details toggle and 10 the comment
                // row.
                switch (row.getValue("type")) {
                    case "6":
                        String os = row.getValue("preCol");
                        // The preCol of a type 6 row names the action: "YueBi" commits as read,
                        // "selFinish" completes, and "sel" only saves locally.
                        if (os.equals("YueBi")) {
                            clickOperate("YueBi", "您确认要“完成”并提交吗？");
                        } else if (os.equals("selFinish")) {
                            clickOperate("HoldComplete", "您确认要“完成”并提交吗？");

                        } else if (os.equals("sel")) {
                            tempSave();

                        }
                        break;
                    case "3":
                        String sel = row.getValue("value");
                        // A type 3 row is the "暂存"/"退回" pair. The value "1" saves locally and "0"
                        // starts a send-back, which showDialog routes by the hint text containing
                        // "退回".
                        if (sel.equals("1")) {
                            tempSave();
                        } else if (sel.equals("0")) {
                            clickOperate("SendBack", "您确认要“退回”并提交吗？");
                        }
                        break;
                    case "11":
                        String preCol = row.getValue("preCol");
                        if (preCol.equals("xiangqing")) {
                            count++;
                            // With count 1 after the first tap, initList1 shows the extended
                            // fields; a second tap makes it 2 and restores the normal list.
                            if (count % 2 == 0) {
                                initList(ZBContentConfigFragment.this.row, Actions);
                                initAdapter();
                            } else {
                                initList1(ZBContentConfigFragment.this.row, Actions);
                                initAdapter();
                            }
                        }
                        break;
                    case "10":
                        Intent typicalWords = new Intent(getActivity(), TypicalWordsActivity3.class);
                        // Templates exist only after initData parsed them, so a tap before then,
                        // or after a failed fetch, does nothing.
                        if (list != null && list.size() > 0) {
                            typicalWords.putExtra("unid", unid).putExtra("time", time).putExtra("token", token).putExtra("webservice", webservice);
                            startActivityForResult(typicalWords, TYPICAL_WORDS);
                        }
                        break;

                }
            }
        });
        // editText列变化的接口
        adapter.setEditAferTextRowChanged(new AfterTextChangedListener() {

            @Override
            public void onAferTextChanged(Row row, String newV) {
                // Copies the edited text into the fragment's row, so that list rebuilds, tempSave
                // and clickOperate all see the current comment.
                String os = row.getValue("preCol");
                if (os.equals("commentLocal")) {
                    ZBContentConfigFragment.this.row.setValue("commentLocal", row.getValue("value"));
                }
            }
        });

    }

    /**
     * Takes a snapshot of the current comment into paramsMap as "fldYijian" before the dialog. The
     * send-back branch of showDialog checks that snapshot, not the row.
     */
    private void clickOperate(String action, String hint) {
        Log.e("dianji333", "d9aji9");
        if (NetTools.isNetworkAvailable(getActivity())) {

            long zhiXingTime = System.currentTimeMillis();
            MyApplication.paramsMap.remove("fldYijian");
            MyApplication.paramsMap.put("fldYijian", row.getValue("commentLocal"));
            showDialog(action, hint);
        } else {
            Toast.makeText(getActivity(), getString(R.string.net_No_internet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the fragment's row, including its current commentLocal, into "oalist" and saves it.
     * Nothing is sent to the server.
     */
    private void tempSave() {
        tbl.addRow(row);
        tbl.save();
        Toast.makeText(getActivity(), "暂存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * The extended view: eight fields, with the details row relabelled "隐藏" so that another tap
     * collapses it. No comment row or action buttons are added, so actions are unavailable until
     * the list is toggled back.
     */
    private void initList1(Row row, String Actions) {
        Log.e("dianji5553", "d9aji9");
        if (rowList == null) {
            rowList = new ArrayList<>();
        } else {
            rowList.clear();
        }
        String[] daIdStrings = { "shijian", "nodename", "proname",
                "xiangqing", "zhubanbumen", "ZSDW", "chaosongdanwei",
                "nigaoren" };
        String[] daNameStrings = { "\t日\t\t期\t", "节点名称", "待办类型", "隐藏",
                "主办部门", "主送单位", "抄送单位", "\t拟稿人\t" };
        int[] daTypeInts = { 0, 0, 0, 11, 0, 0, 0, 0 };
        List<Row> list = Row2ListUtil.buildRowsFromArrays(
                row, daIdStrings, daNameStrings, daTypeInts);
        rowList.addAll(list);
    }

    /**
     * Used after a failed action fetch. It is the same as initList except that it never adds the
     * "完成" button.
     */
    private void initList2(Row row, String Actions,String errStr1) {
        Log.e("dianji6666", "d9aji9");
        if (rowList == null) {
            rowList = new ArrayList<>();
        } else {
            rowList.clear();
        }
        String[] daIdStrings = { "shijian", "nodename", "proname",
                "xiangqing"};
        String[] daNameStrings = { "\t日\t\t期\t", "节点名称", "待办类型", "详情"};
        int[] daTypeInts = { 0, 0, 0, 11 };
        List<Row> list = Row2ListUtil.buildRowsFromArrays(
                row, daIdStrings, daNameStrings, daTypeInts);
        rowList.addAll(list);
        // Without Actions, only the four label rows are shown.
        if (Actions == null) {
            return;
        }

        if (isYJ) {
            Row commentLocal = Row2ListUtil.buildRow(10, "commentLocal",
                    "\t意\t\t见\t", row.getValue("commentLocal"));

            rowList.add(commentLocal);
            if (row.getValue("commentLocal") != null) {
                MyApplication.paramsMap.remove("fldYijian");
                MyApplication.paramsMap.put("fldYijian", row.getValue("commentLocal"));
            }
        }

        if (Actions.contains("阅毕")) {
            YB = "1";
        }
        if (Actions.contains("退回")) {
            TH = "1";
        }
        if (Actions.contains("驳回")) {
            TH = "1";
        }

        if ("1".equals(YB)) {
            Row yuebi = Row2ListUtil.buildRow(6, "YueBi", "阅毕", "");
            rowList.add(yuebi);
        }


        // If send-back is allowed, "暂存" and "退回" share one type 3 row. Otherwise "暂存" is a single
        // type 6 button with preCol "sel", which the click handler maps to tempSave.
        if ("1".equals(TH)) {
            Row sendBack = Row2ListUtil.buildRowWithCn2(3, "暂存", "退回",
                    "sel", "");
            rowList.add(sendBack);
        } else {
            Row sendBack = Row2ListUtil.buildRow(6, "sel", "暂存",
                    "");
            rowList.add(sendBack);
        }


    }


    /**
     * The default list: four label rows, an optional comment row, then buttons chosen from
     * Actions. For example, with isYJ true and Actions "阅毕,退回" it yields seven rows: four labels,
     * the comment, "阅毕" and the "暂存"/"退回" pair.
     */
    private void initList(Row row, String Actions) {
        Log.e("dianji7773", "d9aji9");
        if (rowList == null) {
            rowList = new ArrayList<>();
        } else {
            rowList.clear();
        }
        String[] daIdStrings = { "shijian", "nodename", "proname",
                "xiangqing"};
        String[] daNameStrings = { "\t日\t\t期\t", "节点名称", "待办类型", "详情"};
        int[] daTypeInts = { 0, 0, 0, 11 };
        List<Row> list = Row2ListUtil.buildRowsFromArrays(
                row, daIdStrings, daNameStrings, daTypeInts);
        rowList.addAll(list);

        if (Actions == null) {
            return;
        }

        if (isYJ) {
            Row commentLocal = Row2ListUtil.buildRow(10, "commentLocal",
                    "\t意\t\t见\t", row.getValue("commentLocal"));

            rowList.add(commentLocal);
            if (row.getValue("commentLocal") != null) {
                MyApplication.paramsMap.remove("fldYijian");
                MyApplication.paramsMap.put("fldYijian", row.getValue("commentLocal"));
            }
        }

        if (Actions.contains("阅毕")) {
            YB = "1";
        }
        // Only this variant checks for "完成", which adds the selFinish button mapped to
        // HoldComplete.
        if (Actions.contains("完成")) {
            WC = "1";
        }

        if (Actions.contains("退回")) {
            TH = "1";
        }
        if (Actions.contains("驳回")) {
            TH = "1";
        }

        if ("1".equals(YB)) {
            Row yuebi = Row2ListUtil.buildRow(6, "YueBi", "阅毕", "");
            rowList.add(yuebi);
        }
        if ("1".equals(WC)) {
            Row yuebi = Row2ListUtil.buildRow(6, "selFinish", "完成", "");
            rowList.add(yuebi);
        }

        if ("1".equals(TH)) {
            Row sendBack = Row2ListUtil.buildRowWithCn2(3, "暂存", "退回",
                    "sel", "");
            rowList.add(sendBack);
        } else {
            Row sendBack = Row2ListUtil.buildRow(6, "sel", "暂存",
                    "");
            rowList.add(sendBack);
        }

    }


    /**
     * Reads the stored session for this device from "oapwdlist", keyed by
     * MyApplication.macAddress. Every relogin path calls it again to pick up the renewed
     * sessionid. A missing row for the key stops with a NullPointerException.
     */
    private void getToken() {
        Log.e("dianji888", "d9aji9");
        // The time value is taken fresh on each call and passed with the token to the request
        // builders.
        time = String.valueOf(System.currentTimeMillis());
        Tbl tbl1 = MyApplication.oaSet2.getTable("oapwdlist");
        tbl1.load();
        Row row1 = tbl1.rowMap.get(MyApplication.macAddress);
        token = row1.getValue("sessionid");
        webservice = row1.getValue("webservice");
    }


    /**
     * Runs two requests in order on a new thread: comment templates, then the action description.
     * The second request starts only if the first returned list markup. If the first response
     * neither asks for login nor contains "<li", no message is posted and the initial list stays.
     */
    private void initData() {
        Log.e("dianji22", "d9aji9");
        intent = new Intent("com.example.netvmeet.msgList.MsgMain");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A bean already published means the fetch has succeeded, so repeated calls do
                // nothing.
                if (actionBean != null) {
                    return;
                }
                String gotopiPi = Hepers.getPiZhu(MyApplication.paramsMap.get("fldRateBM"),
                        unid, time, token, webservice);
                Log.e("piZhu", gotopiPi);
                byte[] bytes = Hepers.Req1(gotopiPi);
                try {

                    piZhuStr = new String(bytes, "GB18030");
                    Log.e("piZhu", piZhuStr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // A response containing "欢迎登录" triggers EmailHelpers.reLogin. If that returns
                // non-null, the token is refreshed and the whole fetch restarts on a new thread.
                if (piZhuStr.contains("欢迎登录")) {
                    if (EmailHelpers.reLogin() != null) {
                        getToken();
                        initData();
                    }
                } else if (piZhuStr.contains("<li")) {
                    Gson gson = new Gson();
                    list = gson.fromJson(piZhuStr, new
                            TypeToken<List<YiJianBean>>() {
                            }.getType());
                    String gotoAction = Hepers.Action(unid, token, webservice);
                    Log.e("resStr1552", gotoAction);
                    byte[] bytes1 = Hepers.Req1(gotoAction);
                    try {
                        String resStr = new String(bytes1, "GB18030");
                        Log.e("resStr122",resStr);


                        // Any response containing "err" is treated as a failure. Anything else is
                        // parsed as XML whose root children describe flows, groups, users and pass
                        // values.
                        if (!resStr.contains("err")) {
                            try {
                                DocumentBuilderFactory factory = DocumentBuilderFactory
                                        .newInstance();
                                DocumentBuilder builder = factory.newDocumentBuilder();
                                Document document = builder.parse(new InputSource(
                                        new StringReader(resStr)));
                                Element root = document.getDocumentElement();
                                NodeList childrenList = root.getChildNodes();
                                // The bean is built locally and only assigned to the field after
                                // the loop, so the main thread never sees a half-filled bean.
                                ActionBean actionBean = new ActionBean();
                                flowList.clear();
                                userList.clear();
                                groupList.clear();
                                for (int i = 0; i < childrenList.getLength(); i++) {
                                    Node childNode = childrenList.item(i);
                                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Element childElement = (Element) childNode;
                                        // Each flow element adds one entry: its text if it has a
                                        // child node, or else its "id" attribute. Its "nnt"
                                        // attribute replaces Nnt1, so the last flow's nnt is kept.
                                        if (childElement.getNodeName().equals("flow")) {
                                            String name = childElement.getAttribute("nnt");
                                            actionBean.setNnt1(name);
                                            if (childElement.getFirstChild() == null) {
                                                String id = childElement.getAttribute("id");
                                                flowList.add(id);
                                                actionBean.setNnt(flowList);
                                            } else {
                                                String nodeIdValue = childElement.getFirstChild().getNodeValue();
                                                flowList.add(nodeIdValue);
                                                actionBean.setNnt(flowList);
                                            }
                                        }
                                        if (childElement.getNodeName().equals("group")) {
                                            // Group, grouptype, user, usertype and pass elements
                                            // are read from their first child. If such an element
                                            // is empty, the exception is caught below, the field
                                            // is left unset and the OK message is still sent.
                                            String nodeGroupValue = childElement.getFirstChild().getNodeValue();
                                            groupList.add(nodeGroupValue);
                                            actionBean.setGroup(groupList);
                                        }
                                        if (childElement.getNodeName().equals("grouptype")) {
                                            String nodeGrouptypeValue = childElement.getFirstChild().getNodeValue();
                                            actionBean.setGrouptype(nodeGrouptypeValue);
                                        }
                                        if (childElement.getNodeName().equals("user")) {
                                            String nodeUserValue = childElement.getFirstChild().getNodeValue();
                                            userList.add(nodeUserValue);
                                            actionBean.setUser(userList);
                                        }
                                        if (childElement.getNodeName().equals("usertype")) {
                                            String nodeUserTypeValue = childElement.getFirstChild().getNodeValue();
                                            actionBean.setUserType(nodeUserTypeValue);
                                        }
                                        if (childElement.getNodeName().equals("pass")) {
                                            String nodePassValue = childElement.getFirstChild().getNodeValue();
                                            actionBean.setPass(nodePassValue);
                                        }

                                    }
                                }
                                Log.e("actionBean", actionBean.toString());
                                ZBContentConfigFragment.this.actionBean = actionBean;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Sent even when parsing failed. The OK branch of mHandler ignores
                            // msg.obj.
                            Message msg = mHandler.obtainMessage();
                            msg.obj = errStr;
                            msg.what = MSG_ACTIONS_OK;
                            mHandler.sendMessage(msg);
                        } else {
                            // Pulls the text between the error message opening and its closing
                            // tag. For example, a response ending in `<message
                            // type="error"><abc></message>` gives "abc". Without that marker the
                            // whole response becomes the error text.
                            if (resStr.contains("<message type=\"error\"><")) {
                                String[] split = resStr.split("<message type=\"error\"><");
                                if (split[1] != null) {
                                    String[] split1 = split[1].split("></message>");
                                    if (split1[0] != null) {
                                        errStr = split1[0];
                                    }
                                }
                            } else {
                                errStr = resStr;
                            }
                            Log.e("errStr", errStr);
                            Message msg = mHandler.obtainMessage();
                            msg.obj = errStr;
                            msg.what = MSG_ACTIONS_FAIL;
                            mHandler.sendMessage(msg);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    private void initView(View view) {
        lv = view.findViewById(R.id.car_lv);
        tv_topic = view.findViewById(R.id.tv_topic);

    }

    /**
     * Runs only after the user confirms. It routes on the hint first, so any hint containing "退回"
     * is a send-back, whatever action was passed. Then "YueBi" commits directly, and anything else
     * uses the parsed actionBean.
     */
    public void showDialog(final String action, final String hint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(hint);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                if (NetTools.isNetworkAvailable(getActivity())) {
                    if (hint.contains("退回")) {//退回
                        String gopreflow;
                        // Send-back with comment requires a non-blank "fldYijian" snapshot.
                        // Reject, or send-back to the previous handler, builds a go2reject request
                        // from the document fields stored in paramsMap. All other cases use a
                        // plain gopreflow request.
                        if (Actions.contains("意见退回")) {
                            String rowYiJIan = MyApplication.paramsMap.get("fldYijian");
                            if (rowYiJIan == null
                                    || rowYiJIan.trim().length() == 0) {
                                Toast.makeText(getActivity(), "请填写意见！",
                                        Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                gopreflow = Hepers.gopreflow(token, unid, webservice);
                                getSendBack(gopreflow);
                            }
                        } else if (Actions.contains("驳回") || Actions.contains("退回上一办理人")) {//驳回
                            gopreflow = Hepers.go2reject(token, MyApplication.paramsMap.get("fldLogDbName")
                                    , MyApplication.paramsMap.get("fldCaseDocUNID"), MyApplication.paramsMap.get("fldLogID"),
                                    MyApplication.paramsMap.get("fldNodeName"), MyApplication.paramsMap.get("fldActDocUNID"), webservice);
                            getSendBack(gopreflow);
                        } else {
                            gopreflow = Hepers.gopreflow(token, unid, webservice);
                            getSendBack(gopreflow);
                        }

                    } else if (action.contains("YueBi")) {
                        // Marks the request as "阅毕" and drops any earlier flow choice before
                        // committing.
                        MyApplication.paramsMap.remove("ActionName");
                        MyApplication.paramsMap.remove("fldActStatus");
                        MyApplication.paramsMap.put("ActionName", "阅毕");
                        MyApplication.paramsMap.put("fldActStatus", "<阅毕>");
                        MyApplication.paramsMap.remove("fldFlowSelected");
                        yuebi(action);
                    } else {
                        if (action.equals("HoldComplete")) {
                            MyApplication.paramsMap.remove("ActionName");
                            MyApplication.paramsMap.remove("fldActStatus");
                            MyApplication.paramsMap.put("ActionName", "完成");
                            MyApplication.paramsMap.put("fldActStatus", "<完成>");
                        }
                        // If the action fetch has not finished or failed, confirming "完成" does
                        // nothing further.
                        if (actionBean != null) {
                            if (actionBean.getNnt() != null) {
                                commitBean.setfldYijian(row.getValue("commentLocal"));
                                // The whole flow list is searched as one string, and the first
                                // match of "返回拟稿人", "结束" or "归档" in that order wins. Otherwise the
                                // user picks the next step in ZBAction1Activity.
                                if (actionBean.getNnt().toString().contains("返回拟稿人")) {
                                    MyApplication.paramsMap.remove("fldFlowSelected");
                                    if (actionBean.getNnt() != null) {
                                        // Entries use "|" separators and the part after the first
                                        // "|" is sent. For example, "f1|拟稿人" sends "拟稿人". An entry
                                        // without "|" would throw.
                                        String[] split = actionBean.getNnt().get(0).split("\\|");
                                        MyApplication.paramsMap.put("fldFlowSelected", split[1]);
                                    }
                                    MyApplication.paramsMap.remove("fldGroupSelected");
                                    if (actionBean.getGroup().size() > 0) {
                                        String[] split1 = actionBean.getGroup().get(0).split("\\|");
                                        MyApplication.paramsMap.put("fldGroupSelected", split1[1]);
                                    }
                                    action(action, MyApplication.paramsMap.get("fldUserSelected"));
                                } else if (actionBean.getNnt().toString().contains("结束")) {
                                    MyApplication.paramsMap.remove("fldFlowSelected");
                                    if (actionBean.getNnt() != null) {
                                        String[] split = actionBean.getNnt().get(0).split("\\|");
                                        MyApplication.paramsMap.put("fldFlowSelected", split[1]);
                                    }
                                    MyApplication.paramsMap.remove("fldGroupSelected");
                                    MyApplication.paramsMap.remove("fldUserSelected");
                                    // Ending the flow sends fixed group and user values and
                                    // commits through yuebi with "结束" as both action and message.
                                    MyApplication.paramsMap.put("fldGroupSelected", "完成");
                                    MyApplication.paramsMap.put("fldUserSelected", "<完成>");
                                    yuebi("结束");
                                } else if (actionBean.getNnt().toString().contains("归档")) {
                                    MyApplication.paramsMap.remove("fldFlowSelected");
                                    if (actionBean.getNnt() != null) {
                                        String[] split = actionBean.getNnt().get(0).split("\\|");
                                        MyApplication.paramsMap.put("fldFlowSelected", split[1]);
                                    }
                                    action(action, "归档");
                                } else {
                                    Intent intent = new Intent(getActivity(), ZBAction1Activity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("unid", unid);
                                    bundle.putSerializable("actionBean", actionBean);
                                    bundle.putSerializable("commitBean", commitBean);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Runs the send-back request on a worker thread. The response's input fields are copied by
     * name into MyApplication.stringCacheMapSub. When that map holds any entry,
     * ZBActionbackActivity is opened to finish the send-back. Any exception, including a null
     * response, shows the error toast.
     */
    private void getSendBack(final String gopreflow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // For a reject, the request is sent first and the comment is saved second. Only
                // the reject response is then checked for the login page.
                if (Actions.contains("驳回")) {
                    byte[] req = Hepers.Req(gopreflow);
                    String save2ArchiveStr = Hepers.SaveBackYiJian(token,
                            MyApplication.paramsMap.get("fldLogDbName")
                            , MyApplication.paramsMap.get("fldCaseDocUNID"), MyApplication.paramsMap.get("fldLogID"),
                            MyApplication.paramsMap.get("fldNodeName"), MyApplication.paramsMap.get("fldYijian"), webservice);
                    Hepers.Req(save2ArchiveStr);
                    try {
                        String resStr = new String(req, "GB18030");
                        if (resStr.contains("欢迎登录")) {
                            if (EmailHelpers.reLogin() != null) {
                                getToken();
                                // After relogin, the reject request is rebuilt with the new token
                                // and the method calls itself on a new thread.
                                String refreshedGopreflow = Hepers.go2reject(token, MyApplication.paramsMap.get("fldLogDbName")
                                        , MyApplication.paramsMap.get("fldCaseDocUNID"), MyApplication.paramsMap.get("fldLogID"),
                                        MyApplication.paramsMap.get("fldNodeName"), MyApplication.paramsMap.get("fldActDocUNID"), webservice);
                                getSendBack(refreshedGopreflow);
                            }
                        } else {
                            org.jsoup.nodes.Document document = Jsoup.parse(resStr);
                            Elements allElements = document.select("input");
                            for (org.jsoup.nodes.Element element : allElements) {
                                String key = element.attr("name");
                                String value = element.attr("value");
                                MyApplication.stringCacheMapSub.put(key, value);
                            }
                            if (MyApplication.stringCacheMapSub.size() > 0) {
                                Intent intent = new Intent(getActivity(), ZBActionbackActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("unid", unid);
                                Log.e("unid", unid);
                                bundle.putString("actions", Actions);
                                bundle.putSerializable("actionBean", actionBean);
                                bundle.putSerializable("commitBean", commitBean);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                    }
                } else {
                    // Here the comment is saved before the send-back request. The request is
                    // rebuilt from the current token and unid rather than taken from the argument.
                    if (Actions.contains("意见退回")) {
                        String save2ArchiveStr = Hepers.SaveBackYiJian(token, MyApplication.paramsMap.get("fldLogDbName")
                                , MyApplication.paramsMap.get("fldCaseDocUNID"), MyApplication.paramsMap.get("fldLogID"),
                                MyApplication.paramsMap.get("fldNodeName"), MyApplication.paramsMap.get("fldYijian"), webservice);
                        byte[] req = Hepers.Req(save2ArchiveStr);
                    }
                    String gopreflow = Hepers.gopreflow(token, unid, webservice);
                    byte[] req = Hepers.Req(gopreflow);
                    try {
                        String resStr = new String(req, "GB18030");
                        org.jsoup.nodes.Document document = Jsoup.parse(resStr);
                        Elements allElements = document.select("input");
                        for (org.jsoup.nodes.Element element : allElements) {
                            String key = element.attr("name");
                            String value = element.attr("value");
                            MyApplication.stringCacheMapSub.put(key, value);
                        }
                        if (MyApplication.stringCacheMapSub.size() > 0) {
                            Intent intent = new Intent(getActivity(), ZBActionbackActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("unid", unid);
                            Log.e("unid", unid);
                            bundle.putString("actions", Actions);
                            bundle.putSerializable("actionBean", actionBean);
                            bundle.putSerializable("commitBean", commitBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                    }
                }
            }
        }).start();
    }

    /**
     * Worker threads cannot show a toast directly, so the toast is posted to the handler's thread.
     * It is skipped when the fragment has no activity.
     */
    private void showError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "办理错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Commits the document with an empty user. The request text is built on the calling thread and
     * sent on a worker thread. Whatever the outcome, the result is broadcast with the "OA_Handle1"
     * action and the hosting activity is closed.
     */
    private void yuebi(final String action) {
        try {
            final String gotoYueBi = Hepers.Commit(unid, token, "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] yueBiBt = Hepers.Req(gotoYueBi);

                    try {
                        Tbl tblAction = MyApplication.oaZbSet.getTable("oaaction");

                        // The "oaaction" table is loaded only when it holds no rows, so rows
                        // already in memory are not reloaded.
                        if (tblAction.rows.size() == 0) {

                            tblAction.load();
                        }
                        String resStr = new String(yueBiBt, "GB18030");
                        if (resStr.contains("欢迎登录")) {

                            if (EmailHelpers.reLogin() != null) {
                                getToken();
                                yuebi(action);
                            }
                        } else {
                            Log.e("resStr", resStr);
                            // Any reply without "200" counts as a failure. It is logged as a
                            // "HoldComplete" entry with state "req" and the current time, whatever
                            // the action was.
                            if (!resStr.contains("200")) {
                                String errInfo = "adocid≈" + unid + "∫item≈" + unid + "∫action≈" + "HoldComplete" + "∫message≈" + "办理错误";
                                row1 = new Row(errInfo);
                                row1.setValue("state", "req");
                                row1.setValue("lastDealTime", "" + System.currentTimeMillis());

                                tblAction.addRow(row1);
                                tblAction.save();
                            } else {
                                // On success the entry takes the passed action as both action and
                                // message, with empty state and time. The shared parameter maps
                                // are then cleared, so the next document starts without leftover
                                // fields.
                                String xiangXi = "adocid≈" + unid + "∫item≈" + unid + "∫action≈" + action + "∫message≈" + action;
                                row1 = new Row(xiangXi);

                                if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                    row1.setValue("state", "");
                                    row1.setValue("lastDealTime", "");
                                    tblAction.addRow(row1);
                                    tblAction.save();
                                }
                                MyApplication.paramsMap.clear();
                                MyApplication.paramsMap.clear();
                                MyApplication.stringCacheMapExtra.clear();
                            }
                            intent.setAction("iHN.chng.com.cn.OA_Handle1");
                            intent.putExtra("rowStr", row1.rowStr);
                            intent.putExtra("rowid1", unid);
                            getActivity().sendBroadcast(intent);
                            getActivity().finish();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Like yuebi, but commits to a named user. The name comes from the last entry of
     * actionBean.getUser() that has a "|" separator, and show_msg becomes the logged message. For
     * example, users ["1|a", "2|b"] send "b". With no users, name stays null.
     */
    private void action(final String action, final String show_msg) {
        String name = null;

        try {
            for (int i = 0; i < actionBean.getUser().size(); i++) {
                String userName = actionBean.getUser().get(i);
                String[] split = userName.split("\\|");
                name = split[1];
                commitBean.setfldUserSelected(split[1]);
            }

            final String gotoYueBi = Hepers.Commit(unid, token, name);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] yueBiBt = Hepers.Req(gotoYueBi);

                    try {
                        Tbl tblAction = MyApplication.oaZbSet.getTable("oaaction");
                        if (tblAction.rows.size() == 0) {

                            tblAction.load();
                        }
                        String resStr = new String(yueBiBt, "GB18030");
                        if (resStr.contains("欢迎登录")) {
                            if (EmailHelpers.reLogin() != null) {
                                getToken();
                                action(action, show_msg);
                            }
                        } else {
                            if (!resStr.contains("200")) {
                                String errInfo = "adocid≈" + unid + "∫item≈" + unid + "∫action≈" + "HoldComplete" + "∫message≈" + "办理错误";
                                row1 = new Row(errInfo);
                                row1.setValue("state", "req");
                                row1.setValue("lastDealTime", "" + System.currentTimeMillis());
                                tblAction.addRow(row1);
                                tblAction.save();
                            } else {
                                String xiangXi = "adocid≈" + unid + "∫item≈" + unid + "∫action≈" + action + "∫message≈" + show_msg;
                                row1 = new Row(xiangXi);
                                if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
                                    row1.setValue("state", "");
                                    row1.setValue("lastDealTime", "");
                                    tblAction.addRow(row1);
                                    tblAction.save();
                                }
                                MyApplication.paramsMap.clear();
                                MyApplication.paramsMap.clear();
                                MyApplication.stringCacheMapExtra.clear();
                            }
                            intent.setAction("iHN.chng.com.cn.OA_Handle1");
                            intent.putExtra("rowid1", unid);
                            intent.putExtra("rowStr", row1.rowStr);
                            getContext().sendBroadcast(intent);
                            getActivity().finish();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the comment unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == TYPICAL_WORDS) {
            // The chosen template is appended after a space to the comment currently shown in the
            // list. For example, "ok" plus "同意" gives "ok 同意". The list is then rebuilt with
            // initList to show it.
            String typicalComment = data.getStringExtra("typicalComment");//常用意见
            String rowListValue = getRowListValue("commentLocal");
            row.setValue("commentLocal", rowListValue + " " + typicalComment);
            initList(row, Actions);
            initAdapter();

        }


    }

    /**
     * Returns the "value" of the first list row whose preCol matches, or "" when the key is empty
     * or no row matches.
     */
    private String getRowListValue(String preCol) {
        if (TextUtils.isEmpty(preCol)) {
            return "";
        }

        for (Row row : rowList) {
            if (preCol.equals(row.getValue("preCol"))) {
                return row.getValue("value");
            }
        }

        return "";
    }

}
