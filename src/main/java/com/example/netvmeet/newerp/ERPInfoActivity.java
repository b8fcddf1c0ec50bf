/*
 * Shows one ERP work item in three swipeable tabs (content, attachments, process) after fetching
 * its form. onCreate reads the item's row from the erplist table using the rowid1 extra. A
 * background thread then makes three requests through Hepers.Req (form parameters, form info,
 * final form) and hands the last page to parseHtml. parseHtml scrapes approval history, attachment
 * links, hidden session values, labelled field values, action buttons and data tables into the
 * pross, getattach, erplist and info tables and MyApplication caches. It then posts HANDER_WHAT,
 * and the main thread builds the fragments with rowid1 as their argument. Separately, turn2Handler
 * may show a dialog whose dismissal deletes the row from erplist and closes the screen.
 */
package com.example.netvmeet.newerp;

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
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.DismissListener;
import com.example.netvmeet.adpter.FragmentListAdapter;
import com.example.netvmeet.listener.PagerRBsChangeListener;
import com.example.netvmeet.listener.RButtonPagerClickListener;
import com.example.netvmeet.newerp.fragment.ERPAttachmentFragment;
import com.example.netvmeet.newerp.fragment.ERPContentConfigFragment;
import com.example.netvmeet.newerp.fragment.ERPProcessFragment;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.oldOA.NetUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.BadgeUtil;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * State lives in instance fields that the fetch thread writes and the main thread reads after
 * HANDER_WHAT arrives; only the erplist table is guarded with synchronized.
 */
public class ERPInfoActivity extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout layoutZhuti;
	private TextView tvTopic;
	private RadioButton rb_content;
	private RadioButton rb_attachment;
	private RadioButton rb_process;
	private ViewPager viewpagerOaDetail;
	private ArrayList<Fragment> fragmentList;
	private ERPContentConfigFragment mOCF;
	private ERPAttachmentFragment mOAF;
	private ERPProcessFragment mOPF;
	/**
	 * Indexed 0, 1, 2 to match the content, attachment and process pages, so
	 * PagerRBsChangeListener can check the button for the page being shown.
	 */
	private RadioButton[] radioButtons;

	private ImageView t_head;
	private ImageView t_back;
	private TextView t_back_text;
	private TextView t_head_text;
	private String id;
	private String ndid;
	/**
	 * Sent as the secure id argument of the first request.
	 */
	private String resorse;
	private String sid;
	/**
	 * Session id from the oapwdlist row for this device; without it no fetch starts.
	 */
	private String token;
	/**
	 * Work item id pulled from the first reply and sent with both later requests.
	 */
	private String wi_id;
	/**
	 * Starts as "WIDx" plus the current time in milliseconds and is replaced by the page's hidden
	 * sap-wd-cltwndid value once one is read.
	 */
	private String sap_wd_cltwndid;
	private String sap_wd_tstamp1;
	private String sap_ext_sid1;
	private String userData;
	private List<String> fileList = new ArrayList<String>();
	/**
	 * erplist table from MyApplication.erpSet, one row per work item keyed by rowid1.
	 */
	private Tbl tbl;
	/**
	 * getattach table that receives the attachment rows built by parseHtml.
	 */
	private Tbl tblatt;
	/**
	 * erpaction table, looked up by rowid1 to decide whether the finish dialog is shown.
	 */
	private Tbl tblAction;
	private Row attRow;
	/**
	 * pross table holding the joined approval history ids and texts.
	 */
	private Tbl tblPross;
	private Tbl tblInfo;
	/**
	 * Scratch text for one history entry's span texts, reset for each entry.
	 */
	private String strs;
	private String rowid1;
	/**
	 * Collects field values, the textarea id, action buttons and the table flag; saved to the info
	 * table at the end of parseHtml.
	 */
	private Row rowInfo;
	private String sap_ext_sid;
	private String sap_wd_secure_id;
	private String sap_wd_norefresh;
	private String title;
	private TextView title_text;
	/**
	 * The erplist row for rowid1; parseHtml writes session values and attachment names into it,
	 * and the finish dialog deletes it.
	 */
	private Row row;
	private Row rowOAAction;
	/**
	 * When the intent passes dealFinish as true, rowOAAction is rebuilt from the intent, and its
	 * message is shown in the finish dialog straight away.
	 */
	private boolean dealFinish;
	private String fileName;
	private String shijian;

	private int conut = 0;
	private ViewPager viewpager_oa_detail;
	private List<InfoBean> list = new ArrayList<InfoBean>();
	private List<String> FileList = new ArrayList<String>();
	/**
	 * One ERPFlowBean per approval history entry, in page order.
	 */
	private List<ERPFlowBean> listStr = new ArrayList<ERPFlowBean>();

	/**
	 * Passed to every fragment as the flag argument; this class never changes it from false.
	 */
	private boolean flag = false;

	/**
	 * parseHtml posts HANDER_WHAT once the tables are filled.
	 */
	private static final int HANDER_WHAT = 402;
	/**
	 * Carries a String in msg.obj to show as a short toast; the fetch thread sends this for
	 * failures.
	 */
	private static final int HANDER_WHAT1 = 403;
	/**
	 * Also shows msg.obj as a short toast.
	 */
	private static final int HANDER_WHAT2 = 404;
	public final static int REQESR_OA_DETAIL = 293;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views even when the message comes from the fetch thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case HANDER_WHAT:
					if (this != null) {
						// Fragments are created only here, after parseHtml has saved the tables,
						// so the tabs stay empty until the fetch finishes.
						initFragmentList();
						Log.e("asdfasdf", "asdfaffff");
						mOCF.refresh();
						mOAF.refresh();
						mOPF.reFresh();

					}
					break;
				case HANDER_WHAT1:
					String obj = (String) msg.obj;
					Toast.makeText(ERPInfoActivity.this, obj, Toast.LENGTH_SHORT).show();
					break;
				case HANDER_WHAT2:
					String gjc_str = (String) msg.obj;
					Toast.makeText(ERPInfoActivity.this, gjc_str, Toast.LENGTH_SHORT).show();
				default:
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erp_info);
		getActionBar().setCustomView(R.layout.titlebar_layout);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// initView must run first: HANDER_WHAT later builds the fragments on the pager and radio
		// buttons it sets up.
		initView();

		// Sets dealFinish and rowOAAction and loads erpaction, which turn2Handler below needs.
		getParams_2();
		// Assigns row and starts the fetch thread, returning before the fetch completes.
		initData();

		if (row != null) {
			// The caller receives OK whenever the item row was found.
			setResult(RESULT_OK);
		}
		// Runs at once on the stored row, independent of the fetch result.
		turn2Handler(row);
	}

	/**
	 * Loads erplist and erpaction and reads the intent extras that decide how turn2Handler treats
	 * the item.
	 */
	private void getParams_2() {
		tbl = MyApplication.erpSet.getTable("erplist");
		//		附件
		tblatt = MyApplication.erpSet.getTable("getattach");
		//		历史
		tblPross = MyApplication.erpSet.getTable("pross");
		//消息
		tblInfo = MyApplication.erpSet.getTable("info");

		tblAction = MyApplication.erpSet.getTable("erpaction");

		tbl.load();
		tbl.load();
		tblAction.load();

		rowid1 = getIntent().getStringExtra("rowid1");
		dealFinish = getIntent().getBooleanExtra("dealFinish", false);

		if (dealFinish) {
			String rowOAStr = getIntent().getStringExtra("rowOAAction");
			// Rebuilds the action row from the string passed in the rowOAAction extra.
			rowOAAction = new Row(rowOAStr);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reloads the tables, resolves the item row and session id, then starts the form fetch on a
	 * new thread if the network is available.
	 */
	private void initData() {
		this.tbl = MyApplication.erpSet.getTable("erplist");
		tblatt = MyApplication.erpSet.getTable("getattach");
		tblPross = MyApplication.erpSet.getTable("pross");
		tblInfo = MyApplication.erpSet.getTable("info");
		tblAction = MyApplication.erpSet.getTable("erpaction");
		tblatt.load();
		tblPross.load();
		tblInfo.load();
		this.tbl.load();
		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		ndid = intent.getStringExtra("ndid");
		rowInfo = new Row();

		rowid1 = getIntent().getStringExtra("rowid1");
		// Publishes the current item id in MyApplication.stringCacheMapMain under the key rowid.
		MyApplication.stringCacheMapMain.put("rowid", rowid1);
		row = tbl.rowMap.get(rowid1);
		userData = row.getValue("userData");
		id = rowid1;
		resorse = row.getValue("sap_wd_secure_id");
		// The stored secure id keeps '=' as the HTML entity &#x3d;, so it is restored before
		// sending.
		resorse = resorse.replace("&#x3d;", "=");

		// This local tbl shadows the field, so this.tbl still holds erplist for parseHtml and the
		// finish dialog.
		Tbl tbl = MyApplication.erpSet.getTable("oapwdlist");
		tbl.load();

		// The credentials row is looked up by MyApplication.macAddress.
		Row sessionRow = tbl.rowMap.get(MyApplication.macAddress);
		token = sessionRow == null ? null : sessionRow.getValue("sessionid");
		// Without a session id nothing is fetched, so the tabs are never built.
		if (token == null) {

			return;
		}
		Log.e("infoasdf", tblInfo.rows.toString());
		Log.e("infoasdf", rowid1);
		// With no network the fetch is skipped and no message is shown.
		if (NetUtil.isNetworkAvailable(this)) {

			// Any exception ends this thread with a short toast, which leaves the tabs unbuilt.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// First request: sends the session id, the converted sid, ndid, the secure id,
					// the item id and userData; the reply is checked for wi_id.
					String listHtml = ERPHelpers.Form_Parameters(token, ERPHelpers.convertToChinese(sid), ndid,
							resorse, id, userData);
					Log.e("afasdfff", listHtml);
					byte[] res = Hepers.Req(listHtml);
					String strs1 = null;
					try {
						strs1 = new String(res, "utf-8");
						// A lone '%' becomes %25 and every '+' becomes %2B, so URLDecoder keeps
						// them literally instead of throwing on '%' or turning '+' into a space.
						// For example, "50% a+b" becomes "50%25 a%2Bb" and decodes back to "50%
						// a+b".
						strs1 = strs1.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
						strs1 = strs1.replaceAll("\\+", "%2B");
						strs1 = URLDecoder.decode(strs1, "utf-8");
						//							待办数据
						if (strs1.contains("wi_id")) {
							wi_id = ERPHelpers.getVal("wi_id", strs1);

							//后续form表抓取

							sap_wd_cltwndid = "WIDx" + new Date().getTime();
							// Second request: fetches the form page whose hidden inputs supply the
							// session values for the third request.
							String return_form = ERPHelpers.FormInfo(token, wi_id, sap_wd_cltwndid);
							Log.e("formInfo", return_form);
							byte[] inSetHeadRes = Hepers.Req(return_form);
							String html = new String(inSetHeadRes, "utf-8");
							html = html.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
							html = html.replaceAll("\\+", "%2B");
							html = URLDecoder.decode(html, "utf-8");

							int fromIndex1 = 0;
							int start;
							int startIndex;
							int endStart;
							int endIndex;
							int endIndex2;
							int nameStart;
							int nameEnd;
							String name;
							String value;

							sap_ext_sid1 = "";
							sap_wd_tstamp1 = "";
							// 逐个读取隐藏输入框的 name 和 value
							while (true) {
								// For example, <input type="hidden" name="sap-wd-tstamp"
								// value="42"> gives the name sap-wd-tstamp and the value 42. The
								// search resumes at the value's closing quote, so each hidden
								// input is read once.
								start = html.indexOf("<input type=\"hidden\" name=\"", fromIndex1);
								if (start < 0) {
									break;
								}
								endIndex2 = start + "<input type=\"hidden\" name=\"".length();
								nameStart = endIndex2;
								nameEnd = html.indexOf("\"", nameStart);
								name = html.substring(nameStart, nameEnd).replace("<input type=\"hidden\" name=\"",
										"");
								startIndex = html.indexOf("value=\"", nameEnd);
								endIndex2 = startIndex + "value=\"".length();
								endStart = endIndex2;
								endIndex = html.indexOf("\"", endStart);
								value = html.substring(endStart, endIndex).replace("value=\"", "");

								fromIndex1 = endIndex;
								// Only three names are kept; a later input with the same name
								// overwrites the earlier value.
								if (name.equals("sap-ext-sid")) {
									sap_ext_sid1 = value;
								}
								if (name.equals("sap-wd-cltwndid")) {
									sap_wd_cltwndid = value;
								}
								if (name.equals("sap-wd-tstamp")) {
									sap_wd_tstamp1 = value;
								}
							}

							// The third request needs the ext sid; if the form page had none, the
							// thread ends without tabs.
							if (!TextUtils.isEmpty(sap_ext_sid1)) {
								// Third request: sends the session id, ext sid, window id,
								// timestamp and wi_id to get the page that parseHtml reads.
								String return_formLast = ERPHelpers.GetFormLast(token, sap_ext_sid1, sap_wd_cltwndid,
										sap_wd_tstamp1, wi_id);

								Log.e("formLast", return_formLast);
								byte[] inSetHeadRes1 = Hepers.Req(return_formLast);
								// This reply is used as plain UTF-8 text, without the escaping and
								// URL decoding applied to the first two.
								String html1 = new String(inSetHeadRes1, StandardCharsets.UTF_8);
								Log.e("resformLast", html1);
								//解析
								if (html1.contains("200")) {
									parseHtml(html1);
								}
							}
						}
					} catch (Exception e) {
						// Exceptions thrown inside parseHtml also land here, since it runs within
						// this try.
						Log.e("ERPInfoActivity", "form fetch failed", e);
						Message failMsg = mHandler.obtainMessage(HANDER_WHAT1, "加载失败");
						mHandler.sendMessage(failMsg);
					}
				}
			}).start();
		}
	}

	/**
	 * 解析处理流程和附件数据
	 */
	private void parseHtml(String html) {
		// Runs on the fetch thread. Approval history comes first: each entry starts at the
		// ApproveComment.ApproveHistory userData marker and ends at the next </tr>.
		String prossIds = "";
		String action1 = "";
		String str = null;
		// A new row for the pross table; this local shadows the erplist field, which parseHtml
		// writes through this.row.
		Row row = new Row();
		row.setValue("rowid1", rowid1);
		int i = 0;
		while (true) {
			int start = i;
			start = html.indexOf("userData=\"ApproveComment.ApproveHistory", start);
			if (start < 0)
				break;
			int endIndex = start + "userData=\"ApproveComment.ApproveHistory".length();
			i = html.indexOf("</tr>", endIndex);
			// The next search resumes at this </tr>, so each entry is read once.
			String historyEntry = html.substring(start, i);
			historyEntry = historyEntry.replace("userData=\"ApproveComment.ApproveHistory", "");

			strs = "";
			// Takes the text after each span with class urTxtStd urTxtColor, up to the next '<',
			// and joins the texts with commas; for example, spans reading A and B give "A,B,".
			String regex1 = "<span.*?class=\"urTxtStd urTxtColor\".*?>([\\s\\S]*?)<";
			Pattern p1 = Pattern.compile(regex1);
			Matcher m1 = p1.matcher(ERPHelpers.convertToChinese(historyEntry));

			while (m1.find()) {
				String sss = m1.group(1);
				strs = strs + sss + ",";
			}
			// The text before the first '">' is the entry's suffix; with the marker in front it
			// becomes the bean id.
			String[] split1 = historyEntry.split("\">");
			ERPFlowBean erpFlowBean = new ERPFlowBean();
			erpFlowBean.setId("ApproveComment.ApproveHistory" + split1[0]);
			strs = strs.replaceAll("&nbsp;", "");
			strs = strs.replaceAll("null", "");
			erpFlowBean.setStrs(strs);
			listStr.add(erpFlowBean);
			// Ids and texts each get a '/' after them, so the nth id lines up with the nth text;
			// two entries give "id1/id2/" and "t1/t2/".
			prossIds = prossIds + erpFlowBean.getId() + "/";
			action1 = action1 + erpFlowBean.getStrs() + "/";

			row.setValue("prossIds", prossIds);
			row.setValue("str", action1);
		}

		//		处理流程
		tblPross.addRow(row);
		// Saved once after the loop; if no history was found, the added row holds only rowid1.
		tblPross.save();
		Log.e("tblPross", tblPross.rows.toString());

		//		----------------------附件---------------------------------

		if (!html.contains("urLnk urTxtStd")) {
			// Without plain urLnk links, attachments are urLnkFunction anchors whose id contains
			// AttachCompView.LinkToAction. Each match appends "id,text/" to the filename value on
			// the erplist row, and the row is added to getattach and saved every time.
			String regexB1 = "<a class=\"urLnkFunction urTxtStd\".*?id=\"([\\s\\S]*?)\".*?>([\\s\\S]*?)<";
			Pattern pb1 = Pattern.compile(regexB1);
			Matcher mb1 = pb1.matcher(html);
			String callFormss = "";
			while (mb1.find()) {
				if (mb1.group(1).contains("AttachCompView.LinkToAction.")) {
					callFormss = callFormss + mb1.group(1) + "," + mb1.group(2) + "/";
					this.row.setValue("filename", callFormss);
					this.row.setValue("messages", "ok");
					Log.e("callFormss", callFormss);
					tblatt.addRow(this.row);
					tblatt.save();
				}
			}
		} else {
			// Plain links give id, href and link text. Each value is joined with '/', and the
			// single attRow is added to getattach after the loop, even when nothing matched.
			String regex = "<a class=\"urLnk urTxtStd\" id=\"([\\s\\S]*?)\".*?href=\"([\\s\\S]*?)\".*?>([\\s\\S]*?)<";
			Pattern pa = Pattern.compile(regex);
			Matcher ma = pa.matcher(html);
			String fileId = "";
			String url = "";
			String filename = "";
			attRow = new Row();
			attRow.setValue("rowid1", rowid1);
			while (ma.find()) {
				fileId = fileId + ma.group(1) + "/";
				url = url + ma.group(2) + "/";
				filename = filename + ma.group(3) + "/";
				attRow.setValue("fileId", fileId);
				attRow.setValue("url", url);
				attRow.setValue("fileName", filename);
				Log.e("asdasgfffggg", ma.group(1) + "==" + ma.group(2) + "==" + ma.group(3));
			}
			//		附件
			tblatt.addRow(attRow);
			tblatt.save();

		}

		//		----------------------以下消息---------------------------------
		Document doc = Jsoup.parse(html);
		// The same page is parsed again with Jsoup for hidden session values, labelled fields and
		// tables.
		Elements input = doc.select("input");
		Elements label = doc.select("label");
		Elements textarea = doc.select("textarea");
		Elements div = doc.select("div");

		for (Element element : input) {
			String id = element.attr("id");
			String names = element.attr("name");
			// Each match overwrites the field, so the last input with a given name wins.
			if (names.equals("sap-ext-sid")) {
				sap_ext_sid = element.attr("value");
			}
			if (names.equals("sap-wd-cltwndid")) {
				sap_wd_cltwndid = element.attr("value");
			}
			if (names.equals("sap-wd-norefresh")) {
				sap_wd_norefresh = element.attr("value");
			}
			if (names.equals("sap-wd-secure-id")) {
				sap_wd_secure_id = element.attr("value");
			}
			// Each attachment input field appends its value to str, and the running string is
			// added to FileList, so FileList gains one cumulative entry per field.
			if (id.contains("AttachCompView.InputField")) {
				str = str + element.attr("value") + ",";
				FileList.add(str);
			}
			// Once sap-ext-sid has been seen, every later input writes the four session values
			// into the erplist row again and saves it twice, the second time with messages set to
			// ok.
			if (sap_ext_sid != null) {
				this.row.setValue("sap_ext_sid", sap_ext_sid);
				this.row.setValue("sap_wd_cltwndid", sap_wd_cltwndid);
				this.row.setValue("sap_wd_norefresh", sap_wd_norefresh);
				this.row.setValue("sap_wd_secure_id", sap_wd_secure_id);
				// Uses the same lock the finish dialog takes before deleting the row; the row is
				// written back only while rowid1 is still in the table.
				synchronized (tbl) {
					if (tbl.rowMap.get(rowid1) != null) {
						tbl.addRow(this.row);
						tbl.save();
						this.row.setValue("messages", "ok");
						tbl.addRow(this.row);
						tbl.save();
					}
				}
			}

		}

		// Published in MyApplication.stringCacheMapMain under the keys windowIdX and sap_wd_secure for
		// later requests.
		MyApplication.stringCacheMapMain.put("sap_ext_sid", sap_ext_sid);
		MyApplication.stringCacheMapMain.put("windowIdX", sap_wd_cltwndid);
		MyApplication.stringCacheMapMain.put("sap_wd_secure", sap_wd_secure_id);

		// 按 label 的 id 找到对应输入框，以 label 文本为键保存输入框的值
		for (Element ele : label) {
			if (ele.attr("id") != null) {
				String head = ele.attr("id").toLowerCase();
				if (head != null && head.lastIndexOf("_") >= 0) {
					// Labels whose id has no '_' are skipped. For example,
					// "Field_1_lbl" gives "field_1". The first input whose lowercased id contains
					// that name supplies the value.
					String name = head.substring(0, head.lastIndexOf("_")).replace("/_2/", "");

					// lsdata is searched for {1:' and the text up to the next comma is cut out.
					String times = ele.attr("lsdata");
					int uStart = times.indexOf("{1:'");
					int uEnd = times.indexOf(",", uStart);

					if (times.contains("{1")) {
						String time = times.substring(uStart, uEnd).replace("{1:'", "");
						for (Element eles : input) {
							if (eles.attr("id") != null) {
								String index = eles.attr("id");
								if (index != null && eles.attr("id").equals(time) || !eles.attr("id").equals(time)) {
									if (eles.attr("id").toLowerCase().contains(name)) {
										String text = eles.val();
										// The label's visible text is the key in rowInfo, so two
										// labels with the same text keep the later value.
										rowInfo.setValue(ele.text(), text);
										Log.e("asdfdffffsss", ele.text());
										break;
									}
								}
							}
						}
					} else {
						for (Element eless : input) {
							if (eless.attr("id") != null) {
								String index = eless.attr("id");
								if (index != null && eless.attr("id").toLowerCase().contains(name)) {
									String txt = eless.val();
									rowInfo.setValue(ele.text(), txt);
									Log.e("asdfdffffsss", ele.text());
									break;
								}
							}
						}

					}
				}
			}
		}

		// Only the first textarea's id is kept, stored as textid.
		if (doc.getElementsByTag("textarea").size() > 0) {
			Element textarea1 = doc.getElementsByTag("textarea").get(0);
			Log.e("textarea", textarea1.toString());

			String textid = textarea1.attr("id");
			rowInfo.setValue("textid", textid);
		}
		Log.e("asdfdffffsss", rowInfo.rowStr);

		String action = "";
		String actionId = "";
		// Button texts and ids are joined with "@" in the same order, for example
		// "Approve@Reject@" alongside "id1@id2@". Each match also stores the cumulative id string
		// in stringCacheMapMain.
		String pattern = "<a.*? id=\"([\\s\\S]*?)\" ct=\"([\\s\\S]*?)\" class=\"urBtnStd\" .*?>([\\s\\S]*?)</";
		Pattern pattern1 = Pattern.compile(pattern);
		Matcher pattern1Matcher = pattern1.matcher(html);

		while (pattern1Matcher.find()) {
			if (pattern1Matcher.group(1) != null && !(pattern1Matcher.group(3) == null)) {
				action = action + pattern1Matcher.group(3) + "@";
				actionId = actionId + pattern1Matcher.group(1) + "@";
				rowInfo.setValue("actions", action);
				rowInfo.setValue("actionsId", actionId);
				// Each match adds a new cache entry under the growing id string; for example,
				// "id1@" maps to "Approve@", then "id1@id2@" maps to "Approve@Reject@".
				MyApplication.stringCacheMapMain.put(actionId, action);
			}
		}

		// getTable may set table=1 on rowInfo, so it must run before rowInfo is saved.
		getTable(doc);

		rowInfo.setValue("rowid1", rowid1);
		rowInfo.setValue("messages", "ok");
		tblInfo.addRow(rowInfo);
		tblInfo.save();

		// erplist and getattach are reloaded from storage before the main thread is told to build
		// the tabs.
		tbl.load();
		tblatt.load();
		Log.e("asdfddd", tblInfo.rows.toString());
		// Posting to mHandler moves fragment creation onto the main thread.
		Message m = mHandler.obtainMessage();
		m.what = HANDER_WHAT;
		mHandler.sendMessage(m);

	}

	/**
	 * Shows the message in a dialog. Only when the dialog is dismissed is the item marked read,
	 * removed from erplist and the screen closed.
	 */
	private void showFinishDiolog(String message) {
		DialogUtil.getInstance().showMessageDialog(this, message, new DismissListener() {
			@Override
			public void onDismiss() {
				row.setValue("currentMac", "无");
				row.setValue("isread", "1");
				// Removal from both rows and rowMap happens under the table lock that parseHtml
				// also takes.
				synchronized (tbl) {
					Row rows = tbl.rowMap.get(rowid1);
					tbl.rows.remove(rows);
					tbl.rowMap.remove(rowid1);
					tbl.save();
				}
				// Reloads after the save and refreshes the badge count before finishing.
				tbl.load();
				BadgeUtil.updateBadge(ERPInfoActivity.this);
				ERPInfoActivity.this.finish();
			}
		});
	}

	/**
	 * Rebuilds MyApplication.titleMap from scratch on each call. Tables whose markup contains 附件
	 * or 审批人 are skipped, and of the rest only those whose class contains urST3Bd are read.
	 */
	private void getTable(Document doc) {
		Elements tableElements = doc.select("table");
		MyApplication.titleMap.clear();
		for (Element tablelement : tableElements) {
			if (!tablelement.toString().contains("附件") && !tablelement.toString().contains("审批人")) {
				//			--------------------表格抓取-----------------------

				if (tablelement.attr("class") != null && tablelement.attr("class").toString().contains("urST3Bd")) {
					Document document = Jsoup.parse(tablelement.outerHtml());
					Elements elements = document.select("tr");

					// Each tr stores its header texts, or its cell texts when it has no th, as a
					// list string under its rr attribute plus "erptab". For example, rr "2" with
					// cells A and B gives key "2erptab" and value "[A, B]". A tr without rr uses
					// the key "erptab", and a repeated key overwrites.
					for (Element element : elements) {
						String rr = element.attr("rr");
						Elements trelements = element.select("th");
						List<String> thElement = new ArrayList<>();
						// 没有表头时取单元格
						if (trelements.size() == 0) {
							trelements = element.select("td");
						}

						for (Element trelement : trelements) {
							String titlt = trelement.text();
							thElement.add(titlt);
						}
						Log.e("thElementss", thElement.toString());
						rowInfo.setValue("table", "1");
						MyApplication.titleMap.put(rr + "erptab", thElement.toString());
					}
					Log.e("erptableHash", MyApplication.titleMap.toString());
				}

				//		------------------表格结束-----------------------------
			}

		}
	}

	/**
	 * Decides whether to show the finish dialog at once. Nothing is shown while Shared.refreshing
	 * is set. With dealFinish, the intent's action row is used. Otherwise the dialog appears only
	 * when the row has a state and its erpaction entry has a message and no ErrInfo.
	 */
	private void turn2Handler(Row row) {

		if (this.row == null) {
			return;
		}

		if (Shared.refreshing) {
			return;
		}
		if (dealFinish) {
			dealBroadActionRow(rowOAAction, this.row);
		} else if (!TextUtils.isEmpty(row.getValue("state"))) {

			// The erpaction row is keyed by the item's rowid1 value.
			Row rows = tblAction.rowMap.get(row.getValue("rowid1"));

			if (rows != null) {

				if (TextUtils.isEmpty(rows.getValue("message")) && TextUtils.isEmpty(rows.getValue("ErrInfo"))) {
					return;
				}

				if (!TextUtils.isEmpty(rows.getValue("ErrInfo"))) {
					return;
				}

				if (!TextUtils.isEmpty(rows.getValue("message"))) {
					showFinishDiolog(rows.getValue("message"));
				}
			}

		}

	}

	/*
	 * 处理广播获取的行消息
	 */
	private void dealBroadActionRow(final Row actionRow, final Row row) {

		// Nothing is shown when the intent carried no action row.
		if (actionRow == null) {
			return;
		}

		showFinishDiolog(actionRow.getValue("message"));

	}

	//	回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}

	}

	/**
	 * The adapter shows fragmentList in order, and the change listener checks the radio button
	 * with the same index as the current page.
	 */
	private void initAdapter() {
		viewpagerOaDetail.setAdapter(new FragmentListAdapter(this.getSupportFragmentManager(), fragmentList));
		viewpagerOaDetail.setOnPageChangeListener(new PagerRBsChangeListener(radioButtons));
	}

	/**
	 * Creates new fragments on each HANDER_WHAT. Their order (content, attachments, process) must
	 * match the radio button indices 0, 1, 2 set in initView.
	 */
	private void initFragmentList() {
		mOCF = new ERPContentConfigFragment();
		mOAF = new ERPAttachmentFragment();
		mOPF = new ERPProcessFragment();
		fragmentList = new ArrayList<>();

		fragmentList.add(mOCF);
		fragmentList.add(mOAF);
		fragmentList.add(mOPF);
		Log.e("rowidsfd", rowid1);
		// Each fragment gets its own Bundle holding the item id and the flag.
		Bundle bundleA = new Bundle();
		bundleA.putString("rowid1", rowid1);
		bundleA.putBoolean("flag", flag);
		mOCF.setArguments(bundleA);

		//		附件
		Bundle bundleB = new Bundle();
		bundleB.putString("rowid1", rowid1);
		bundleB.putBoolean("flag", flag);
		mOAF.setArguments(bundleB);

		//		流程
		Bundle bundleC = new Bundle();
		bundleC.putString("rowid1", rowid1);
		bundleC.putBoolean("flag", flag);
		mOPF.setArguments(bundleC);

		initAdapter();
	}

	/**
	 * Binds the three tab buttons to pager pages 0 to 2 and sets up the title bar with the refresh
	 * image hidden.
	 */
	private void initView() {
		layoutZhuti = (RelativeLayout) findViewById(R.id.layout_zhuti);
		tvTopic = (TextView) findViewById(R.id.tv_topic);
		rb_content = (RadioButton) findViewById(R.id.rb_content);
		rb_attachment = (RadioButton) findViewById(R.id.rb_attachment);
		rb_process = (RadioButton) findViewById(R.id.rb_process);
		viewpagerOaDetail = (ViewPager) findViewById(R.id.viewpager_oa_detail);
		radioButtons = new RadioButton[] {rb_content, rb_attachment, rb_process};
		rb_content.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 0));
		rb_attachment.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 1));
		rb_process.setOnClickListener(new RButtonPagerClickListener(viewpagerOaDetail, 2));
		rb_content.setChecked(true);
		t_back_text = (TextView) findViewById(R.id.t_back_text);
		t_head_text = (TextView) findViewById(R.id.t_head_text);
		title_text = (TextView) findViewById(R.id.title_text);
		t_back_text.setText("ERP详情");
		t_back = (ImageView) findViewById(R.id.t_back);
		t_head = (ImageView) findViewById(R.id.t_head);
		t_head.setVisibility(View.GONE);
		t_head.setBackgroundResource(R.drawable.contact_update);
		t_back.setOnClickListener(this);
		t_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is handled; t_head is registered as well but is hidden.
		switch (v.getId()) {
			case R.id.t_back:
				finish();
		}
	}
}
