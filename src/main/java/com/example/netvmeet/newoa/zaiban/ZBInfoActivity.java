/*
 * Shows the detail of one pending OA document. It reads the oalist row named by the "rowid1"
 * extra, fetches that row's form HTML through SocketClient, and copies the form fields into the
 * shared MyApplication.paramsMap. It then fetches the attachment form and builds three fragments
 * (content, attachments, process) in a ViewPager. The order in onCreate matters: initView,
 * getParams_2, initData, because each step uses fields set by the one before. When the action
 * result arrives, either as a broadcast while the screen is resumed or through the dealFinish
 * extra, a dialog shows the server message, and the row is removed from oalist before the activity
 * finishes.
 */
package com.example.netvmeet.newoa.zaiban;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.example.netvmeet.callback.DismissListener;
import com.example.netvmeet.adpter.FragmentListAdapter;
import com.example.netvmeet.listener.PagerRBsChangeListener;
import com.example.netvmeet.listener.RButtonPagerClickListener;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.EmailAttachBean;
import com.example.netvmeet.newoa.bean.FlowShowBean;
import com.example.netvmeet.newoa.zbfragment.ZBAttachmentFragment;
import com.example.netvmeet.newoa.zbfragment.ZBContentConfigFragment;
import com.example.netvmeet.newoa.zbfragment.ZBProcessFragment;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.util.Shared;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ZBInfoActivity extends FragmentActivity implements View.OnClickListener {

	private String token;
	private String webservice;
	private RelativeLayout layoutZhuti;
	private TextView tvTopic;
	private RadioButton rb_content, rb_attachment,rb_process;
	private ViewPager viewpagerOaDetail;
	private ZBContentConfigFragment mOCF;
	private ZBAttachmentFragment mOAF;
	private ZBProcessFragment mOPF;
	private ArrayList<Fragment> fragmentList;
	private List<String> fileList = new ArrayList<String>();
	private boolean isYJ = false;
	private String rowOAListStr;
	private List<String> list = new ArrayList<String>();
	private String errStr = "";
	private int conut = 0;
	private Row rowOAAction;
	// 判断本页面activty还在不在
	private boolean isCurrentActivity = true;
	private RadioButton[] radioButtons;	
	private String v;
	// 是否已经处理完毕
	private boolean dealFinish;
	private OAActionBroad oaActionBroad;
	private TextView t_back_text;
	private TextView t_head_text;
	private TextView title_text;
	private ImageView t_back;
	private ImageView t_head;
	/**
	 * Request code that onActivityResult checks against when a started screen returns RESULT_OK.
	 */
	public static final int REQESR_OA_DETAIL = 293;
	private Row row;
	private EmailAttachBean emailAttachBean;
	private String formPath;
	private CommitBean commitBean;
	private String unid;
	private Tbl tbl;
	private Tbl tbl_oaAction;
	private FlowShowBean flowShowBean;
	private String title;
	private String Proc;
	private String __Click;
	private String Atts;
	private String shijian;
	private String fileName;
	private String id;
	private String db;
	private String rowid;
	private String rowid1;
	private String callForm;
	/**
	 * 初始化handler,处理oa的动作处理
	 */
	private static final int TURN_HANDLER = 0x70;
	// 更新附件
	private static final int ATTACH_UPDATE = 0x72;
	/**
	 * Receives the TURN_HANDLER message that turn2Handler posts with a 300 ms delay. onDestroy
	 * removes any pending TURN_HANDLER and ATTACH_UPDATE messages.
	 */
	private Handler handlerTurn = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case TURN_HANDLER:
				default:
					break;
			}
		}
	};
	HashMap<String, String> beanHash = new HashMap<String, String>();
	private ArrayList<FlowShowBean> emailBeanList = new ArrayList<FlowShowBean>();
	/**
	 * Running count of $flow.CallFormAction matches in parseHtml. The first match starts callForm
	 * and later matches append to it.
	 */
	private int count=0;
	private String[] data = new String[0];
	
	/**
	 * Chooses what to do with the opened row. It returns at once while Shared.refreshing is set.
	 * If the intent marked the action done, it shows the stored action message. Otherwise, when
	 * the oalist row has a state, it looks up the oaaction row under unid and acts on its message,
	 * ErrInfo and state columns.
	 */
	private void turn2Handler(Row row) {
		if (this.row == null) {
			return;
		}
		/*
		 * 判断邮件是否正在处理,正在处理直接返回
		 */
		if (Shared.refreshing) {
			return;
		}
		// 判断是否已经处理完毕
		if (dealFinish) {
			dealBroadActionRow(rowOAAction, this.row);
			return;
		}
		// 说明row处于动作状态,oalist表存储的state
		if (!TextUtils.isEmpty(row.getValue("state"))) {// 处理动作
			Row rowAction = tbl_oaAction.rowMap.get(unid);
			if (rowAction != null) {
				// Empty message and ErrInfo mean the action has not answered yet. Unless its state
				// is "req", a delayed message is posted.
				if (TextUtils.isEmpty(rowAction.getValue("message"))
						&& TextUtils.isEmpty(rowAction.getValue("ErrInfo"))) {// state为req时表示动作正在处理
					if (!rowAction.getValue("state").equals("req")) {
						// 延时切换
						handlerTurn.sendEmptyMessageDelayed(TURN_HANDLER, 300);
					}
				} else if (TextUtils.isEmpty(rowAction.getValue("ErrInfo"))
						&& !TextUtils.isEmpty(rowAction.getValue("message"))) {
					// 显示message提示，删除oalist当前的行
					showFinishDiolog(rowAction.getValue("message"));
				}
			}
		}
	}

	/**
	 * Only the first argument is read. Its "message" value goes to the same finish dialog that
	 * ends the activity.
	 */
	private void dealBroadActionRow(Row row, Row actionRow) {
		if (row == null) {
			return;
		}
		showFinishDiolog(row.getValue("message"));
	}

	// 跳转到动作处理页面
	private void turn2HanlerActivity(String action, Row row) {
		if (row == null) {
			return;
		}
		Intent intent = new Intent(ZBInfoActivity.this, ZBAction1Activity.class);
		intent.putExtra("flowAction", action);// 流程动作
		intent.putExtra("oalistRow", row.rowStr);
		intent.putExtra("isSend", "show");
		startActivity(intent);
	}

	public void actionRow2Handler(Row row) {
		// The oaaction lookup key is the value stored in row under the column named by unid. The
		// looked-up row's "action" value becomes the flow action passed on.
		Row rowAction = tbl_oaAction.rowMap.get(row.getValue(unid));
		turn2HanlerActivity(rowAction.getValue("action"), row);
	}
	/**
	 * Shows the topic and the wenhao document number. An empty wenhao shows the "[无文号]"
	 * placeholder instead.
	 */
	private void fillData2View() {
		if(row==null){
			return;
		}
		tvTopic.setText(row.getValue("zhuti"));
		if(TextUtils.isEmpty(row.getValue("wenhao"))){
			title_text.setText("[无文号]");
		}else{
			title_text.setText(row.getValue("wenhao"));
		}
		
	}
	// 获取传递过来的参数
	private void getParams_2() {
		// Loads oalist and oaaction from oaZbSet. initData and turn2Handler read tbl, tbl_oaAction
		// and rowid1 from here, so this must run before them.
		tbl = MyApplication.oaZbSet.getTable("oalist");
		tbl.load();
		tbl_oaAction = MyApplication.oaZbSet.getTable("oaaction");
		tbl_oaAction.load();
		rowid1 = getIntent().getStringExtra("rowid1");

		// rowOAAction is only built when dealFinish is true, and only then does turn2Handler read
		// it.
		dealFinish = getIntent().getBooleanExtra("dealFinish", false);
		if (dealFinish) {
			String rowActionStr = getIntent().getStringExtra("rowOAAction");
			rowOAAction = new Row(rowActionStr);
		}
	}
	/**
	 * On dismiss, marks the row read with currentMac "无". It then removes the entry keyed by unid
	 * from both tbl.rows and tbl.rowMap, saves and reloads the table, refreshes the launcher badge
	 * and finishes.
	 */
	private void showFinishDiolog(String message){
		DialogUtil.getInstance().showMessageDialog(this, message, new DismissListener() {
			@Override
			public void onDismiss() {
				row.setValue("currentMac", "无");
				row.setValue("isread", "1");
				Row row2 = tbl.rowMap.get(unid);
				tbl.rows.remove(row2);
				tbl.rowMap.remove(unid);
				tbl.save();
				tbl.load();
				Log.e("tbl.rows", tbl.rows.size()+"");
				BadgeUtil.updateBadge(ZBInfoActivity.this);
				finish();
				
			}
		});
	}

	/**
	 * The order of the init calls matters. initData needs the views from initView and the tables
	 * from getParams_2, and turn2Handler needs the row and unid that initData sets. RESULT_OK is
	 * set before any network reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_info);
		// initView looks up t_back, title_text and the other title views through the activity, so
		// this custom title bar must be set first.
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(getActionBar().DISPLAY_SHOW_CUSTOM);
		initView();
		getParams_2();
		initData();
		fillData2View();
		setResult(RESULT_OK);
		turn2Handler(row);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerTurn.removeMessages(TURN_HANDLER);
		handlerTurn.removeMessages(ATTACH_UPDATE);
		conut = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver is registered on every resume and unregistered in onPause, so exactly
		// one is active while the screen is in front.
		initBroad();
		isCurrentActivity = true;
	}

	// 注册广播
	private void initBroad() {
		oaActionBroad = new OAActionBroad();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iHN.chng.com.cn.OA_Handle1");
		registerReceiver(oaActionBroad, intentFilter);
	}

	// 错误对话框
		private void showErrDiolog(String errMessage) {
			// On dismiss, rebuilds a Row from errStr and marks it state "res". It appends the row
			// to oaaction, saves and reloads, then finishes.
			DialogUtil.getInstance().showMessageDialog(ZBInfoActivity.this, errMessage, new DismissListener() {
				@Override
				public void onDismiss() {
					// 将错误的动作存储到oaaction表中
					Row rowErrAction = new Row(errStr);
					rowErrAction.setValue("state", "res");
					tbl_oaAction.addRow(rowErrAction);
					tbl_oaAction.save();
					tbl_oaAction.load();
					finish();
				}
			});
		}
		/**
		 * 该类为oa处理页发送过来的广播.修改row状态弹出对话框
		 */
		class OAActionBroad extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("iHN.chng.com.cn.OA_Handle1".equals(action)) {// 处理oa的回执
					String rowid1=intent.getStringExtra("rowid1");

					// 弹出处理的回执,并从oalist中删除当前行
					String rowStr = intent.getStringExtra("rowStr");
					// The broadcast carries the serialized action row, and only its "message"
					// column is used here.
					Row row = new Row(rowStr);
					
					String message = row.getValue("message");
					showFinishDiolog(message);

					if (ZBInfoActivity.this.row != null) {
						ZBInfoActivity.this.row.setValue("currentMac", "无");
						ZBInfoActivity.this.row.setValue("isread", "1");
						Row row2 = tbl.rowMap.get(unid);
						Log.e("asdf", unid);
						tbl.rows.remove(row2);
						tbl.rowMap.remove(unid);
						tbl.save();
						tbl.load();
					}
				} else if ("iHN.chng.com.cn.OA_PWD".equals(action)) {
					// 密码广播无需处理
				}
			}
		}
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, since the receiver field is always set after
		// the first resume.
		super.onPause();
		if(oaActionBroad!=null){
			unregisterReceiver(oaActionBroad);
		}
		
		isCurrentActivity = false;
	}

	private void initData() {
		
		// oapwdlist is keyed by device MAC address. Its row supplies the session token and the
		// webservice prefix used in every request.
		Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
		tbl.load();
		// 获取token
		Row row2 = tbl.rowMap.get(MyApplication.macAddress);
		token = row2.getValue("sessionid");
		webservice = row2.getValue("webservice");
		Log.e("emailBean", this.tbl.rows.toString());
		Log.e("emailBean1", rowid1);
		row = this.tbl.rowMap.get(rowid1);
		
		MyApplication.paramsMap.clear();
		// webservice为空时使用默认的"/WebOffice/"
		String content = row.getValue("content");
		if (content != null) {
			String[] split = content.split("/");

			if (split.length > 1) {
				if (webservice == null || webservice.trim().length() == 0) {
					String substring = content.substring(split[1].length() + 2, content.length());
					if (webservice != null && webservice.contains("/")) {
						formPath = webservice + "/" + substring;
					} else {
						formPath = "/WebOffice/" + substring;
					}
				} else {
					String substring = content.substring(split[1].length() + 2, content.length());
					if (webservice.contains("/")) {
						formPath = webservice + "/" + substring;
					} else {
						formPath = "/" + webservice + "/" + substring;
					}
				}

			}
			
			

		}
		// unid is taken from the row's own rowid1 column. showFinishDiolog and the receiver use it
		// later as the oalist key to delete.
		unid = row.getValue("rowid1");
		shijian = row.getValue("shijian");
		title = row.getValue("zhuti");
		String reqHtml = Hepers.Form(formPath, token);
		Log.e("reqHtml22", reqHtml);
		tvTopic.setText(title);
		// Marking the row read is saved to oalist before the form is fetched, so it persists even
		// if the request fails.
		row.setValue("isread", "1");
		this.tbl.addRow(row);
		this.tbl.save();
		this.tbl.load();
		if(unid.equals(MyApplication.paramsMap.get("fldActDocUNID"))){
			showFrag();
		}else{
			SocketClient.getInstance().fetchBytes(reqHtml, new BytesResponseCallback<byte[]>() {

                @Override
                public void onSuccess(byte[] result) {
					String string= null;
					try {
						// Form pages are decoded as GB18030, and the attachment page in getAttList
						// is decoded the same way.
						string = new String(result, "GB18030");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// A login page in place of the form means the session expired. After a
					// successful reLogin, initData runs again from the top: it re-reads the token
					// and fetches the form again.
					if(string.contains("欢迎登录")){
						// 登录失效,重新登录后再加载
						String relogin = EmailHelpers.reLogin();
						if(relogin!=null){
							initData();
						}
					}else{
						MyApplication.paramsMap.clear();
						MyApplication.extraMap.clear();
						// Captures the quoted first argument of _doClick in the anchor with id
						// RunWorkAgent. With several matches, the last one is kept in __Click.
						Pattern pattern = Pattern.compile(
								"<a[\\s\\S]*? _doClick[(]'([\\s\\S]*?)'[\\s\\S]*?id=\"RunWorkAgent\">");

						Matcher m = pattern.matcher(string);
						while (m.find()) {
							__Click = m.group(1);
							MyApplication.paramsMap.put("__Click", __Click);
						}
						// 获取流程信息
						Pattern p = Pattern.compile("<.*name=\"fldProcShow\".*?value=\"(.*?)>");
						Matcher matcher = p.matcher(string);
						while (matcher.find()) {
							Proc = matcher.group(1);
							// 得到流程值
							String[] split = Proc.split("\"");
							Proc = split[0];
							// 将流程信息存储到内存中
							MyApplication.paramsMap.put("fldProcShow", Proc);
						}
						// 解析表单字段
						parseHtml(string);
					}
		
		

                }
            });
		}
        
	}
    /**
     * Textarea text is stored first, then input values, so an input with the same name overwrites
     * a textarea entry. Several keys are reformatted or handled specially. At the end, the
     * attachment list request is chained, and it leads on to showFrag.
     */
    private void parseHtml(String string) {
    	Log.e("asdfdf", "asdffffffff");
    	Document document = Jsoup.parse(string);
    	Elements ipts = document.select("input");
        Elements texts = document.select("textarea");	
        for (Element text : texts) {
			String key = text.attr("name");
			String value = text.text();
			MyApplication.paramsMap.put(key, value);
		}
	    for (Element ipt : ipts) {
   			String key = ipt.attr("name");
			String value = ipt.attr("value");
			// Turns "M/D/YYYY h:mm" into a URL-encoded "YYYY-M-D+time". Example: "5/10/2016 9:30"
			// gives "2016-5-10" and "9%3A30", joined as "2016-5-10+9%3A30". A date with fewer than
			// three parts is stored unchanged.
			if (key.equals("fldFirstDate")) {
				String[] split = value.split(" ");
				String[] split2 = split[0].split("/");
				String fldFirstDate =null;
				String fldShiJianjd=null;
				if (split2.length > 2) {
				try {
					fldFirstDate = URLEncoder.encode(
							String.format("%s-%s-%s", split2[2], split2[0],split2[1]), "gb2312");
					if (split.length > 1) {
						fldShiJianjd = URLEncoder.encode(split[1], "gb2312");
					}
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				if (fldShiJianjd != null) {
					fldFirstDate += "+" + fldShiJianjd;
				}
				} else {
					fldFirstDate = value;
				}
				MyApplication.paramsMap.put("fldFirstDate", fldFirstDate);
			}
			// A non-blank Actions value is stored as it is. When it is blank, the first argument
			// of each $flow.CallFormAction link is joined with trailing commas and prefixed with
			// "完成,". Example: matches "a" and "b" give "完成,a,b,".
			if (key.equals("Actions")) {
    			Log.e("Actions", value+"===");
				if (value.trim().length() > 0) {
					MyApplication.paramsMap.put(key, value);
				} else {
					Pattern p = Pattern.compile("<a[\\s\\S]*? onclick=\"\\$flow.CallFormAction[(]'([\\s\\S]*?)'");
					Matcher matcher = p.matcher(string);

					count = 0;
					while (matcher.find()) {
						count += 1;
						if(count==1){
							callForm = matcher.group(1)+",";
						}else{
							callForm+=matcher.group(1)+",";
						}
					}
					if (callForm != null) {
						
						MyApplication.paramsMap.put("Actions",
								"完成," + callForm);
					}	
					Log.e("Actions",callForm+"==2");
				}
			}
			// Reorders "5/10/2016" to "2016-5-10". An empty value is stored unchanged.
			if (key.equals("fldYWRQ")) {
				//格式为    5/10/2016  判断,首先判断当它有值时候，
				if(value == null || value.length()==0){
					MyApplication.paramsMap.put("fldYWRQ", value);	
				}else{
					String[] toTime = value.split("/");	
					String timerOk = toTime[2] + "-" + toTime[0] + "-" + toTime[1];
					MyApplication.paramsMap.put("fldYWRQ", timerOk);
				}
				
				
			}
			// 收文
			if (Proc != null && Proc.contains("收文")&&key.equals("fldXBRQ")) {
				String[] zbzxrq = value.split("/");
				if(zbzxrq.length>2){
					String timerOk = zbzxrq[2] + "-" + zbzxrq[0] + "-" + zbzxrq[1];
	    			MyApplication.paramsMap.put("fldXBRQ", timerOk);
				}
    			
			}
			if (Proc != null && Proc.contains("收文")&&key.equals("fldSWRQ")) {
				String[] swrq = value.split("/");

    			if (swrq.length > 2) {
    			String timerOk = swrq[2] + "-" + swrq[0] + "-" + swrq[1];
    			MyApplication.paramsMap.put("fldSWRQ", timerOk);
    			}

			}
			// The general copy skips the keys handled above and any input whose value is "更新" or
			// "save". This keeps the special handling from being overwritten.
			if (!key.equals("__Click") &&!key.equals("fldXBRQ") && !value.equals("更新")
					&&!key.equals("fldSWRQ") && !key.equals("fldYWRQ") && !value.equals("save")
					&& !key.equals("fldFirstDate") && !key.equals("fldProcShow") && !key.equals("Actions")) {
				MyApplication.paramsMap.put(key, value);
			}
		}
	    Log.e("bendsfjf", MyApplication.paramsMap.toString());
	    getAttList(MyApplication.paramsMap.get("fldQxxxDbName"), MyApplication.paramsMap.get("fldQXXXID"),
				MyApplication.paramsMap.get("fldQbQXXXID"));
	    
	}
	/**
	 * Requests the attachment form for the given database and IDs. An expired session reruns
	 * initData in the same way as the form request does.
	 */
	private void getAttList(String DbName, String DbId, String fldQbQXXXID) {
		// 请求附件表单,获取附件名列表
		String reqHtml = Hepers.Attach(DbName, DbId, fldQbQXXXID, token, webservice);
		SocketClient.getInstance().fetchBytes(reqHtml, new BytesResponseCallback<byte[]>() {


            @Override
            public void onSuccess(byte[] result) {
				try {
					String string = new String(result, "GB18030");
	            	if(string.contains("欢迎登录")){
	            		String relogin = EmailHelpers.reLogin();
						if(relogin!=null){
							initData();
						}
	            	}else{
	            		// Takes the text between the first ">" after the fldInitAttachName marker
	            		// and the next "<". That text is stored as Atts in extraMap, then the
	            		// fragments are built.
	            		int length = string.indexOf("name=\"fldInitAttachName\"");
	    				int id = string.indexOf(">", length);
	    				int quanhao = string.indexOf("<", id);
	    				// = value="F0048867261.JPG#Fend01.jpg#kkklkj.pdf#*"> <
	    				Atts = string.substring(id, quanhao).replace(">", "");
	    				MyApplication.extraMap.put("Atts", Atts);
	    				showFrag();
	            	}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
			}
        });
		
	}
	/**
	 * Builds new fragment instances on each call and passes them what they need. The content
	 * fragment gets the row, whether fldYijian exists, Actions and unid. The attachment fragment
	 * gets Atts and the database IDs. The process fragment gets the log database and case ID.
	 */
	private void showFrag() {
		initFragmentList();
		// 根据不同的工单传递不同的参数
		// 传递给流程管理的参数是ID，主要负责加载相应的工单流程，附件ID需要从表单内进行获取步骤是，表单获取附件ID，
		// 根据附件ID在请求相应的附件列表。
		Bundle contentBundle = new Bundle();
		
		// Copies the department, drafter and node names from the form into the row, and only when
		// the row string has no commentLocal yet. The updated row is saved to oalist.
		if(row.getValue("commentLocal")==null || !row.rowStr.contains("commentLocal")){
			row.setValue("zhubanbumen", MyApplication.paramsMap.get("fldZBBMShow"));
			row.setValue("ZSDW", "");
			row.setValue("chaosongdanwei", "");
			row.setValue("nigaoren",MyApplication.paramsMap.get("fldFirstUserShow"));
			row.setValue("nodename", MyApplication.paramsMap.get("fldNodeShow"));
			row.setValue("shijian", row.getValue("shijian"));
			row.setValue("proname", row.getValue("proname"));
			tbl.addRow(row);
			tbl.save();
			tbl.load();
		}
		
		contentBundle.putString("row", row.rowStr);
		
		if (MyApplication.paramsMap.containsKey("fldYijian")) {
			contentBundle.putBoolean("isYJ", true);
		} else {
			contentBundle.putBoolean("isYJ", false);
		}
		contentBundle.putString("Actions", MyApplication.paramsMap.get("Actions"));
		contentBundle.putString("unid", unid);
		mOCF.setArguments(contentBundle);

		Bundle attBundle = new Bundle();
		attBundle.putString("fileNames", MyApplication.extraMap.get("Atts"));
		attBundle.putString("DbName", MyApplication.paramsMap.get("fldQxxxDbName"));
		attBundle.putString("DbId", MyApplication.paramsMap.get("fldQXXXID"));
		mOAF.setArguments(attBundle);
		Bundle processBundle = new Bundle();
		processBundle.putString("LogDbName", MyApplication.paramsMap.get("fldLogDbName"));
		processBundle.putString("CaseID", MyApplication.paramsMap.get("fldCaseDocUNID"));
		mOPF.setArguments(processBundle);
		viewpagerOaDetail.setCurrentItem(0);
		initAdapter();
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQESR_OA_DETAIL:
				break;

			}
		}

	}

	
	/**
	 * PagerRBsChangeListener keeps the radio buttons in step when pages are swiped. Clicks go the
	 * other way through the listeners set in initView.
	 */
	private void initAdapter() {
		FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);
		viewpagerOaDetail.setAdapter(adapter);
		viewpagerOaDetail.setOnPageChangeListener(new PagerRBsChangeListener(radioButtons));
	}
	
	/**
	 * The empty bundles set here are replaced in showFrag before the adapter attaches the
	 * fragments. The list order must stay content, attachment, process to match the radio indexes
	 * 0 to 2.
	 */
	private void initFragmentList() {
		mOCF = new ZBContentConfigFragment();
		mOAF = new ZBAttachmentFragment();
		mOPF = new ZBProcessFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mOCF);
		fragmentList.add(mOAF);
		fragmentList.add(mOPF);
		Bundle arguments1 = new Bundle();
		mOCF.setArguments(arguments1);
		Bundle arguments3 = new Bundle();
		mOPF.setArguments(arguments3);
	}


	/**
	 * Each RButtonPagerClickListener index must match the fragment position in initFragmentList,
	 * and radioButtons keeps that same order for the page-change listener.
	 */
	private void initView() {
		layoutZhuti = (RelativeLayout) findViewById(R.id.layout_zhuti);
		tvTopic = (TextView) findViewById(R.id.tv_topic);

		rb_content = (RadioButton) findViewById(R.id.rb_content);
		rb_attachment = (RadioButton) findViewById(R.id.rb_attachment);
		rb_process = (RadioButton) findViewById(R.id.rb_process);
		viewpagerOaDetail = (ViewPager) findViewById(R.id.viewpager_oa_detail);
		radioButtons = new RadioButton[] { rb_content, rb_attachment,rb_process};
		rb_content.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 0));
		rb_attachment.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 1));
		rb_process.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 2));
		// 默认选中首页
		rb_content.setChecked(true);
		
		
		t_back_text = (TextView) findViewById(R.id.t_back_text);
		t_head_text = (TextView) findViewById(R.id.t_head_text);
		title_text = (TextView) findViewById(R.id.title_text);
		t_back_text.setText("详情");
		t_back = (ImageView) findViewById(R.id.t_back);
		t_head = (ImageView) findViewById(R.id.t_head);
		t_head.setVisibility(View.GONE);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_back.setOnClickListener(this);
		t_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_back:
			finish();
			break;

		}
	}

}
