package com.example.netvmeet.oversea;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.netvmeet.R;

import java.util.ArrayList;
import java.util.List;

public class LocateActivity extends AppCompatActivity {

	private WebView webView;
	LocationListener locationListener;
	private LocationManager locationManager;
	private ProgressBar progressBar;
	private String provider;
	private String coordinates;
	private ProgressChromeClient chromeClient;
	private String callbackName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page address comes from the "URL" extra.
		String url = getIntent().getStringExtra("URL");

		List<String> permissionList = new ArrayList<>();
		// Runtime permission checks apply only on API 23 and above; older versions take the grant
		// from installation. Both permissions are asked for in one request with code 1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissionList
						.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (!permissionList.isEmpty()) {
				ActivityCompat.requestPermissions(this,
						permissionList.toArray(new String[permissionList.size()]),
						1);
			}
		}

		setContentView(R.layout.activity_web);

		initWebView();

		webView.loadUrl(url);

	}

	private void initWebView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		webView = (WebView) findViewById(R.id.attach_web);
		chromeClient = new ProgressChromeClient();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(WebView view,
													WebResourceRequest request) {
				// This overload is called by the WebView on API 24 and above, where the version
				// check is always false and the fentara scheme is always checked.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return super.shouldOverrideUrlLoading(view, request);
				} else {
					final Uri uri = request.getUrl();
					if (uri.getScheme().contentEquals("fentara")) {
						handleFentaraUri(uri);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, request);
				}
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean shouldOverrideUrlLoading(WebView view,
													String urlString) {
				// On older versions the WebView calls this string overload instead; on versions
				// below API 21 links are left to the default handling and fentara links are not
				// caught.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					return super.shouldOverrideUrlLoading(view, urlString);
				} else {

					Uri uri = Uri.parse(urlString);
					if (uri.getScheme().contentEquals("fentara")) {
						handleFentaraUri(uri);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, urlString);
				}
			}
		});
		webView.setWebChromeClient(chromeClient);

		WebSettings webSettings = webView.getSettings();

		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);// 设置支持javaScript
		webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		webSettings.setSupportZoom(true);// 设置支持缩放
		webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
		webSettings.setUseWideViewPort(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setLoadsImagesAutomatically(true);// 加载图片
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// support
		// javascript


		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// 设置https中混入http请求数据也可以正确请求
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21 on, an HTTPS page may load HTTP resources.
			webSettings
					.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		// 打开本地缓存提供JS调用
		webSettings.setDatabaseEnabled(true);
		// The geolocation database is kept in the app's private "database" directory.
		final String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		
		// 启用地理定位
		webSettings.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		webSettings.setGeolocationDatabasePath(dir);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// Only the first result is checked. If it is missing or denied, a toast is shown and
			// the activity closes 500 ms later.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(LocateActivity.this, "未授予位置权限",
								Toast.LENGTH_LONG).show();
						LocateActivity.this.finish();
					}
				}, 500);

			}
		}
	}

	private boolean isGpsEnabled() {
		// Also assigns locationManager, which requestLocation relies on right after this call.
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are listed, so a disabled GPS returns false.
		List<String> providers = locationManager.getProviders(true);
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}

	private void handleFentaraUri(Uri uri) {

		if (uri.getHost().contentEquals("lalposition")) {

			// The query with "callback=" removed is taken as the function name. For example,
			// "callback=app.setPos" gives "app.setPos".
			String name = uri.getQuery().replace("callback=", "");
			// The name is inserted into script text, so only dotted identifiers are allowed. For
			// example, "app.setPos" passes but "alert(1)" does not, and the request is dropped.
			if (!isCallbackName(name)) {
				return;
			}
			callbackName = name;

			// Any listener left from an earlier request is removed before it is replaced, so there
			// is only one at a time.
			if (locationManager != null && locationListener != null) {
				try {
					locationManager.removeUpdates(locationListener);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			 locationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location l) {
					// Only the second pass does anything. coordinates is set on the first fix and
					// nothing in this class clears it, so the page is answered at most once per
					// activity. For example, 31.2 and 121.5 run "app.setPos('31.2,121.5')".
					for (int i = 0; i < 2; i++) {
						if (i == 1 && coordinates == null) {
							coordinates = l.getLatitude() + ","
									+ l.getLongitude();
							String js = callbackName + "('" + coordinates + "')";

							webView.evaluateJavascript(js,
									new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String value) {

										}
									});
						}
					}
				}

				@Override
				public void onProviderDisabled(String arg0) {

				}

				@Override
				public void onProviderEnabled(String arg0) {

				}

				@Override
				public void onStatusChanged(String provider, int status,
											Bundle extras) {
				}
			};
				requestLocation();
			
		}
	}

	/**
	 * Matches names such as "cb", "_x1" or "window.app.cb". It rejects null, a leading digit, and
	 * any character outside letters, digits, "_", "$" and ".".
	 */
	private static boolean isCallbackName(String name) {
		return name != null
				&& name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}

	private void requestLocation() {
		if (isGpsEnabled()) {
			provider = LocationManager.GPS_PROVIDER;
			// 监视地理位置变化
			try {
				// Fixes are asked for at most every 1000 ms or 1 metre moved. A missing permission
				// throws SecurityException, which is caught and printed.
				locationManager.requestLocationUpdates(provider, 1000, 1,
						locationListener);

			} catch (SecurityException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "请打开定位和精准定位(GPS)", Toast.LENGTH_LONG).show();
			// The settings screen is opened with code 1093 so onActivityResult can retry once the
			// user returns.
			Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(
					gpsIntent,1093);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The retry needs a listener from an earlier page request and GPS now being on; otherwise
		// nothing happens.
		if (requestCode == 1093 && locationListener != null && isGpsEnabled()) {
			requestLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops GPS updates when the screen is destroyed.
		if (locationManager != null)
			try {
				locationManager.removeUpdates(locationListener);

			} catch (SecurityException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Shows the page load progress and hides the bar once loading reaches 100.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
	}

}
