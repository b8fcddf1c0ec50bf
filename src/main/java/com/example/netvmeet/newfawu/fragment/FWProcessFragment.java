/*
 * Shows the approval steps of one item, read from the shared "pross" table. onCreate takes the
 * item's rowid1 and the flag from the arguments, and onCreateView loads the tables and binds the
 * stored steps when flag is set. loadProcess resolves rowid1 from "fawulist" and binds what is
 * already stored. It then asks the socket client for the process page using the session in the
 * "oapwdlist" row keyed by the device MAC address. The HTML reply is parsed into new "pross" rows,
 * saved and bound again. rowId and processTbl must be set before setupAdapter runs.
 */
package com.example.netvmeet.newfawu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.newfawu.FWHelpers;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FWProcessFragment extends Fragment {

	private ListView listView;
	private Tbl opinionTbl;
	private String sessionId;
	private Tbl processTbl;
	/**
	 * The prefix that selects this item's steps among all the rows of "pross".
	 */
	private String rowId;
	private Tbl fawuTbl;
	private FWFlowAdapter adapter;
	public boolean flag;
	/**
	 * Reused across setupAdapter calls: it is cleared and refilled each time, never replaced.
	 */
	private ArrayList<Row> rows = new ArrayList<Row>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments that contain "flag". When flag is true,
		// onCreateView binds the rows already stored. The pager creates this page late, so a flag
		// the activity set before (message 402) is kept.
		flag = flag || this.getArguments().getBoolean("flag");
		// This value may be replaced later by loadProcess.
		rowId = this.getArguments().getString("rowid1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = LayoutInflater.from(MyApplication.appContext).inflate(
				R.layout.activity_listview, null);
		listView = (ListView) view.findViewById(R.id.listview1);
		opinionTbl = MyApplication.fawuSet.getTable("oanewyijian");
		opinionTbl.load();
		fawuTbl = MyApplication.fawuSet.getTable("fawulist");
		fawuTbl.load();
		processTbl = MyApplication.fawuSet.getTable("pross");
		processTbl.load();
		Log.e("adsf", flag + "==");
		// Without flag, the list stays empty until loadProcess or a fetched reply binds it.
		if (flag) {
			setupAdapter();
		}

		return view;
	}

	/**
	 * A request is sent only when the device's password row exists, its status is "1" and it has a
	 * session id; otherwise the method returns silently.
	 */
	private void fetchProcess(String title, String unid, String fatitle) {
		Tbl pwdTbl = MyApplication.fawuSet.getTable("oapwdlist");
		pwdTbl.load();
		Row pwdRow = pwdTbl.rowMap.get(MyApplication.macAddress);

		if (pwdRow != null && pwdRow.getValue("status").equals("1")) {
			sessionId = pwdRow.getValue("sessionid");
			if (sessionId == null) {
				return;
			}
			// Only fatitle is URL-encoded here; title and unid are passed on as given.
			fatitle = URLEncoder.encode(fatitle);
			String urlString = FWHelpers
					.buildButtonPressRequest(sessionId, title, unid, fatitle);
			// A null URL means no request is sent and nothing is rebound.
			if (urlString != null) {
				SocketClient.getInstance().fetchPayload(urlString,
						new BytesResponseCallback() {
							@Override
							public void onSuccess(Object originString) {
								handleResponse((byte[]) originString);
							}

							public void handleResponse(byte[] body) {
								// The reply bytes are decoded with the platform default charset.
								String resStr1 = new String(body);
								parseHtml(resStr1);
								Log.e("resStr1ddd", resStr1);
							}
						});

			}

		}
	}

	/**
	 * Each pattern takes the text after the span whose id contains the editor key, up to the next
	 * '<'. Positions are always kept, while names and times that are blank or "&nbsp;" are skipped.
	 * Step i is stored as "rowid1≈<rowId>_<i>∫str≈<name>,<time>,<position>", as FWFlowAdapter reads it.
	 */
	private void parseHtml(String resStr1) {
		// Filled in parallel: the index of an entry in each list is taken as the step number.
		List<String> posts = new ArrayList<String>(), names = new ArrayList<String>(), times = new ArrayList<String>();
		Pattern p = Pattern
				.compile("<span id=\"[\\s\\S]*?HtAllView.TASKDEFID_NAME_editor([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)<");
		Matcher m = p.matcher(resStr1);

		// Positions are kept unfiltered, so their indices follow every matching span.
		while (m.find()) {
			String text = m.group(2);
			posts.add(text);
			Log.e("textdd", text);
		}

		Pattern p1 = Pattern
				.compile("<span id=\"[\\s\\S]*?HtAllView.APPR_DISPLAYNAME_editor([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)<");
		Matcher m1 = p1.matcher(resStr1);

		while (m1.find()) {
			String text = m1.group(2);
			if(text.equals("&nbsp;") ||text.trim().length()==0) {
				continue;
			}
			names.add(text);
			Log.e("textdd", text);

		}

		Pattern p3 = Pattern
				.compile("<span id=\"[\\s\\S]*?HtAllView.APPR_TIME_editor([\\s\\S]*?)\"[\\s\\S]*?>([\\s\\S]*?)<");
		Matcher m3 = p3.matcher(resStr1);

		while (m3.find()) {
			String text = m3.group(2);
			if(text.equals("&nbsp;") ||text.trim().length()==0) {
				continue;
			}
			times.add(text);
			Log.e("textdd", text);

		}

		// The loop is bounded by the shorter of names and times. For example, 3 names, 2 times and
		// 1 position give rows _0 with the position and _1 with an empty position.
		for (int i = 0; i < names.size() && i < times.size(); i++) {
			processTbl.addRow(new Row("rowid1≈" + rowId + "_" + i + "∫str≈" + names.get(i) + "," + times.get(i) + "," + (i < posts.size() ? posts.get(i) : "")));
		}
		// Saved once, after all the steps have been added.
		processTbl.save();
		setupAdapter();
		Log.e("rowmsf", processTbl.rows.toString());

	}

	/**
	 * Expects fawulistId to be a key of the "fawulist" row map; that row supplies the rowid1 used
	 * as the step prefix.
	 */
	public void loadProcess(String title, String unid, String fatitle,
			String fawulistId) {
		fawuTbl = MyApplication.fawuSet.getTable("fawulist");
		fawuTbl.load();
		Row row = fawuTbl.rowMap.get(fawulistId);
		rowId = row.getValue("rowid1");
		processTbl = MyApplication.fawuSet.getTable("pross");
		processTbl.load();
		fetchProcess(title, unid, fatitle);
		// Binds the steps stored from earlier fetches right away; the reply callback rebinds once
		// new steps are parsed.
		setupAdapter();

	}

	private void setupAdapter() {
		// Only this item's steps, "<rowId>_<i>", of the steps of all items in "pross".
		rows.clear();
		for (Row row : processTbl.rows) {
			// The trailing "_" keeps rowId "1" from matching steps of item "12", such as "12_0".
			if (row.getValue("rowid1").startsWith(rowId + "_")) {
				rows.add(row);
			}
		}
		adapter = new FWFlowAdapter(getActivity(), rows);
		// listView is null until onCreateView runs, so the adapter is only attached once a view
		// exists.
		if (listView != null) {
			listView.setAdapter(adapter);
		}

	}
}
