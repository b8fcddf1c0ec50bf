/*
 * Test screen that reads a gzip-compressed version.dat file from a fixed folder on external
 * storage, decompresses it with GzipTool.decompressStream and shows the text in one TextView. If
 * the file is absent the view is left as the layout defines it, and any exception while reading
 * replaces the text with a fixed error message.
 */
package com.example.netvmeet.test;

import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.fentara.netsocket.tool.GzipTool;

import java.io.File;
import java.io.FileInputStream;

public class GZIPActivity extends BaseActivity {

	private TextView tv;
	private String TAG = "GZIPActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzip);
		bindViews();
		
		loadFileContent();
	}

	private void loadFileContent() {
		long currentTimeMillis = System.currentTimeMillis();
		// getExternalStorageDirectory gives a path without a trailing slash, so the literal starts
		// with one to supply the separator.
		String path = Environment.getExternalStorageDirectory()+"/app.example/02-00-00-00-00-03/";
		String filePath = path+"Data/rows/BASE/version.dat";
		
		File file = new File(filePath);
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				
				currentTimeMillis = System.currentTimeMillis();
				String decompressString = GzipTool.decompressStream(fis);
				tv.setText(decompressString);
			} catch (Exception e) {
				e.printStackTrace();
				tv.setText("抛出异常");
			}
		}
	}

	private void bindViews() {
		tv = (TextView) findViewById(R.id.gzip_tv);
		
	}

}
