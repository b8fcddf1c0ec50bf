/*
 * Fetches one web-office form page over the socket client when the button is pressed, then scrapes
 * its fields into the shared MyApplication.paramsMap. The response bytes are decoded as GB18030
 * and regex-matched for the click target and the process name, then handed to parseForm. parseForm
 * walks the textarea and input elements with jsoup, rewrites the date and action fields, and
 * stores the results. The pair pageOffset and pageSize, checked against totalCount, drives
 * loadList on pull-up and pull-down. loadList reads the session from the oapwdlist row keyed by
 * the device MAC. processName must be set before parseForm runs, because two date conversions
 * depend on it.
 */
package com.example.netvmeet.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newemail.MyListViewUtils;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.bean.EmailBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ImageActivity2 extends BaseActivity implements View.OnClickListener,MyListViewUtils.LoadListener{

	private String sessionId;
	private List<EmailBean> emailBeans = new ArrayList<EmailBean>();
	
	private MyListViewUtils listUtils;
	/**
	 * pageOffset is the index of the first record requested and pageSize is how many records are
	 * requested; together with totalCount they decide whether another page exists.
	 */
	private int pageOffset = 0;
	private int pageSize = 20;
	private String listQuery;
	private int totalCount;
	private List<String> idList = new ArrayList<String>();
	private String processName;
	private Button jingbanButton;
	private String actionsText;
	private int actionCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_close_tab_item1);
		t_back_text.setText("待办工作");
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	/**获取列表数据**/ 
	private void loadList(String query) {
		Tbl oaTable = MyApplication.oaSet2.getTable("oapwdlist");
		oaTable.load();
		Row oaRow = oaTable.rowMap.get(MyApplication.macAddress);
		// A request is sent only when this device's row exists and its status column is "1";
		// otherwise nothing is sent and sessionId keeps its earlier value.
		if(oaRow != null && oaRow.getValue("status").equals("1")) {
			sessionId = oaRow.getValue("sessionid");
			String ws = oaRow.getValue("webservice");
			Hepers.ListXml(sessionId, query,pageOffset,pageSize,ws);
		}
	}
	
	@Override
	public void onLoad() {
		// The paging decision runs after a 1.5 s delay on the thread that created this Handler.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (pageOffset + pageSize < totalCount) {
					// The last page is shrunk to the records that remain. Example: with totalCount
					// 45, pageOffset 20 and pageSize 20, 40 < 45 and 45-20-20 = 5 < 20, so
					// pageOffset becomes 40 and pageSize becomes 5.
					if ((totalCount - pageOffset - pageSize) < 20) {
						pageOffset = pageOffset + pageSize;
						pageSize = totalCount - pageOffset;
						loadList(listQuery);
					} else {
						pageOffset = pageOffset + pageSize;
						pageSize = 20;
						loadList(listQuery);
					}
					// loadComplete is called right after the request is issued, not when its data
					// arrives.
					listUtils.loadComplete();
				} else {
					Toast.makeText(ImageActivity2.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
					listUtils.loadComplete();
				}
				
			}
		}, 1500);
	}
	
	@Override
	public void PullLoad() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Pull-down resets to the first page of 20 only when pageSize is below totalCount;
				// loadComplete runs either way so the refresh indicator stops.
				if (pageSize < totalCount) {
					pageOffset = 0;
					pageSize = 20;
					loadList(listQuery);
				} 
				listUtils.loadComplete();

			}
		}, 1500);
    } 
	
	private void initViews() {
		Tbl oaTable = MyApplication.oaSet2.getTable("oapwdlist");
		oaTable.load();
		Row oaRow = oaTable.rowMap.get(MyApplication.macAddress);
		// Only the session id is cached here; unlike loadList, the status column is not checked.
		if (oaRow != null) {
			sessionId = oaRow.getValue("sessionid");
		}
		jingbanButton = (Button) findViewById(R.id.jingban);
		jingbanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Raw HTTP/1.1 request text with Host and Cookie headers; the final empty "\r\n"
				// ends the header block.
				SocketClient.getInstance().fetchBytes("GET /WebOffice/MoaWebShouWen.nsf/0/"
						+ "967EE7F68DA3BC1848258522002FDE20?EditDocument&fldadocid=474ECD03C1BFFB4548258523000234FE HTTP/1.1\r\n" +
						"Host: " + Tool.host("10.64.235.41") + "\r\n" +
						"Cookie: LtpaToken=" + "LTPA_TOKEN_PLACEHOLDER" +"\r\n" +
						"\r\n", new BytesResponseCallback() {
					
					@Override
					public void onSuccess(Object content) {
						parseResponse((byte[]) content);
					}

					public void parseResponse(byte[] bytes) {
						try {
							String str = new String(bytes, "GB18030");
							// Captures the first quoted argument of _doClick inside an anchor with
							// id RunWorkAgent; with several matches, the last one is what stays in
							// paramsMap.
							Pattern pInputName = Pattern.compile("<a[\\s\\S]*? _doClick[(]'([\\s\\S]*?)'[\\s\\S]*?id=\"RunWorkAgent\">");
							Matcher inputNameMatcher = pInputName.matcher(str);
							while (inputNameMatcher.find()) {
								String __Click = inputNameMatcher.group(1);
								MyApplication.paramsMap.put("__Click", __Click);
								Log.e("adsafsdff", "sdddd");
							}
							// The group runs from after value=" to the next '>', and the split on
							// '"' below keeps only the part before the closing quote. Example:
							// value="abc" class="x"> captures abc" class="x", and the split yields
							// abc.
							Pattern fldProcShowPattern = Pattern.compile("<.*name=\"fldProcShow\".*?value=\"(.*?)>");//找到环节名称
							Matcher showMatcher = fldProcShowPattern.matcher(str);
							while (showMatcher.find()) {
								processName = showMatcher.group(1);
								String [] textStrings = processName.split("\"");
								processName = textStrings[0];
								Log.e("adsafsdff", "sdddd");
							}
							// Must follow the processName scan, because parseForm reads
							// processName for fldXBRQ and fldSWRQ.
							parseForm(str);
							Log.e("reLogin==", str);
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Copies each textarea (name to text) and then each input (name to value attribute) into
	 * paramsMap. Inputs named fldFirstDate, Actions and fldYWRQ, and under some process names also
	 * fldXBRQ and fldSWRQ, are reformatted. The final filter keeps their raw values from
	 * overwriting the reformatted ones.
	 */
	private void parseForm(String form) {
		Document doc = org.jsoup.Jsoup.parse(form);
		Elements inputs = doc.select("input");
		Elements textareas = doc.select("textarea");
		for (Element element : textareas) {
			String key = element.attr("name");
			String value = element.text();
			MyApplication.paramsMap.put(key, value);
		}
		for (Element element : inputs) {
			String key = element.attr("name");
			String value = element.attr("value");
			if (key.equals("fldFirstDate")) {
				String fldFirstDateArr[] = value.split(" ");
				String[] nowPreviousDate = fldFirstDateArr[0].split("/");
				// Falls back to the raw value when there is no time part or the date does not
				// split into three slash-separated parts.
				if (fldFirstDateArr.length < 2 || nowPreviousDate.length < 3) {
					MyApplication.paramsMap.put("fldFirstDate", value);
					continue;
				}
				String fromDatestring = null, fromTimeString = null;
				try {
					// Reorders month/day/year into year-month-day. A value "M/D/Y t" becomes
					// encoded "Y-M-D" followed by encoded "+t", where URLEncoder turns '+' into
					// %2B and ':' into %3A.
					fromDatestring = URLEncoder.encode(nowPreviousDate[2]+ "-" + nowPreviousDate[0] + "-" + nowPreviousDate[1], "gb2312");
					fromTimeString = URLEncoder.encode("+" + fldFirstDateArr[1], "gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				value = fromDatestring + fromTimeString;
				MyApplication.paramsMap.put("fldFirstDate", value);
				Log.e("fldFirstDate", value);
			}
			
			if (key.equals("Actions")) {
				// A non-empty Actions input is kept as it is; an empty one is rebuilt from the
				// page's $flow.CallFormAction links.
				if (value.length() != 0) {
					MyApplication.paramsMap.put("Actions", value);
				} else {
					Pattern p = Pattern.compile("<a[\\s\\S]*? onclick=\"\\$flow.CallFormAction[(]'([\\s\\S]*?)'");
					Matcher m = p.matcher(form);
					if (m.find()) {
						actionCount = 0;
						// Example: two links with arguments A and B give actionsText "A,B,", and
						// Actions is stored as the fixed leading label followed by ",A,B,".
						do {
							actionCount++;
							if (actionCount == 1) {
								actionsText = m.group(1) + ",";
							} else {
								actionsText = actionsText + m.group(1) + ",";
							}
						} while (m.find());
						if (actionsText != null) {
							MyApplication.paramsMap.put("Actions", "完成" + "," + actionsText);
						}
					} else {
						// With no such links, Actions is stored as an empty string.
						MyApplication.paramsMap.put("Actions", "");
					}
				}
			}
			
			if (key.equals("fldYWRQ")) {
				if (value != null && value.length() != 0) {
					// Converts M/D/Y to Y-M-D; a null or empty value is stored unchanged.
					String [] fldYWRQ = value.split("/");
					String fldYWRQString = fldYWRQ[2]+"-"+fldYWRQ[0]+"-"+fldYWRQ[1];
					MyApplication.paramsMap.put("fldYWRQ", fldYWRQString);
				} else {
					MyApplication.paramsMap.put("fldYWRQ", value);
				}
			}
			
			// fldXBRQ and fldSWRQ are converted only when processName contains a fixed marker
			// text; otherwise the filter below also excludes them, so they are not stored from
			// these inputs.
			if (processName != null && processName.contains("收文")) {
				if (key.equals("fldXBRQ")) {
					String [] fldXBRQ = value.split("/");
					String fldXBRQString = fldXBRQ[2]+"-"+fldXBRQ[0]+"-"+fldXBRQ[1];
					MyApplication.paramsMap.put("fldXBRQ", fldXBRQString);
				} if (key.equals("fldSWRQ")) {
					String [] fldSWRQ = value.split("/");
					String fldSWRQString = fldSWRQ[2]+"-"+fldSWRQ[0]+"-"+fldSWRQ[1];
					MyApplication.paramsMap.put("fldSWRQ", fldSWRQString);
				}
			}
			// The generic copy skips the keys handled above, __Click (taken from the regex) and
			// fldProcShow, plus inputs whose value is either of two button labels, so no raw value
			// replaces a converted one.
			if (!key.equals("__Click") && !key.equals("fldXBRQ") && !value.equals("更新") && !key.equals("fldSWRQ") && 
					!key.equals("fldYWRQ") && !value.equals("save") && !key.equals("fldFirstDate") && 
					!key.equals("fldProcShow") && !key.equals("Actions")) {
				MyApplication.paramsMap.put(key, value);
			}
		}
		Log.e("MyApplication.paramsMap",MyApplication.paramsMap.toString());
	}
}
