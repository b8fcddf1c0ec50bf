/*
 * Wraps the SDK level lookup and View.postOnAnimation, an API 16 call that callers must gate on
 * the version.
 */
package com.example.imagecheckdemo.tools;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void postOnAnimation(View targetView, Runnable run) {
		targetView.postOnAnimation(run);
	}
}
