/*
 * Shows a list of typical comment phrases and returns the tapped one to the caller. The extras
 * read in getParams_2 feed a Hepers.getPiZhu request, which SocketClient fetches asynchronously.
 * The reply is decoded as GB18030, parsed as JSON into YiJianBean objects, and the first bean's
 * allyijian HTML is split into phrases added to rowsList. The adapter shares rowsList and is
 * refreshed in the callback. A row tap sets RESULT_OK with "typicalComment" and finishes.
 */
package com.example.netvmeet.newoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newemail.EmailHelpers;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.adapter.EmailCommentWordsAdapter;
import com.example.netvmeet.newoa.bean.YiJianBean;
import com.example.netvmeet.newoa.onclick.OnItemClick;
import com.example.netvmeet.service.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TypicalWordsActivity3 extends BaseActivity {
	private ListView listview1;
	private String unid, time, token, webservice;
	private String piZhuStr;
	/**
	 * Handed to the adapter by reference, so phrases added in the fetch callback appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> rowsList = new ArrayList<>();
	private EmailCommentWordsAdapter adapter;
	private List<YiJianBean> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initView();
		getParams_2();
		initData();
		initAdapter();
	}

	private void getParams_2() {
		Intent intent = getIntent();
		unid = intent.getStringExtra("unid");
		time = intent.getStringExtra("time");
		token = intent.getStringExtra("token");
		webservice = intent.getStringExtra("webservice");
	}

	private void initData() {

		// Uses the fldRateBM entry from the shared params map together with the extras read in
		// getParams_2.
		String typicalWords = Hepers.getPiZhu(MyApplication.paramsMap.get("fldRateBM"), unid, time, token, webservice);
		SocketClient.getInstance().fetchData(typicalWords,
				new BytesResponseCallback<byte[]>() {

					@Override
					public void onSuccess(byte[] data) {
						try {
							piZhuStr = new String(data, "GB18030");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Log.e("piZhuStr", piZhuStr);
						// When this marker text is present, reLogin is called; a non-null session
						// id repeats the whole fetch with the same extras, while null leaves the
						// list empty.
						if (piZhuStr.contains("欢迎登录")) {
							String seid = EmailHelpers.reLogin();
							if (seid != null) {
								initData();
							}
						} else if (piZhuStr.contains("<li")) {
							Gson gson = new Gson();

							list = gson.fromJson(piZhuStr,
									new TypeToken<List<YiJianBean>>() {
									}.getType());
							// Only the first bean's allyijian string is used.
							if (list.size() > 0) {
								YiJianBean yiJianBean = list.get(0);
								String allyijian = yiJianBean.getAllyijian();
								// "<li><a href='#'>Agree</a></li>" splits into "<li><a
								// href='#'>Agree", and splitting that on "'>" keeps "Agree"; any
								// text after a second "'>" is dropped.
								String[] split = allyijian
										.split("</a></li>");
								for (String split1 : split) {
									if (split1.contains(">")) {
										String[] split2 = split1.split("\'>");
										if (split2.length > 1) {
											rowsList.add(split2[1]);
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						}

					}
				});
	}

	private void initView() {
		// t_back_text is inherited from BaseActivity.
		t_back_text.setText(getString(R.string.back));
		listview1 = (ListView) findViewById(R.id.listview1);
	}

	private void initAdapter() {
		adapter = new EmailCommentWordsAdapter(TypicalWordsActivity3.this, rowsList);
		listview1.setAdapter(adapter);
		adapter.setOnItemRowClick(new OnItemClick() {

			@Override
			public void onItemRowClick(String rowContent) {
				Intent intent = new Intent();
				intent.putExtra("typicalComment", rowContent);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
