/*
 * Loads the URL passed in the "URL" intent extra into a WebView that starts hidden, then starts a
 * local socket server on port 20060. startSocketServer adds one entry to the shared static
 * MySocketServer.urlMap before starting the server without blocking. The key is this device's
 * address plus the port, or the loopback address plus the port, and the value is a host built by
 * Tool.host. The page load begins in initWebView, before the server is started.
 */
package com.example.netvmeet;

import com.fentara.netsocket.Tool;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.sdp.IpAdressUtils;
import com.example.netvmeet.sdp.MySocketServer;
import com.example.netvmeet.sdp.WebConfig;

public class ImageActivity3 extends BaseActivity {
	private WebView webView;
	private String url;

	private MySocketServer socketServer;
	private String localIp;
	boolean isLocalNetwork = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_close_tab_item4);
		Intent intent = getIntent();
		url = intent.getStringExtra("URL");
		initWebView();
		startSocketServer();
	}

	public void startSocketServer() {
		WebConfig config;
		config = new WebConfig();

		localIp = IpAdressUtils.getIp(this);
		assert localIp != null;
		// A plain substring test: an address string with "192." anywhere in it, such as one with
		// 192 as its second part, also counts as local.
		if (localIp.contains("192.")) {
			isLocalNetwork = true;
		}
		// The map key's port must match the port set on the config below.
		if (isLocalNetwork) {
			MySocketServer.urlMap.put(localIp + ":20060", Tool.host("10.73.10.237"));
		} else {
			MySocketServer.urlMap.put("127.0.0.1:20060", Tool.host("10.73.10.237"));
		}
		Log.e("myip", localIp);
		// Parsing the constant string yields 20060, the same port used in both map keys.
		config.setPort(Integer.parseInt("20060"));

		socketServer = new MySocketServer(config);
		// The server starts asynchronously, so onCreate returns without waiting for it.
		socketServer.startServerAsync();
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.wv);
		// The view starts hidden, and no code in this class makes it visible again.
		webView.setVisibility(View.GONE);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setAppCacheEnabled(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Acts on the same settings object as the line above, so NARROW_COLUMNS replaces
		// SINGLE_COLUMN.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 隐藏滚动条
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		settings.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.loadUrl(url);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		switch (id) {

		default:
			break;
		}
	}
}
