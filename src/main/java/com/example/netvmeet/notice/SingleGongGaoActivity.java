/*
 * Shows one news item in a WebView and marks it read. The row arrives as a string in the rowStr
 * extra. When its isread value is not "1", the row is set to read and returned with RESULT_OK so
 * the caller can store the change. The page comes from the URL extra, or from a fixed default
 * address when that extra is empty.
 */
package com.example.netvmeet.notice;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.fentara.netsocket.data.Row;

public class SingleGongGaoActivity extends BaseActivity {



	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_gong_gao);
		t_back_text.setText("要闻详情");
		webView = (WebView) findViewById(R.id.web_gonggao);
		final String url=getIntent().getStringExtra("URL");

		String rowStr=getIntent().getStringExtra("rowStr");
		Row row=new Row();
		row.rowStr=rowStr;
		// A row that is already read sets no result, so the caller gets no row back.
		if (!row.getValue("isread").equals("1")) {
			row.setValue("isread","1");
			Intent rIntent=new Intent();
			rIntent.putExtra("rowStr",row.rowStr);
			setResult(RESULT_OK,rIntent);
		}


		if(TextUtils.isEmpty(url))
		{
			webView.loadUrl("http://baidu.com");

		}
		else
		{
			webView.loadUrl(url);

		}
		webView.getSettings().setJavaScriptEnabled(true);

		WebViewClient viewClient=new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// A certificate error cancels the load instead of letting it proceed.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		};
		webView.setWebViewClient(viewClient);
	}

}
