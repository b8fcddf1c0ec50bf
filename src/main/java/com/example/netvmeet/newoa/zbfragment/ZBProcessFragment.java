/*
 * Loads and shows the approval flow of one case as a list. onCreate reads the log database name
 * and case id from the arguments. On first view creation, initData reads the stored session id and
 * web service, then a worker thread chains three requests: a page scraped for the fldViewDb and
 * fldView values, a JSON query giving start and total, and an XML view whose viewentry elements
 * become FlowShowBean rows. The rows reach mHandler, which stores them in hashMap under CaseID1
 * and rebuilds the adapter.
 */
package com.example.netvmeet.newoa.zbfragment;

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

public class ZBProcessFragment extends Fragment {

	/**
	 * Code for a finished flow list; it is the only code mHandler acts on.
	 */
	private static final int HANDER_WHAT = 402;
	private static final int HANDER_WHAT1 = 403;
	private static final int HANDER_WHAT2 = 404;
	private String LogDbName;
	private ListView listView;
	private FlowAdapter adapter;
	private String CaseID;
	private String CaseID1;
	private ArrayList<FlowShowBean> emailBeanList = new ArrayList<>();
	private FlowShowBean flowShowBean;
	/**
	 * Flow rows keyed by CaseID1; mHandler clears it before each put, so it holds at most one
	 * entry.
	 */
	private HashMap<String, ArrayList<FlowShowBean>> hashMap = new HashMap<>();
	private String token;
	private String webservice;
	/**
	 * The last fldViewDb and fldView values found in the first reply; both feed the second
	 * request.
	 */
	private String db;
	private String v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		LogDbName = args.getString("LogDbName");
		CaseID = args.getString("CaseID");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_listview, null);
		listView = (ListView) view.findViewById(R.id.listview1);
		// Data is fetched only when nothing is stored yet; otherwise the stored rows are shown
		// straight away.
		if (hashMap == null || hashMap.size() == 0 || hashMap.get(CaseID1).size() == 0) {
			initData();
			// Runs right after the fetch starts, so the adapter first gets whatever hashMap holds
			// for CaseID1 and is rebuilt by refresh when the rows arrive.
			initAdapter();
		} else {
			initAdapter();
		}
		return view;
	}

	private void initAdapter() {
		// A new FlowAdapter is created on each call rather than updating the old one.
		adapter = new FlowAdapter(this.getActivity(), hashMap.get(CaseID1));
		listView.setAdapter(adapter);
	}

	private void initData() {
		// Current time in milliseconds, sent as MAUTHEN with all three requests of this load.
		final String MAUTHEN = String.valueOf(System.currentTimeMillis());
		Tbl oapwdtbl = MyApplication.oaSet2.getTable("oapwdlist");
		oapwdtbl.load();
		Row oapwdRow = oapwdtbl.rowMap.get(MyApplication.macAddress);
		token = oapwdRow.getValue("sessionid");
		webservice = oapwdRow.getValue("webservice");

		final String Flow;
		// Only the part before the first double quote is the case id. For example, abc"x gives
		// abc, which is stored in CaseID1 and used as the map key.
		if (CaseID.contains("\"")) {
			String[] caseID2 = CaseID.split("\"");
			CaseID1 = caseID2[0];
			Flow = Hepers.Flow1(LogDbName, caseID2[0], token, MAUTHEN, webservice);
		} else {
			CaseID1 = CaseID;
			Flow = Hepers.Flow1(LogDbName, CaseID, token, MAUTHEN, webservice);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network calls run off the main thread, and the first reply is decoded as gb2312.
				byte[] data = Hepers.Req(Flow);
				String response = null;
				try {
					response = new String(data, "gb2312");
					// A login page in the reply triggers reLogin, and on a non-null result
					// initData starts the whole load again with a fresh timestamp and thread.
					if (response.contains("欢迎登录")) {

						String result = EmailHelpers.reLogin();
						if (result != null) {
							initData();
						}
					} else {
						// Finds tags named fldViewDb and keeps the value up to its closing quote;
						// with several matches the last one wins, so value="vdb" ...> yields vdb.
						String regex = "<.*name=\"fldViewDb\".*?value=\"(.*?)>";
						Pattern compile = Pattern.compile(regex);
						Matcher matcher = compile.matcher(response);
						while (matcher.find()) {
							db = matcher.group(1);
							String[] split3 = db.split("\"");
							db = split3[0];
						}

						String regex1 = "<.*name=\"fldView\".*?value=\"(.*?)>";
						Pattern compile1 = Pattern.compile(regex1);
						Matcher matcher1 = compile1.matcher(response);
						while (matcher1.find()) {
							v = matcher1.group(1);
							String[] split4 = v.split("\"");
							v = split4[0];
						}

						String Flow2 = Hepers.Flow2(db, CaseID1, token, MAUTHEN, v, webservice);
						byte[] data1 = Hepers.Req1(Flow2);
						String response1 = new String(data1, "gb2312");
						// start and total from the JSON reply select the rows of the third
						// request, whose reply is decoded as utf-8.
						FlowBean flowBean = new Gson().fromJson(response1, FlowBean.class);
						String start = flowBean.getStart();
						String total = flowBean.getTotal();
						String Flow3 = Hepers.Flow3(LogDbName, start, token, MAUTHEN, total, webservice);
						byte[] data2 = Hepers.Req1(Flow3);
						String response2 = new String(data2, "utf-8");
						// 1、创建文档构建器工厂
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// 2、创建文档构建器实例
						DocumentBuilder builder = factory.newDocumentBuilder();
						// 3、解析返回的xml内容，构建文档
						Document document = builder.parse(new InputSource(new StringReader(response2)));
						// 4、获取xml文档对象的根节点
						Element documentElement = document.getDocumentElement();
						// 5、获取根节点的所有基本元素节点（指定元素名向下所有层）
						NodeList stuList = documentElement.getElementsByTagName("viewentry");
						ArrayList<FlowShowBean> flowList = new ArrayList<>();
						// Each viewentry becomes one bean. Its child elements are matched by their
						// name attribute, and the text child of $fldCompleteDate, $fldNodeUsers
						// and $fldComment sets time, name and comment. A missing field leaves that
						// property unset.
						for (int i = 0; i < stuList.getLength(); i++) {
							FlowShowBean flowShowBean = new FlowShowBean();
							Element stuElement = (Element) stuList.item(i);
							NodeList nodes = stuElement.getChildNodes();
							for (int j = 0; j < nodes.getLength(); j++) {
								if (nodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
									Element stuname = (Element) nodes.item(j);
									String attributeName = stuname.getAttribute("name");
									if (attributeName.equals("$fldCompleteDate")) {
										NodeList nodes1 = stuname.getChildNodes();
										for (int k = 0; k < nodes1.getLength(); k++) {
											if (nodes1.item(k).getNodeType() == Node.ELEMENT_NODE) {
												Element stuame = (Element) nodes1.item(k);
												if (stuame.getNodeName().equals("text")) {
													flowShowBean.setTime(stuame.getTextContent());
												}
											}
										}
									}

									if (attributeName.equals("$fldNodeUsers")) {
										NodeList nodes1 = stuname.getChildNodes();
										for (int l = 0; l < nodes1.getLength(); l++) {
											if (nodes1.item(l).getNodeType() == Node.ELEMENT_NODE) {
												Element stuname1 = (Element) nodes1.item(l);
												if (stuname1.getNodeName().equals("text")) {
													flowShowBean.setName(stuname1.getTextContent());
												}
											}
										}
									}

									if (attributeName.equals("$fldComment")) {
										NodeList nodes1 = stuname.getChildNodes();
										for (int l = 0; l < nodes1.getLength(); l++) {
											if (nodes1.item(l).getNodeType() == Node.ELEMENT_NODE) {
												Element stuname1 = (Element) nodes1.item(l);
												if (stuname1.getNodeName().equals("text")) {
													flowShowBean.setComment(stuname1.getTextContent());
												}
											}
										}
									}
								}
							}
							flowList.add(flowShowBean);
						}
						// Results go back through mHandler so the list is touched only on the
						// handler's thread.
						Message msg = mHandler.obtainMessage();
						msg.what = HANDER_WHAT;
						msg.obj = flowList;
						mHandler.sendMessage(msg);
						Log.e("hashMap", flowList.toString() + "====");
					}
				} catch (Exception e) {
					// Any parse or network failure is only printed; no message is sent, so the
					// list keeps what it showed before.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDER_WHAT:
				if (mHandler != null) {
					// The rows are copied into emailBeanList, the same list object stored in
					// hashMap, so the map entry holds the latest rows.
					emailBeanList.clear();
					emailBeanList.addAll((ArrayList<FlowShowBean>) msg.obj);
					hashMap.clear();
					hashMap.put(CaseID1, emailBeanList);
					refresh();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the adapter from hashMap rather than notifying the existing one.
	 */
	public void refresh() {
		initAdapter();
	}

}
