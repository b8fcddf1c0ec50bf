/*
 * Shows the details of one OA list entry, chosen by the "rowid1" intent extra, in a ViewPager with
 * three pages for content, attachments and approval process. initData reads the entry from the
 * local "oalist" table, and the session id and service address from the "oapwdlist" row keyed by
 * the device MAC address. It marks the entry read and fetches the form page through SocketClient.
 * The GB18030 reply is scanned with regexes and jsoup into beanHash, which parseHtml also
 * publishes as MyApplication.paramsMap. A second request fetches the attachment names, and only
 * its callback builds the three fragments, sets their arguments and gives the pager an adapter, so
 * the pages stay empty until both replies arrive.
 */
package com.example.netvmeet.newoa.serch;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.FragmentListAdapter;
import com.example.netvmeet.listener.PagerRBsChangeListener;
import com.example.netvmeet.listener.RButtonPagerClickListener;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.EmailAttachBean;
import com.example.netvmeet.newoa.bean.FlowShowBean;
import com.example.netvmeet.newoa.fragment.EmailAttachmentFragment;
import com.example.netvmeet.newoa.fragment.EmailProcessFragment;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * OA详细信息界面
 */
public class SerchlInfoActivity extends FragmentActivity implements View.OnClickListener{

	private RelativeLayout layoutZhuti;
	private TextView tvTopic;
	private ViewPager viewpagerOaDetail;
	private RadioButton rb_content, rb_attachment, rb_process;
	/**
	 * Kept in pager order (content 0, attachments 1, process 2), the same order as fragmentList
	 * and the indexes given to RButtonPagerClickListener in initView.
	 */
	private RadioButton[] radioButtons;
	/**
	 * 附件
	 */
	private EmailAttachmentFragment mOAF;
	/**
	 * 内容设置
	 */
	private SerchContentConfigFragment mOCF;
	/**
	 * 审批过程
	 */
	private EmailProcessFragment mOPF;
	private TextView t_back_text;
	private TextView t_head_text, title_text;
	private ImageView t_back;
	private ImageView t_head;
	/**
	 * Rebuilt by initFragmentList on each attachment reply, in the same order as radioButtons.
	 */
	private ArrayList<Fragment> fragmentList;
	/**
	 * 此行是否处理过
	 */
	private boolean dealFinish;
	/**
	 * Built only when the dealFinish extra is true; otherwise it stays null.
	 */
	private Row rowOAAction;

	private String rowOAListStr;
	private String rowid;
	private String rowid1;
	private String v;
	// 附件集合
	private List<String> 	fileList			= new ArrayList<String>();

	/**
	 * The oalist table and the shown entry, looked up by rowid1 in initData and saved back twice:
	 * once to set isread, and once in getAttList to fill in fields from the form.
	 */
	private Tbl tbl ;
	private Row row;
	private final static int ATTACH_UPDATE = 114;


	/**
	 * initView must run first, because initData and fillData2View write into the views it looks
	 * up. initData returns as soon as the request starts, so the pager is filled later, from the
	 * callbacks.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_info);
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		initView();
		getParams_2();
		initData();
		fillData2View();

		// Set before any network work, so the caller gets RESULT_OK however this screen is closed.
		setResult(RESULT_OK);

	}

	/**
	 * Uses only the local row; the title falls back to a fixed placeholder when wenhao is null or
	 * empty.
	 */
	private void fillData2View(){
		if(row==null){return;}
		tvTopic.setText(row.getValue("zhuti"));
		if(TextUtils.isEmpty(row.getValue("wenhao"))){
			title_text.setText("[无文号]");
		}else{
			title_text.setText(row.getValue("wenhao"));
		}
	}
	
	/**
	 * rowid1 is stored here, but initData reads the same extra again itself.
	 */
	private void getParams_2() {
		rowid1 = getIntent().getStringExtra("rowid1");
		dealFinish = getIntent().getBooleanExtra("dealFinish", false);
		if (dealFinish) {
			String rowOAActionStr = getIntent().getStringExtra("rowOAAction");
			rowOAAction = new Row(rowOAActionStr);
		}
	}

	private boolean isCurrentActivity = true;
	@Override
	protected void onDestroy() {
		// Removes any queued messages with either code so none arrive after the activity is gone.
		super.onDestroy();
		handlerTurn.removeMessages(TURN_HANDLER);
		handlerTurn.removeMessages(ATTACH_UPDATE);
		conut = 0;
	}
	@Override
	protected void onResume() {
		super.onResume();
		isCurrentActivity = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isCurrentActivity = false;
	}

	/**
	 * Can run again from its own callback after a re-login, which repeats the table update and the
	 * fetch.
	 */
	private void initData() {
		tbl = MyApplication.oaSet5.getTable("oalist");
		// 装载数据
		tbl.load();

		String rowId = getIntent().getStringExtra("rowid1");
		row = tbl.rowMap.get(rowId);
		String wendang = row.getValue("content");
		unid = row.getValue("rowid1");
		shijian = row.getValue("shijian");
		title = row.getValue("zhuti");
		Tbl pwdtbl;
		// 帐号密码表
		pwdtbl = MyApplication.oaSet2.getTable("oapwdlist");
		pwdtbl.load();
		// This local row hides the field for the rest of the method, which is why this.row is used
		// below for the oalist entry.
		Row row = pwdtbl.rowMap.get(MyApplication.macAddress);
		token = row.getValue("sessionid");
		webservice = row.getValue("webservice");

		String caseID;
		// The content holds arguments in parentheses. Without caseid, open('DB1','C1') gives
		// "('DB1','C1'" up to the first ')', then "DB1,C1" once the quotes and '(' are removed, so
		// db is DB1 and caseID is C1. With caseid, db is found the same way, but caseID is the
		// first single-quoted text after the word caseid.
		if(wendang.contains("caseid")){ //有caseid的判断
			int index1=wendang.indexOf("(");
			int index2=wendang.indexOf(")");
			String openArgs = wendang.substring(index1,index2).replace("'","").replace("(","");
			db =  openArgs.split(",")[0];
			caseID= wendang.split("caseid")[1].split("'")[1];//用引号定位
		}else{
			String openArgs = wendang.substring(wendang.indexOf("("), wendang.indexOf(")")).replace("'", "").replace("(", "");
			db = openArgs.split(",")[0];
			caseID = openArgs.split(",")[1];
			Log.e("db",openArgs);
		}
		String str = Hepers.SerchForm(token, db, caseID, unid, webservice);
		commitBean = new CommitBean();

		tvTopic.setText(title);
		Log.e("keyValues", tbl.rowMap.toString());

		// The entry is marked read and saved before the fetch, so it stays read even if the
		// request fails; the reload refreshes rowMap from storage.
		this.row.setValue("isread", "1");// 更新表中已读标志
		tbl.addRow(this.row);
		tbl.save();
		// 重新装载
		tbl.load();
		// 访问网络
		SocketClient.getInstance().fetchBytes(str,
				new BytesResponseCallback<byte[]>() {

					@Override
					public void onSuccess(byte[] t) {
						String emailContent = null;
						try {
							emailContent = new String(t, "GB18030");

							// A reply that contains the login prompt means the session is no
							// longer valid. After a successful re-login, initData starts over and
							// reloads the login row.
							if (emailContent.contains("欢迎登录")) {

								// 重新登录
								if (EmailHelpers.reLogin() != null) {
									initData();
								}
							} else {//如果正常登陆
								// Cleared before each parse; once parseHtml has run, paramsMap
								// refers to beanHash itself.
								MyApplication.paramsMap.clear();
								MyApplication.extraMap.clear();
								beanHash.clear();
								// Takes the quoted _doClick argument from the anchor whose id is
								// RunWorkAgent; if there are several matches, the last one wins.
								Pattern pattern = Pattern.compile("<a[\\s\\S]*? _doClick[(]'([\\s\\S]*?)'[\\s\\S]*?id=\"RunWorkAgent\">");
								Matcher matcher = pattern.matcher(emailContent);
								while (matcher.find()) {
									__Click = matcher.group(1);
									beanHash.put("__Click", __Click);
								}
								// Keeps the fldProcShow value up to its first double quote. Proc
								// later decides whether fldXBRQ and fldSWRQ are rewritten.
								Pattern p = Pattern.compile("<.*name=\"fldProcShow\".*?value=\"(.*?)>");
								Matcher m = p.matcher(emailContent);
								while (m.find()) {
									Proc = m.group(1);
									String[] strArry = Proc.split("\"");
									Proc = strArry[0];
									beanHash.put("fldProcShow", Proc);
									Log.e("FirstUser", Proc + "==");
								}
								parseHtml(emailContent);
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private String __Click;
	private CommitBean commitBean;
	private String unid;
	private String shijian;
	private String title;
	private String webservice;
	private String token;
	private String fileName;
	private EmailAttachBean emailAttachBean;
	private String Proc;
	private String errStr			= "";
	/**
	 * Form fields to submit, mapped from name to value. getAttList reads it for the attachment
	 * request, the row update and the fragment arguments.
	 */
	HashMap<String, String>	beanHash	= new HashMap<String, String>();
	private ArrayList<FlowShowBean>	emailBeanList	= new ArrayList<FlowShowBean>();
	private String db;
	private FlowShowBean flowShowBean;
	private List<String>	list			= new ArrayList<String>();
	private final static int TURN_HANDLER = 112;
	private int conut = 0;

	private Handler handlerTurn = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	/**
	 * Textareas are copied before inputs, so an input with the same name replaces a textarea's
	 * value. The attachment request then starts from three of the collected fields.
	 */
	private void parseHtml(String html) {
		// beanHash保存要提交的标签
		// 找出所有标签

		MyApplication.paramsMap = beanHash;
		Document doc = org.jsoup.Jsoup.parse(html);

		Elements inputs = doc.select("input");
		Elements textareas = doc.select("textarea");
		for (Element element : textareas) {
			String a = element.attr("name");
			String b = element.text();
			beanHash.put(a, b);
		}
		for (Element element : inputs) {
			String a = element.attr("name");
			String b = element.attr("value");
			// 打开时间
			if (a.equals("fldFirstDate")) {
				// Expects "M/D/Y time"; any other value is kept as it is. For example
				// "3/15/2020 10:20:30" becomes "2020-3-15+10%3A20%3A30". The date and time are
				// URL-encoded as gb2312 and joined by a literal "+".
				String[] dateAndTime = b.split(" ");
				String[] date = dateAndTime[0].split("/");
				if (dateAndTime.length < 2 || date.length < 3) {
					beanHash.put("fldFirstDate", b);
					continue;
				}

				String groupdate = null;
				try {
					groupdate = URLEncoder.encode(date[2] + "-" + date[0] + "-"
							+ date[1], "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String groupTime = null;
				try {
					groupTime = URLEncoder.encode(dateAndTime[1], "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String date1 = groupdate + "+";
				date1 += groupTime;
				beanHash.put("fldFirstDate", date1);
			}
			// 业务日期
			if (a.equals("fldYWRQ")) {
				// An empty value is kept; otherwise M/D/Y becomes Y-M-D, so 3/15/2020 becomes
				// 2020-3-15.
				if (b == null || b.length() == 0) {
					beanHash.put("fldYWRQ", b);
				} else {
					String[] sb = b.split("/");
					String date1 = sb[2] + "-" + sb[0] + "-" + sb[1];
					beanHash.put("fldYWRQ", date1);
				}
			}
			// 不同环节日期不同
			if (Proc != null && Proc.contains("收文")) {
				// 需办日期
				if (a.equals("fldXBRQ")) {
					// 处理日期字符串
					String[] sb = b.split("/");
					// Applied only when Proc contains 收文. A value with fewer than three slash
					// parts, such as an empty one, is stored as its first part.
					if (sb.length > 2) {
						String date1 = sb[2] + "-" + sb[0] + "-" + sb[1];
						beanHash.put("fldXBRQ", date1);
					} else {
						beanHash.put("fldXBRQ", sb[0]);
					}
				}
				// 收文日期
				if (a.equals("fldSWRQ")) {
					String[] sb = b.split("/");
					if (sb.length > 2) {
						String date1 = sb[2] + "-" + sb[0] + "-" + sb[1];
						beanHash.put("fldSWRQ", date1);
					} else {
						beanHash.put("fldSWRQ", sb[0]);
					}
				}
			}
			// Every other input is stored raw unless its value is 更新 or save. __Click keeps the
			// regex result and the date names keep their rewritten values, so fldXBRQ and fldSWRQ
			// inputs are not stored at all when Proc lacks 收文.
			if (!a.equals("__Click")) {
				if (!a.equals("fldXBRQ")) {
					if (!b.equals("更新")) {
						if (!a.equals("fldSWRQ")) {
							if(!a.equals("fldYWRQ") && !a.equals("fldFirstDate")){
								if(!b.equals("save")){
									beanHash.put(a, b);
								}
							}
						}
					}
				}
			}

		}
		// 查找所有附件
		getAttList(beanHash.get("fldQxxxDbName"), beanHash.get("fldQXXXID"), beanHash.get("fldQbQXXXID"));
	}
	/**
	 * Everything after the reply runs in the callback and depends on the token, beanHash, row and
	 * unid left by initData and parseHtml.
	 */
	private void getAttList(String dbName, String ID, String ID2) {
		String fileStr = Hepers.Attach(dbName, ID, ID2, token, webservice);
		SocketClient.getInstance().fetchBytes(fileStr,
				new BytesResponseCallback<byte[]>() {

					@Override
					public void onSuccess(byte[] t) {
						String emailContent = null;
						try {
							emailContent = new String(t, "GB18030");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Log.e("AttStr", emailContent + "==");

						// 取出附件名标签中的文本
						String attachNameAttr = "name=\"fldInitAttachName\"";
						// Takes the text between the first '>' after the fldInitAttachName
						// attribute and the next '<'. For example,
						// name="fldInitAttachName">a.doc</textarea> gives ">a.doc", then "a.doc"
						// once '>' is removed.
						int b = emailContent.indexOf(attachNameAttr);
						int e = emailContent.indexOf(">", b);
						int f = emailContent.indexOf("<", e);

						String fileNames = emailContent.substring(e, f);
						fileNames = fileNames.replace(">", "");
						Log.e("sfddd", fileList.size() + "==");


						// 初始化集合
						initFragmentList();
						// The fragments were just created, and their arguments are set here before
						// initAdapter hands them to the pager.
						Bundle bundle = new Bundle();
						// 补全本行的相关数据并保存
						if(row.getValue("commentLocal") == null
								|| !row.rowStr.contains("commentLocal")){
							// Runs only when the row has no commentLocal value. It copies form
							// fields into the row, clears ZSDW and chaosongdanwei, and saves the
							// table.
							row.setValue("zhubanbumen", beanHash.get("fldZBBMShow"));
							row.setValue("ZSDW", "");
							row.setValue("chaosongdanwei", "");
							row.setValue("nigaoren", beanHash.get("fldFirstUserShow"));
							row.setValue("nodename",beanHash.get("fldNodeShow"));
							row.setValue("shijian", shijian);
							row.setValue("proname", beanHash.get("fldProcShow"));
							tbl.addRow(row);
							tbl.save();
							tbl.load();
						}
						bundle.putSerializable("commitBean", commitBean);
						bundle.putString("row", row.rowStr);
						// isYJ only records whether the form has a fldYijian field, whatever its
						// value.
						if(beanHash.containsKey("fldYijian")){
							bundle.putBoolean("isYJ", true);
						}else{
							bundle.putBoolean("isYJ", false);
						}
						bundle.putString("Actions",beanHash.get("Actions"));
						bundle.putString("unid", unid);
						mOCF.setArguments(bundle);

						Bundle bundleParameter_3 = new Bundle();
						// The attachment page gets the raw name text plus the database name and id
						// used for the attachment request.
						bundleParameter_3.putString("fileNames", fileNames);
						bundleParameter_3.putString("DbName",
								beanHash.get("fldQxxxDbName"));
						bundleParameter_3.putString("DbId",
								beanHash.get("fldQXXXID"));
						mOAF.setArguments(bundleParameter_3);

						// 审批过程集合
						Bundle bundleParameter_4 = new Bundle();
						bundleParameter_4.putString("LogDbName",
								beanHash.get("fldLogDbName"));
						bundleParameter_4.putString("CaseID",
								beanHash.get("fldCaseDocUNID"));
						bundleParameter_4.putParcelableArrayList("emailBeanList",
								emailBeanList);
						mOPF.setArguments(bundleParameter_4);

						// Starts on the content page, matching rb_content being checked in
						// initView.
						viewpagerOaDetail.setCurrentItem(0);

						// 初始化适配器
						initAdapter();

					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case RESULT_OK:
				break;
			case RESULT_CANCELED:
				return;
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// The adapter serves fragmentList by index, and the page listener gets radioButtons in the
		// same order.
		viewpagerOaDetail.setAdapter(new FragmentListAdapter(
				getSupportFragmentManager(), fragmentList));
		viewpagerOaDetail.setOnPageChangeListener(new PagerRBsChangeListener(
				radioButtons));

	}

	/**
	 * 初始化集合
	 */
	private void initFragmentList() {
		// Called once per attachment reply, replacing any earlier fragments. getAttList replaces
		// the empty bundles set here for mOCF and mOPF before the adapter is set.
		mOCF = new SerchContentConfigFragment();
		mOAF = new EmailAttachmentFragment();
		mOPF = new EmailProcessFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mOCF);
		fragmentList.add(mOAF);
		fragmentList.add(mOPF);

		Bundle bundleParameter_1 = new Bundle();
		mOCF.setArguments(bundleParameter_1);

		Bundle bundleParameter_3 = new Bundle();
		mOPF.setArguments(bundleParameter_3);

	}

	private void initView() {
		layoutZhuti = (RelativeLayout) findViewById(R.id.layout_zhuti);
		tvTopic = (TextView) findViewById(R.id.tv_topic);
		rb_content = (RadioButton) findViewById(R.id.rb_content);
		rb_attachment = (RadioButton) findViewById(R.id.rb_attachment);
		rb_process = (RadioButton) findViewById(R.id.rb_process);
		viewpagerOaDetail = (ViewPager) findViewById(R.id.viewpager_oa_detail);

		// The order here, and the indexes 0, 1 and 2 below, must match fragmentList: content,
		// attachments, process.
		radioButtons = new RadioButton[] { rb_content, rb_attachment,
				rb_process };

		// RadioButton按钮对应的监听事件
		rb_content.setOnClickListener(new RButtonPagerClickListener(
				viewpagerOaDetail, 0));
		rb_attachment.setOnClickListener(new RButtonPagerClickListener(
				viewpagerOaDetail, 1));
		rb_process.setOnClickListener(new RButtonPagerClickListener(
				viewpagerOaDetail, 2));

		rb_content.setChecked(true);
		t_back_text = (TextView) findViewById(R.id.t_back_text);
		t_head_text = (TextView) findViewById(R.id.t_head_text);
		title_text = (TextView) findViewById(R.id.title_text);
		t_back_text.setText("详情");

		t_back = (ImageView) findViewById(R.id.t_back);
		t_head = (ImageView) findViewById(R.id.t_head);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_back.setOnClickListener(this);
		t_head.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only t_back is handled; it closes the screen, which reports the RESULT_OK set in
		// onCreate.
		switch (v.getId()) {
			case R.id.t_back:
				finish();
				break;
		}
	}

}
