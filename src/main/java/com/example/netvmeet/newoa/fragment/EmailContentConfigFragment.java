/*
 * Shows one office-workflow item loaded from the local "oalist" table as a list of labelled rows
 * (date, node, type, details, an optional opinion field and action buttons) and carries out the
 * action the user confirms on it. onCreateView reads the session token, asks the server which
 * actions are available (initData), and builds the list at once with initList, building it again
 * when the answer arrives. A tap goes through initAdapter's listener to tempSave, the
 * typical-words screen, or clickOperate and showDialog, which fill the shared
 * MyApplication.paramsMap and then call getSendBack, action or yuebi. Those send on background
 * threads, write the outcome to the "oaaction" table, broadcast it and finish the host activity.
 */
package com.example.netvmeet.newoa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.example.netvmeet.newoa.activity.EmailAction1Activity;
import com.example.netvmeet.newoa.activity.EmailActionbackActivity;
import com.example.netvmeet.newoa.activity.TypicalWordsActivity3;
import com.example.netvmeet.newoa.adapter.EmailContentAdapter;
import com.example.netvmeet.newoa.bean.ActionBean;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.YiJianBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint("HandlerLeak")
public class EmailContentConfigFragment extends Fragment {

	/**
	 * Key of the record in the oalist table; it is also sent as the document id in every request.
	 */
	private String unid;
	private String token;
	/**
	 * When true, initList and initList2 add the editable opinion row (type 10) under the basic
	 * rows.
	 */
	private boolean isYJ;
	private ListView lv;
	private EmailContentAdapter adapter;
	private List<YiJianBean> list;
	public static final int MSG_ACTIONS_FAIL = 2;
	public static final int MSG_ACTIONS_OK = 1;
	/**
	 * Set to "1" by initList or initList2 when Actions contains "阅毕". No code here sets it back,
	 * so once set it stays set for the life of the fragment.
	 */
	private String YB;
	private String YJ;
	private String ZBBM;
	private String ZC;
	private String time;
	private String shijian;
	private String errStr;
	/**
	 * Set to "1" when Actions contains "退回" or "驳回". It decides whether the last row is the
	 * two-part temp-save/send-back row (type 3) or a plain temp-save button (type 6).
	 */
	private String TH;
	/**
	 * Set to "1" only by initList when Actions contains "完成". initList2 never reads it, so the
	 * error layout has no finish button.
	 */
	private String WC;
	private String FirstUser;
	private String Proc;
	private String piZhuStr;
	/**
	 * Comma-free text of action names from the fragment arguments. The list builders, showDialog
	 * and getSendBack test it with contains(), so any substring match counts.
	 */
	private String Actions;
	private String NodeS;
	private TextView tv_topic;
	private String id;
	private String webservice;
	/**
	 * Built from the server's XML in initData. It is set to null when parsing throws, and
	 * showDialog then skips the whole commit branch.
	 */
	private ActionBean actionBean;
	/**
	 * Created in initData and reused by yuebi as the broadcast intent, so yuebi depends on
	 * initData having run first.
	 */
	private Intent intent;
	/**
	 * Filled afresh by each initData response. It is cleared before parsing so entries from an
	 * earlier response do not pile up.
	 */
	private List<String> flowList = new ArrayList<String>();
	private List<String> userList = new ArrayList<String>();
	private List<String> groupList = new ArrayList<String>();
	private CommitBean commitBean;
	private List<ActionBean> actionList = new ArrayList<ActionBean>();
	private Tbl tbl;
	/**
	 * The oalist record shown on screen. Edits to the opinion are written into its "commentLocal"
	 * value, which tempSave persists and clickOperate forwards.
	 */
	private Row row;
	/**
	 * Backing list handed to every new EmailContentAdapter. The list builders clear and refill
	 * this same instance rather than replacing it.
	 */
	private ArrayList<Row> rowList;
	/**
	 * Last record written to the oaaction table by yuebi; its rowStr is put into the broadcast.
	 */
	private Row row1;
	private String rowStr;
	/**
	 * Counts taps on the details row. An odd count shows the extended list from initList1 and an
	 * even count returns to initList, so taps toggle between the two.
	 */
	private int count = 0;

	/**
	 * Rebuilds the list from Actions on MSG_ACTIONS_OK, or with the error text in msg.obj on
	 * MSG_ACTIONS_FAIL. The getContext() check skips the rebuild once the fragment is detached.
	 * showNetError also posts its toast through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACTIONS_OK:
				if (getContext() != null) {
					initList(row, Actions);
					initAdapter();
				}
				break;
			case MSG_ACTIONS_FAIL:
				if (getContext() != null) {
					String errMsg = (String) msg.obj;
					initList2(row, Actions, errMsg);
					initAdapter();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created. Without them getArguments()
		// returns null and the next line throws.
		Bundle bundle = getArguments();
		unid = bundle.getString("unid");
		isYJ = bundle.getBoolean("isYJ");
		Actions = bundle.getString("Actions");
		commitBean = new CommitBean();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_content_review_detail, null);
		initView(view);

		// getToken must run before initData, because the request built there uses token and
		// webservice. initView must come first because the later steps write into lv and tv_topic.
		getToken();
		initData();
		// The row field is assigned here, after the request has been issued. The response callback
		// in initData reads it when it rebuilds the list.
		tbl = MyApplication.oaSet2.getTable("oalist");
		tbl.load();
		row = tbl.rowMap.get(unid);
		tv_topic.setText(row.getValue("zhuti"));
		Log.e("rowasdf",row.rowStr);
		// Builds a first list straight from Actions so the screen is filled before the server
		// answers. initData's callback later builds it again over the same rowList.
		initList(row, Actions);
		initAdapter();
		Log.e("dianji444","d9aji9");
		return view;
	}

	
	/**
	 * Creates a new adapter on each call and binds both listeners again. Every list rebuild
	 * therefore ends with a call here so the ListView shows the refilled rowList.
	 */
	private void initAdapter() {
		adapter = new EmailContentAdapter(getContext(), rowList);
		lv.setAdapter(adapter);
		adapter.setOnChildClick(new ChildClickListener() {
			@Override
			public void onChildClick(int pos) {
				Log.e("dianji","d9aji9");
				// This local row is the tapped list entry; it shadows the field holding the oalist
				// record. Its "type" and "preCol" values decide what the tap does.
				Row row = rowList.get(pos);
				String type = row.getValue("type");
				// Type 6 rows are single buttons keyed by preCol. Type 3 is the
				// temp-save/send-back pair, where value "1" saves locally and "0" asks to send
				// back. Type 10 is the opinion row, and type 11 is the details toggle.
				switch (type) {
				case "6":
					String preCol = row.getValue("preCol");
					if (preCol.equals("YueBi")) {
						clickOperate("YueBi", "您确认要“完成”并提交吗？");
					} else if (preCol.equals("selFinish")) {
						clickOperate("HoldComplete", "您确认要“完成”并提交吗？");
					} else if (preCol.equals("sel")) {
						tempSave();

					}
					break;
				case "3":
					// 这个是退回的情况，点击进行退回操作，并且进行暂存操作
					String value = row.getValue("value");
					if (value.equals("1")) {
						tempSave();
					} else if (value.equals("0")) {
						clickOperate("SendBack", "您确认要“退回”并提交吗？");
					}
					break;
				// Opens the typical-words picker. Its result comes back in onActivityResult under
				// TYPICAL_WORDS and is appended to the opinion.
				case "10":
					Intent intent = new Intent(getActivity(),
							TypicalWordsActivity3.class);
					intent.putExtra("unid", unid);
					intent.putExtra("time", time);
					intent.putExtra("token", token);
					intent.putExtra("webservice", webservice);
					startActivityForResult(intent, TYPICAL_WORDS);
					break;
				case "11":
					String preCol1 = row.getValue("preCol");
					if (preCol1.equals("xiangqing")) {
						// Parity example: the first tap makes count 1, which is odd, so initList1
						// shows the eight-field view. The second tap makes it 2, which is even, so
						// initList restores the short view with the buttons.
						count++;
						if (count%2 ==0){
							initList(EmailContentConfigFragment.this.row, Actions);
							initAdapter();
						}else{
							initList1(EmailContentConfigFragment.this.row, Actions);
							initAdapter();
						}
					}
				default:
					break;
				}
			}
		});
		// Keeps the record's "commentLocal" in step with the opinion field as the user types.
		// tempSave and clickOperate read the typed text from there.
		adapter.setEditAferTextRowChanged(new AfterTextChangedListener() {
			@Override
			public void onAferTextChanged(Row row, String editable) {
				String preCol = row.getValue("preCol");
				if (preCol.equals("commentLocal")) {
					// The qualified name is needed because the listener's own row parameter hides
					// the field.
					EmailContentConfigFragment.this.row.setValue("commentLocal",row.getValue("value"));
				}
			}});
	}

	/**
	 * Runs only when a network is available; otherwise it shows the no-internet toast and no
	 * dialog. The current opinion is copied into paramsMap as "fldYijian", which showDialog checks
	 * for the "意见退回" case and getSendBack sends with the opinion-save request.
	 */
	private void clickOperate(String action, String alert) {
		Log.e("dianji333","d9aji9");
		boolean isNet = NetTools.isNetworkAvailable(getActivity());
		if (isNet) {
			long millis = System.currentTimeMillis();
			MyApplication.paramsMap.remove("fldYijian");
			MyApplication.paramsMap.put("fldYijian", row.getValue("commentLocal"));
			showDialog(action, alert);
		} else {
			Toast.makeText(getActivity(), getString(R.string.net_No_internet),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Writes the in-memory record, including the typed opinion, back to the oalist table and saves
	 * it. No request is sent.
	 */
	private void tempSave() {
		tbl.addRow(row);
		tbl.save();
		Toast.makeText(getActivity(), "暂存成功", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Extended view shown by the details toggle. It has eight read-only fields and no opinion or
	 * action rows, so nothing in this view can submit.
	 */
	private void initList1(final Row row, final String actions) {
		Log.e("dianji5553","d9aji9");
		if (rowList == null) {
			rowList = new ArrayList<Row>();
		} else {
			rowList.clear();
		}
		// keys, ceilNames and types are kept in step: each position pairs a record key with its
		// label and row type. An entry added to one array needs matching entries in the other two.
		String[] keys = new String[]{"shijian", "nodename", "proname", "xiangqing", "zhubanbumen", "ZSDW", "chaosongdanwei", "nigaoren"};
		String[] ceilNames = new String[]{"\t日\t\t期\t", "节点名称", "待办类型", "隐藏", "主办部门", "主送单位", "抄送单位", "\t拟稿人\t"};
		int[] types = new int[]{0, 0, 0, 11, 0, 0, 0, 0};
		ArrayList<Row> rows = Row2ListUtil.buildRowsFromArrays(row, keys, ceilNames, types);
		rowList.addAll(rows);

	}

	/**
	 * Layout used when the server's answer was an error. The errMsg parameter is not shown in the
	 * list; the rows match initList except that no finish button is added.
	 */
	private void initList2(final Row row, String actions, String errMsg) {
		Log.e("dianji6666","d9aji9");
		if (rowList == null) {
			rowList = new ArrayList<Row>();
		} else {
			rowList.clear();
		}
		String[] keys = new String[]{"shijian", "nodename", "proname", "xiangqing"};
		String[] ceilNames = new String[]{"\t日\t\t期\t", "节点名称", "待办类型", "详情"};
		int[] types = new int[]{0, 0, 0, 11};
		ArrayList<Row> rows = Row2ListUtil.buildRowsFromArrays(row, keys, ceilNames, types);
		rowList.addAll(rows);
		// With no Actions, only the four basic rows appear, with no opinion field and no buttons.
		if (actions == null) {
			return;
		}else{
			if (isYJ){
				int type = 10;
				String key = "commentLocal";
				String name = "\t意\t\t见\t";
				String value = row.getValue("commentLocal");
				Row row1 = Row2ListUtil.buildRow(type, key, name, value);
				rowList.add(row1);
				if (row.getValue("commentLocal") != null) {
					MyApplication.paramsMap.remove("fldYijian");
					MyApplication.paramsMap.put("fldYijian",row.getValue("commentLocal"));
				}
			}
			// "退回" and "驳回" both set TH, so either word yields the same combined
			// temp-save/send-back row.
			if (actions.contains("阅毕")) {
				YB = "1";
			}
			if (actions.contains("退回")) {
				TH = "1";
			}
			if (actions.contains("驳回")) {
				TH = "1";
			}
			if ("1".equals(YB)) {
				int type = 6;
				String key = "YueBi";
				String name = "阅毕";
				String value = "";
				Row row1 = Row2ListUtil.buildRow(type, key, name, value);
				rowList.add(row1);
			}
			if ("1".equals(TH)) {
				int type = 3;
				String key = "sel";
				String value = "";
				String cn = "暂存";
				Row row1 = Row2ListUtil.buildRowWithCn2(type, cn, "退回", key,
						value);
				rowList.add(row1);
			} else {
				int type = 6;
				String key = "sel";
				String name = "暂存";
				String value = "";
				Row row1 = Row2ListUtil.buildRow(type, key, name, value);
				rowList.add(row1);
			}
		}

	}

	/**
	 * Normal layout: four fixed info rows, then, if Actions is present, the optional opinion row,
	 * the "阅毕" and "完成" buttons as flagged, and always a last temp-save row.
	 */
	private void initList(final Row row, String actions) {
		Log.e("dianji7773","d9aji9");
		if (rowList == null) {
			rowList = new ArrayList<Row>();
		} else {
			rowList.clear();
		}

		//基本信息--固定
		String[] keys = new String[]{"shijian", "nodename", "proname", "xiangqing"};
		String[] ceilNames = new String[]{"\t日\t\t期\t", "节点名称", "待办类型", "详情"};
		int[] types = new int[]{0, 0, 0, 11}; //基本信息
		ArrayList<Row> rows = Row2ListUtil.buildRowsFromArrays(row, keys, ceilNames, types);
		rowList.addAll(rows);

		// Returning early leaves only the info rows, so no action can be started from this screen.
		if (actions == null) {
			return;
		}else{
			//意见
			if (isYJ){
				int type = 10;
				String key = "commentLocal";
				String name = "\t意\t\t见\t";
				String value = row.getValue("commentLocal");
				Row row1 = Row2ListUtil.buildRow(type, key, name, value);
				rowList.add(row1);
				// The opinion is also copied into paramsMap at build time, so a stored comment is
				// available to showDialog even if the user never edits it.
				if (row.getValue("commentLocal") != null) {
					MyApplication.paramsMap.remove("fldYijian");
					MyApplication.paramsMap.put("fldYijian",row.getValue("commentLocal"));
				}
			}

			//根据内容动态添加
			if (actions.contains("阅毕")) {
				YB = "1";
			}
			if (actions.contains("完成")) {
				WC = "1";
			}
			if (actions.contains("退回")) {
				TH = "1";
			}
			if (actions.contains("驳回")) {
				TH = "1";
			}

			if ("1".equals(YB)) {
				int type = 6;
				String key = "YueBi";
				String name = "阅毕";
				String value = "";
				Row row1 = Row2ListUtil.buildRow(type, key, name, value);
				rowList.add(row1);
			}

			if ("1".equals(WC)) {
				int type = 6;
				String key = "selFinish";
				String name = "完成";
				String value = "";
				Row row1 = Row2ListUtil.buildRow(type, key, name, value);
				rowList.add(row1);
			}

			// Only one of these two rows is ever added. The type 3 row carries both temp-save and
			// send-back, so the separate send-back button is not needed.
			if ("1".equals(TH)) {
				int type = 3;
				String key = "sel";
				String value = "";
				String cn = "暂存";
				Row row1 = Row2ListUtil.buildRowWithCn2(type, cn, "退回", key,
						value);
				rowList.add(row1);
			} else {
				int type = 6;
				String key = "sel";
				String name = "暂存";
				String value = "";
				Row row1 = Row2ListUtil.buildRow(type, key, name, value);
				rowList.add(row1);
			}

		}

	}

	/**
	 * Returns the "value" of the first list row whose preCol equals the argument. It returns ""
	 * for an empty argument or when no row matches, for example when isYJ is false and the opinion
	 * row is absent.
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

	/**
	 * Sets the token and webservice address from the "oapwdlist" row keyed by this device's MAC
	 * address, and stamps time with the current millis for the typical-words screen. It is called
	 * again after a re-login to pick up the new session id. A missing row makes row1 null and the
	 * call throws.
	 */
	private void getToken() {
		Log.e("dianji888","d9aji9");
		time = String.valueOf(System.currentTimeMillis());
		Tbl tbl1 = MyApplication.oaSet2.getTable("oapwdlist");
		tbl1.load();
		Row row1 = tbl1.rowMap.get(MyApplication.macAddress);
		token = row1.getValue("sessionid");
		webservice = row1.getValue("webservice");
	}

	/**
	 * Asks the server which actions apply to this item. The reply is decoded as GB18030, and the
	 * list is rebuilt from it with initList or, on an error reply, initList2.
	 */
	private void initData() {
		Log.e("dianji22","d9aji9");
		intent = new Intent(
				"com.example.netvmeet.msgList.MsgMain");
		String rowStr = Hepers.Action(unid, token, webservice);
		Log.e("resStr1552",rowStr);
		SocketClient.getInstance().fetchData(rowStr, new BytesResponseCallback<byte[]>() {
			@Override
			public void onSuccess(byte[] resp) {
				try {
					String resStr = new String(resp,"GB18030");
					Log.e("resStr122",resStr);
					// Any occurrence of "err" in the reply, even inside normal text, sends it to
					// the error branch.
					if (!resStr.contains("err")) {
						try {
							DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
							DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
							InputSource is = new InputSource(new StringReader(resStr));
							Document doc = domBuilder.parse(is);
							Element root = doc.getDocumentElement();
							NodeList names = root.getChildNodes();
							// Direct child elements of the root are read: flow, group, grouptype,
							// user, usertype and pass. Each entry later split on "|" in showDialog
							// and action is expected to hold its value after the first "|".
							actionBean = new ActionBean();
							flowList.clear();
							userList.clear();
							groupList.clear();
							for (int i = 0; i < names.getLength(); i++) {
								if (names.item(i).getNodeType() == Node.ELEMENT_NODE) {
									Element name = (Element) names.item(i);
									if (name.getNodeName().equals("flow")) {
										// Called once for each flow element, so the last call
										// carries the last flow's "nnt" attribute.
										String action = name.getAttribute("nnt");
										actionBean.setNnt1(action);
										// A flow with no child content is identified by its "id"
										// attribute; otherwise its first text node is used.
										if (name.getFirstChild() == null) {
											String id = name.getAttribute("id");
											flowList.add(id);
											actionBean.setNnt(flowList);
										} else {
											String id = name.getFirstChild().getNodeValue();
											flowList.add(id);
											actionBean.setNnt(flowList);
										}
									}if (name.getNodeName().equals("group")) {
										String group = name.getFirstChild()
												.getNodeValue();
										groupList.add(group);
										actionBean.setGroup(groupList);
									}if (name.getNodeName().equals("grouptype")) {
										String grouptype = name
												.getFirstChild()
												.getNodeValue();
										actionBean.setGrouptype(grouptype);
									}if (name.getNodeName().equals("user")) {
										String user = name.getFirstChild()
												.getNodeValue();
										userList.add(user);
										actionBean.setUser(userList);
									}
									if (name.getNodeName().equals("usertype")) {
										String usertype = name
												.getFirstChild()
												.getNodeValue();
										actionBean.setUserType(usertype);
									}
									if (name.getNodeName().equals("pass")) {
										String pass = name.getFirstChild()
												.getNodeValue();
										actionBean.setPass(pass);
									}
								}
							}
							Log.e("actionBean", actionBean.toString());
						} catch (Exception e) {
							e.printStackTrace();
							// A null actionBean makes showDialog skip the commit branch, while the
							// list below is still rebuilt.
							actionBean = null;
						}
						initList(row, Actions);
						initAdapter();
					}else {
						// Extracts the text between the error marker and "></message>". For
						// example, a reply containing <message type="error"><bad
						// session></message> gives errStr "bad session". A reply without the
						// marker is shown in full.
						if (resStr.contains("<message type=\"error\"><")) {
							String[] s1 = resStr
									.split("<message type=\"error\"><");
							if (s1[1] != null) {
								String s2[] = s1[1].split("></message>");
								if (s2[0] != null) {
									errStr = s2[0];
								}
							}
						} else {
							errStr = resStr;
						}
						Log.e("errStr",errStr);
						initList2(row, Actions, errStr);
						initAdapter();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}});
	}

	private void initView(View view) {
		lv = view.findViewById(R.id.car_lv);
		tv_topic = view.findViewById(R.id.tv_topic);
	}

	/**
	 * Confirms the action and, after re-checking the network, picks a path. A prompt mentioning
	 * "退回" goes to getSendBack; "YueBi" goes straight to yuebi; anything else (HoldComplete) is
	 * routed by the flows in actionBean.
	 */
	public void showDialog(final String action, final String hintText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(hintText);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (NetTools.isNetworkAvailable(getActivity())) {
					if (hintText.contains("退回")) {
						// The "意见退回" send-back needs a non-blank opinion; otherwise it stops with
						// a toast and sends nothing.
						if (Actions.contains("意见退回")) {
							if (MyApplication.paramsMap.get("fldYijian") == null
									|| MyApplication.paramsMap.get("fldYijian")
											.trim().length() == 0) {
								Toast.makeText(getActivity(), "请填写意见！",
										Toast.LENGTH_LONG).show();
							} else {
								String sendBackReq = Hepers.gopreflow(
										token, unid, webservice);
								getSendBack(sendBackReq);
							}
						} else if (Actions.contains("驳回")
								|| Actions.contains("退回上一办理人")) {
							// "驳回" or "退回上一办理人" uses the reject request, built from log and case
							// values that must already be in paramsMap.
							String sendBackReq = Hepers.go2reject(token, MyApplication.paramsMap.get("fldLogDbName"),
									MyApplication.paramsMap.get("fldCaseDocUNID"), MyApplication.paramsMap.get("fldLogID"),
									 MyApplication.paramsMap.get("fldNodeName"), MyApplication.paramsMap.get("fldActDocUNID"), webservice);
							getSendBack(sendBackReq);
						} else {
							String sendBackReq = Hepers.gopreflow(
									token, unid, webservice);
							getSendBack(sendBackReq);
						}
					} else if (action.contains("YueBi")) {

						// ActionName and fldActStatus are removed and put back so the stored
						// values are exactly these. fldFlowSelected is dropped because the "阅毕"
						// commit sends no flow choice.
						MyApplication.paramsMap.remove("ActionName");
						MyApplication.paramsMap.remove("fldActStatus");
						MyApplication.paramsMap.put("ActionName", "阅毕");
						MyApplication.paramsMap.put("fldActStatus", "<阅毕>");
						MyApplication.paramsMap.remove("fldFlowSelected");
						yuebi(action);
					} else {
						// Only HoldComplete sets the "完成" status here. Other actions reaching this
						// branch keep whatever status is already in paramsMap.
						if (action.equals("HoldComplete")) {

							MyApplication.paramsMap.remove("ActionName");
							MyApplication.paramsMap.remove("fldActStatus");
							MyApplication.paramsMap.put("ActionName", "完成");
							MyApplication.paramsMap.put("fldActStatus", "<完成>");
						}

						// The checks below use getNnt().toString(), so each test matches if any
						// flow entry contains the text. They are tried in order: return to
						// drafter, a single ending flow, archive, an ending nnt or read-finished,
						// and otherwise the flow-picker screen.
						if (actionBean != null && actionBean.getNnt() != null) {
							commitBean.setfldYijian(row.getValue("commentLocal"));
							if (actionBean.getNnt().toString().contains("返回拟稿人")) {

								MyApplication.paramsMap
										.remove("fldFlowSelected");
								if (actionBean.getNnt() != null) {
									String[] parts;
									// Takes the part after the first "|" of the first flow. For
									// example, "返回拟稿人|F1" sets fldFlowSelected to "F1". An entry
									// without "|" makes parts[1] throw.
									parts = actionBean.getNnt().get(0)
											.split("\\|");
									MyApplication.paramsMap.put(
											"fldFlowSelected", parts[1]);
								}
								
								MyApplication.paramsMap.remove("fldGroupSelected");
								if (actionBean.getGroup().size()>0){
									String[] parts;
									parts = actionBean.getGroup().get(0)
											.split("\\|");
									MyApplication.paramsMap.put(
											"fldGroupSelected", parts[1]);
								}
								action(action, MyApplication.paramsMap.get("fldUserSelected"));
								
							}else if (actionBean.getNnt().toString()
										.contains("结束")&&actionBean.getNnt().size()==1) {

									// A single flow containing "结束" is committed directly with
									// fixed group and user selections of "完成" and "<完成>", and with
									// "结束" as the recorded action.
									MyApplication.paramsMap
											.remove("fldFlowSelected");
									if (actionBean.getNnt() != null) {
										String[] parts;
										parts = actionBean.getNnt().get(0)
												.split("\\|");
										MyApplication.paramsMap.put(
												"fldFlowSelected", parts[1]);
									}
									MyApplication.paramsMap.remove("fldGroupSelected");
									MyApplication.paramsMap.remove("fldUserSelected");
									MyApplication.paramsMap.put(
											"fldGroupSelected", "完成");
									MyApplication.paramsMap.put(
											"fldUserSelected", "<完成>");
									yuebi("结束");
											
							}else if (actionBean.getNnt().toString()
										.contains("归档")) {

									// For an archive flow, action joins the user selections and
									// submits. The "归档" argument is passed along but the group
									// selection is left as it was.
									MyApplication.paramsMap
											.remove("fldFlowSelected");
									if (actionBean.getNnt() != null) {
										String[] parts;
										parts = actionBean.getNnt().get(0)
												.split("\\|");
										MyApplication.paramsMap.put(
												"fldFlowSelected", parts[1]);
									}
									action(action, "归档");
									
							} else if (actionBean.getNnt1()
									.equals("<结束>")
									|| actionBean.getNnt().toString()
											.contains("阅办完毕")) {

								// For an ending flow, the status is forced to "完成" whatever action
								// was confirmed.
								MyApplication.paramsMap
										.remove("fldFlowSelected");
								if (actionBean.getNnt() != null) {
									String[] parts;
									parts = actionBean.getNnt().get(0)
											.split("\\|");
									MyApplication.paramsMap.put(
											"fldFlowSelected", parts[1]);
								}
								MyApplication.paramsMap.remove("fldGroupSelected");
								MyApplication.paramsMap.remove("fldUserSelected");
								MyApplication.paramsMap.remove("ActionName");
								MyApplication.paramsMap.remove("fldActStatus");
								MyApplication.paramsMap.put("ActionName", "完成");
								MyApplication.paramsMap.put("fldActStatus", "<完成>");
								List<String> group = actionBean.getGroup();
								List<String> user = actionBean.getUser();
								String end = "";
								String start = "";
								// Concatenates the part after "|" of every group entry with no
								// separator. For example, ["g|A","g|B"] gives fldGroupSelected
								// "AB".
								if (group.size()>0){
									for (int j = 0; j < group.size(); j++){
										String[] strings = group.get(j).split("\\|");
										start +=strings[1];
									}
									MyApplication.paramsMap.put("fldGroupSelected", start);
								}
								// The user list only decides whether fldUserSelected is set. When
								// set, it is the fixed "<完成>", whatever the users are.
								if (user.size()>0){
									for (int j = 0; j < user.size(); j++){
										String[] strings1 = user.get(j).split("\\|");
										end += strings1[1];
									}
									MyApplication.paramsMap.put("fldUserSelected", "<完成>");
								}
								yuebi("结束");
							}else {
									// No flow matched a direct case, so the user picks the next
									// flow in EmailAction1Activity, which receives the parsed
									// actionBean and commitBean.
									Intent intent = new Intent(getActivity(),
											EmailAction1Activity.class);
									Bundle bundle = new Bundle();
									bundle.putString("unid", unid);
									bundle.putSerializable("actionBean",
											(Serializable) actionBean);
									bundle.putSerializable("commitBean",
											commitBean);
									intent.putExtras(bundle);
									
									startActivity(intent);
							}
						}
					}

				} else {
					Toast.makeText(getActivity(), "网络异常,请检查当前的网络连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/** Tells the user, on the main thread, that a step-back or reject request failed. */
	private void showNetError() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getContext() != null) {
					Toast.makeText(getContext(), "网络异常,请检查当前的网络连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs on a new thread. The reject path also re-logs in and retries, while the preflow path
	 * does not. On success the hidden form inputs from the HTML reply are cached and
	 * EmailActionbackActivity is opened; on a decoding or parsing failure showNetError reports it
	 * on the main thread.
	 */
	private void getSendBack(final String rowStr){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reject request is sent first, and the opinion is saved with a second
				// request. Only the first reply is inspected.
				if (Actions.contains("驳回")) {
					byte[] resp = Hepers.Req(rowStr);
					String saveYiJianReq = Hepers.SaveBackYiJian(token, MyApplication.paramsMap.get("fldLogDbName"),
							MyApplication.paramsMap.get("fldCaseDocUNID"), MyApplication.paramsMap.get("fldLogID"), MyApplication.paramsMap
							.get("fldNodeName"), MyApplication.paramsMap.get("fldYijian"), webservice);
					Hepers.Req(saveYiJianReq);
					try {
						String s = new String(resp, "GB18030");
						// A reply containing the login page's "欢迎登录" means the session expired. A
						// new session that differs from token triggers getToken and a retry with a
						// freshly built request. If reLogin returns null or the same session,
						// nothing more is done.
						if (s.contains("欢迎登录")) {
							String session = EmailHelpers.reLogin();
							if (session != null && !session.equals(token)) {
								getToken();
								String sendBackReq = Hepers.go2reject(token, MyApplication.paramsMap.get("fldLogDbName"),
										MyApplication.paramsMap.get("fldCaseDocUNID"), MyApplication.paramsMap.get("fldLogID"),
										MyApplication.paramsMap.get("fldNodeName"), MyApplication.paramsMap.get("fldActDocUNID"), webservice);
								getSendBack(sendBackReq);
							}
						} else {
							// Each input element's name and value is put into
							// MyApplication.stringCacheMapSub. This map is not cleared here, so
							// entries from earlier calls also count toward the size check below.
							for (org.jsoup.nodes.Element inputElement : org.jsoup.Jsoup.parse(s)
									.select("input")) {
								String key = inputElement.attr("name");
								String value = inputElement
										.attr("value");
								MyApplication.stringCacheMapSub.put(key, value);
							}

							if (MyApplication.stringCacheMapSub.size() > 0) {
								Intent intent = new Intent(getActivity(),
										EmailActionbackActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("unid", unid);
								Log.e("unid", unid);
								bundle.putString("actions", Actions);
								bundle.putSerializable("actionBean",
										(Serializable) actionBean);
								bundle.putSerializable("commitBean",
										commitBean);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showNetError();
					}
				} else {
					// For "意见退回" the opinion is saved before stepping back. The step-back request
					// is built again here from token and unid, so the rowStr argument is used only
					// on the reject path.
					if (Actions.contains("意见退回")) {
						byte[] resp = Hepers.Req(Hepers.SaveBackYiJian(token, MyApplication.paramsMap.get("fldLogDbName"),
								MyApplication.paramsMap.get("fldCaseDocUNID"), MyApplication.paramsMap.get("fldLogID"),
								MyApplication.paramsMap.get("fldNodeName"), MyApplication.paramsMap.get("fldYijian"), webservice));
					}
					byte[] resp = Hepers.Req(Hepers.gopreflow(token,
							unid, webservice));
					try {
						String s = new String(resp, "GB18030");
						for (org.jsoup.nodes.Element inputElement : org.jsoup.Jsoup.parse(s)
								.select("input")) {
							String key = inputElement.attr("name");
							String value = inputElement.attr("value");
							MyApplication.stringCacheMapSub.put(key, value);
						}
						if (MyApplication.stringCacheMapSub.size() > 0) {
							Intent intent = new Intent(getActivity(),
									EmailActionbackActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("unid", unid);
							Log.e("unid", unid);
							bundle.putString("actions", Actions);
							bundle.putSerializable("actionBean",
									(Serializable) actionBean);
							bundle.putSerializable("commitBean",
									commitBean);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showNetError();
					}

				}
			}
		}).start();
	}

	/**
	 * The commit request is built on the calling thread with an empty user selection, then sent on
	 * a new thread. The result is recorded in the "oaaction" table; then the broadcast goes out
	 * and the host activity is finished. An expired session leads to re-login and a repeat of the
	 * whole call.
	 */
	private void yuebi(final String action) {
		try {
			String str = Hepers.Commit(unid, token, "");
			final String finalStr = str;
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] resp = Hepers.Req(finalStr);
					try {
						Tbl oaActionTbl = MyApplication.oaSet2.getTable("oaaction");
						// The table is loaded only when it has no rows in memory, so rows already
						// held are not read from storage again.
						if (oaActionTbl.rows.size() == 0) {
							oaActionTbl.load();
						}
						String resStr = null;
						resStr = new String(resp, "GB18030");
						if (resStr.contains("欢迎登录")) {
							String session = EmailHelpers.reLogin();
							if (session != null && !session.equals(token)) {
								getToken();
								yuebi(action);
							}
						} else {
							Log.e("resStr", resStr);
							// A reply lacking "200" is recorded as a failed HoldComplete, with
							// state "req" and the current time as lastDealTime. For unid "U1" the
							// stored row text is
							// "adocid≈U1∫item≈U1∫action≈HoldComplete∫message≈办理错误".
							if (!resStr.contains("200")) {
								String str = new String(
										"adocid≈" + unid + "∫item≈" + unid
												+ "∫action≈HoldComplete"
												+ "∫message≈办理错误");
								row1 = new Row(str);
								row1.setValue("state", "req");
								row1.setValue("lastDealTime",
										System.currentTimeMillis() + "");
								oaActionTbl.addRow(row1);
								oaActionTbl.save();
							} else {
								// On success the confirmed action is stored as both action and
								// message. For example, action "结束" gives
								// "...∫action≈结束∫message≈结束", with state and lastDealTime empty.
								String str = new String(
										"adocid≈" + unid + "∫item≈" + unid
												+ "∫action≈" + action
												+ "∫message≈" + action);
								row1 = new Row(str);
								if (TextUtils.isEmpty(row1.getValue("ErrInfo"))) {
									row1.setValue("state", "");
									row1.setValue("lastDealTime", "");
									oaActionTbl.addRow(row1);
									oaActionTbl.save();
								}
								// The shared maps are cleared only after a successful commit, so a
								// failed one leaves the filled paramsMap in place.
								MyApplication.paramsMap.clear();
								MyApplication.extraMap.clear();
								MyApplication.stringCacheMapExtra.clear();
							}
							// Both outcomes are broadcast with the recorded row and the unid
							// before the host activity closes.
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
	 * Joins the part after "|" of every user entry with no separator: ["x|A","y|B"] gives "AB",
	 * stored as fldUserSelected. commitBean keeps only the last one, "B". The second parameter is
	 * not read.
	 */
	private void action(String action, String dialog) {
		try {
			String userSelect = "";
			for (int i = 0; i < actionBean.getUser().size(); i++) {
				String[] users = actionBean.getUser().get(i).split("\\|");
				userSelect = userSelect + users[1];
				commitBean.setfldUserSelected(users[1]);

			}
			MyApplication.paramsMap.remove("fldUserSelected");
			MyApplication.paramsMap.put("fldUserSelected", userSelect);

			String commitReq = Hepers
					.Commit(unid,
							token, userSelect);
			// This decoded copy of the request, with "&" turned into line breaks, is used only for
			// the log line. The submission itself is built and sent by yuebi.
			String decodedReq = URLDecoder.decode(commitReq, "gb2312").replace("&",
					"\r\n");
			Log.e("decode", decodedReq);
			yuebi(action);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code for the typical-words picker, matched in onActivityResult.
	 */
	private static final int TYPICAL_WORDS = 984;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the opinion unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case TYPICAL_WORDS:
			String tc = data.getStringExtra("typicalComment");
			// Appends the chosen phrase to the text currently in the opinion field. For example,
			// "同意" plus "请办理" becomes "同意 请办理"; with no opinion row it becomes " 请办理". The list is
			// then rebuilt so the field shows the new text.
			String commentLocal = getRowListValue("commentLocal");
			row.setValue("commentLocal", commentLocal + " " + tc);
			initList(row, Actions);
			initAdapter();
			break;

		}
	}

}
