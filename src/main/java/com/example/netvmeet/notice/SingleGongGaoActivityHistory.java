/*
 * Shows one news item from history in a WebView, loading the URL extra or a fixed default address
 * when that extra is empty. Unlike the other detail screen, it parses the passed row but never
 * changes it or sets a result, so the item's read state stays as it was. A certificate error
 * cancels the page load.
 */
package com.example.netvmeet.notice;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.fentara.netsocket.data.Row;

public class SingleGongGaoActivityHistory extends BaseActivity {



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
