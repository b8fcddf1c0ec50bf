/*
 * Shows a WebView with JavaScript on and exposes a JsInteration object to page scripts as
 * fujianCacheUrl, whose back method returns a fixed greeting. A Runnable posted to the view then
 * loads a javascript: URL that calls fujianCacheUrl() in the page.
 */
package com.example.netvmeet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.example.netvmeet.activity.BaseActivity;

public class ImageActivity extends BaseActivity {
	private WebView webView;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		findWebView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsInteration(),"fujianCacheUrl");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:fujianCacheUrl()");
			}
		});
	}
	
	// WebView绑定
		private void findWebView() {
			webView = (WebView) findViewById(R.id.webView1);
	}
	


	// js访问接口
	public class JsInteration {
		public JsInteration() {

		}

		/**
		 * On API 17 and later, page scripts can reach only methods carrying this annotation.
		 */
		@JavascriptInterface
		public String back() {
			return "hello world";
		}

	}

}
