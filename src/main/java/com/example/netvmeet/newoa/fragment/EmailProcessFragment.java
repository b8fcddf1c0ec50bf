/*
 * Fetches a case's workflow history in a chain of server requests and shows each step's time,
 * handler and comment in a list. initData resolves the case id and runs the requests on a worker
 * thread. The first reply gives view identifiers, the second is JSON giving a start and total, and
 * the third is XML with one viewentry per step. The parsed FlowShowBean objects are stored in
 * hashMap under CaseID1, and a HANDER_WHAT message makes refresh rebuild the adapter on the main
 * thread. emailBeanList and hashMap are cleared at the start of each fetch, and the worker thread
 * writes them.
 */
package com.example.netvmeet.newoa.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.adapter.FlowAdapter;
import com.example.netvmeet.newoa.bean.FlowBean;
import com.example.netvmeet.newoa.bean.FlowShowBean;
import com.example.netvmeet.service.MyApplication;
import com.google.gson.Gson;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 流程
 */

public class EmailProcessFragment extends Fragment {

    private ListView listView;
    private String LogDbName;
    private String CaseID;
    /**
     * Rows for the current fetch; the same list object is stored in hashMap, so clearing it also
     * empties the mapped entry.
     */
    private ArrayList<FlowShowBean> emailBeanList = new ArrayList<>();
    private FlowShowBean flowShowBean;
    /**
     * Maps the cleaned case id to its step list; only the entry for CaseID1 is read.
     */
    private HashMap<String, ArrayList<FlowShowBean>> hashMap = new HashMap<>();
    private static final int HANDER_WHAT = 402;
    private static final int HANDER_WHAT1 = 403;
    private static final int HANDER_WHAT2 = 404;
    private FlowAdapter adapter;
    /**
     * CaseID with anything after the first double quote removed; set in initData and used as the
     * map key.
     */
    private String CaseID1;
    /**
     * The last fldView value found in the first reply, passed into the second request.
     */
    private String viewValue;
    /**
     * The last fldViewDb value found in the first reply, passed into the second request.
     */
    private String db;
    private String token;
    private String webservice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
         LogDbName = arguments.getString("LogDbName");
         CaseID = arguments.getString("CaseID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_listview, null);
        listView = (ListView) view.findViewById(R.id.listview1);
        // When the map is empty a fetch is started; initAdapter then runs before the worker thread
        // finishes, and the list is filled later by refresh.
        if (hashMap == null || hashMap.size() == 0 ||hashMap.get(CaseID1).size() == 0) {
            initData();
            initAdapter();
        }else {
            initAdapter();
        }
        return view;
    }

    private void initAdapter() {
        // The adapter is built around the list currently mapped to CaseID1.
        adapter = new FlowAdapter(getActivity(), hashMap.get(CaseID1));
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        String flow;
        // A single timestamp is passed to all three requests of one fetch.
        String currentTime = String.valueOf(System.currentTimeMillis());
        Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
        tbl.load();
        // The login row for this device, keyed by MyApplication.macAddress, supplies the session
        // token and service address.
        Row row = tbl.rowMap.get(MyApplication.macAddress);
        token = row.getValue("sessionid");
        webservice = row.getValue("webservice");
        // A case id such as 'A1B2"x' is cut at the quote to 'A1B2', and the cut value is used both
        // for the request and as the map key.
        if (CaseID.contains("\"")) {
            String[] split = CaseID.split("\"");
            CaseID1 = split[0];
            flow = Hepers.Flow1(LogDbName, split[0], token, currentTime,webservice);
        }else {
            CaseID1 = CaseID;
            flow = Hepers.Flow1(LogDbName, CaseID, token, currentTime,webservice);
        }
        Log.e("flow", flow);
        // Both collections are cleared before the worker starts, so a new fetch never appends to
        // old results.
        emailBeanList.clear();
        hashMap.clear();
        final String finalFlow = flow;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = Hepers.Req(finalFlow);
                String AttStr = null;
                try {
                    // The first reply is decoded as GB2312.
                    AttStr = new String(bytes,"gb2312");
                    Log.e("AttStr",AttStr);
                    // If the reply contains 欢迎登录, the code logs in again and, when reLogin returns
                    // non-null, restarts the whole fetch by calling initData again.
                    if (AttStr.contains("欢迎登录")){
                        String s = EmailHelpers.reLogin();
                        if (s!=null){
                            initData();
                        }
                    }else{
                        // The group runs from after value=" to the next '>' and is then cut at the
                        // first quote. For example, value="abc" /> yields abc. Because the loop
                        // keeps overwriting, the last match in the page wins.
                        Pattern p = Pattern.compile("<.*name=\"fldViewDb\".*?value=\"(.*?)>");
                        Matcher m = p.matcher(AttStr);
                        while (m.find()) {
                            db = m.group(1);
                            String[] split = db.split("\"");
                            db = split[0];
                        }
                        Pattern p1 = Pattern.compile("<.*name=\"fldView\".*?value=\"(.*?)>");
                        Matcher m1 = p1.matcher(AttStr);
                        while (m1.find()) {
                            viewValue = m1.group(1);
                            String[] split1 = viewValue.split("\"");
                            viewValue = split1[0];

                        }
                        // The second request depends on db and viewValue from the first reply.
                        String flow2 = Hepers.Flow2(db,CaseID1,token,currentTime, viewValue,webservice);
                        Log.e("flow2",flow2);
                        byte[] flow2Str = Hepers.Req1(flow2);
                        String flow2Str2 = null;
                        try {
                            flow2Str2 = new String(flow2Str, "gb2312");
                            Log.e("flow2Str",flow2Str2);
                            Gson gson = new Gson();
                            // The JSON reply must map onto FlowBean, whose start and total fields
                            // choose the range requested from the third request.
                            FlowBean flowBean = gson.fromJson(flow2Str2, FlowBean.class);
                            String flow3 = Hepers.Flow3(LogDbName, flowBean.getStart(), token, currentTime, flowBean.getTotal(),webservice);
                            Log.e("flow3",flow3);
                            byte[] flow3Str = Hepers.Req1(flow3);
                             // The third reply, unlike the first two, is decoded as UTF-8 before
                             // XML parsing.
                             String flow3Str2 = new String(flow3Str, "utf-8");
                            Log.e("flow3Str",flow3Str2);
                            //解析xml
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.parse(new InputSource(new StringReader(flow3Str2)));
                            Element root = document.getDocumentElement();
                            // Each viewentry element becomes one list row, in document order.
                            NodeList viewentry = root.getElementsByTagName("viewentry");
                            for (int i = 0 ; i < viewentry.getLength(); i++){
                                    // A fresh bean per entry, so steps do not share values; a
                                    // field missing from an entry stays unset on that bean.
                                    flowShowBean = new FlowShowBean();
                                    Element item = (Element) viewentry.item(i);
                                    NodeList entrydata = item.getChildNodes();
                                    // Only element children are examined; whitespace text nodes
                                    // between them are skipped by the node-type test.
                                    for(int j = 0; j < entrydata.getLength(); j++){
                                        if(entrydata.item(j).getNodeType() == Node.ELEMENT_NODE){
                                            Element entry = (Element) entrydata.item(j);
                                            String name = entry.getAttribute("name");
                                            // The date, user and comment each come from the text
                                            // content of a "text" child under the entry whose name
                                            // attribute matches; if there are several, the last
                                            // one wins.
                                            if(name.equals("$fldCompleteDate")){
                                                NodeList childNodes = entry.getChildNodes();
                                                for(int k = 0; k < childNodes.getLength(); k++){
                                                    if(childNodes.item(k).getNodeType() == Node.ELEMENT_NODE){
                                                        Element time = (Element) childNodes.item(k);
                                                        if(time.getNodeName().equals("text")){
                                                            String nodeValue = time.getTextContent();
                                                            flowShowBean.setTime(nodeValue);
                                                        }
                                                    }
                                            }
                                        }
                                            if(name.equals("$fldNodeUsers")){
                                                NodeList childNodes = entry.getChildNodes();
                                                for(int k = 0; k < childNodes.getLength(); k++){
                                                    if(childNodes.item(k).getNodeType() == Node.ELEMENT_NODE){
                                                        Element time = (Element) childNodes.item(k);
                                                        if(time.getNodeName().equals("text")){
                                                            String nodeValue = time.getTextContent();
                                                            flowShowBean.setName(nodeValue);
                                                        }
                                                    }
                                                }
                                            }
                                        if(name.equals("$fldComment")){
                                            NodeList childNodes = entry.getChildNodes();
                                            for(int k = 0; k < childNodes.getLength(); k++){
                                                if(childNodes.item(k).getNodeType() == Node.ELEMENT_NODE){
                                                    Element time = (Element) childNodes.item(k);
                                                    if(time.getNodeName().equals("text")){
                                                        String nodeValue = time.getTextContent();
                                                        flowShowBean.setComment(nodeValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Every viewentry adds a row, even one that matched none of the
                                // three names.
                                emailBeanList.add(flowShowBean);
                            }
                            // Published under the cleaned id, which is the key initAdapter and
                            // refresh read.
                            hashMap.put(CaseID1,emailBeanList);
                            // The views are not touched here; the worker thread only posts
                            // HANDER_WHAT.
                            Message msg = mHandler.obtainMessage();
                            msg.what = HANDER_WHAT;
                            mHandler.sendMessage(msg);
                            Log.e("hashMap",hashMap.toString()+"====");
                        } catch (Exception e) {
                            // A parsing or request failure after the first reply is only logged,
                            // no message is sent, and the list keeps whatever it showed before.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * The handler is created with the fragment, so it runs on the main thread and can safely
     * rebuild the list view.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // HANDER_WHAT is the only code acted on; any other value is ignored.
                case HANDER_WHAT:
                    refresh();
                    break;
            }
        }
    };


    /**
     * Builds a new adapter instead of notifying the old one, because hashMap may have been cleared
     * and refilled since the first adapter was made.
     */
    public void refresh() {
        adapter = new FlowAdapter(getActivity(), hashMap.get(CaseID1));
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
