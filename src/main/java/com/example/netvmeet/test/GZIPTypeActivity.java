/*
 * Test screen with two buttons: one compresses a fixed text file on external storage into a .dat
 * file with GzipTool.compressFile, the other opens GZIPActivity to view a decompressed file. The
 * activity itself is passed as the click listener, which requires BaseActivity to implement
 * View.OnClickListener. onClick calls BaseActivity's handler before switching on the view id.
 */
package com.example.netvmeet.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.fentara.netsocket.tool.FileTool;
import com.fentara.netsocket.tool.GzipTool;

import java.io.File;

public class GZIPTypeActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gziptype);
		bindViews();
	}

	private void bindViews() {
		Button btn_compres = (Button) findViewById(R.id.compres);
		Button btn_unzip = (Button) findViewById(R.id.unzip);
		
		btn_compres.setOnClickListener(this);
		btn_unzip.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.compres:
			compressFile();
			break;
		case R.id.unzip:
			startActivity(new Intent(this, GZIPActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Source and target share one base folder: the text is read from <storage
	 * root>/<appName>/epuserlist.txt and written to <storage
	 * root>/<appName>/Data/rows/BASE/epuserlist.dat.
	 */
	private void compressFile() {
		String directory = Environment.getExternalStorageDirectory().getAbsolutePath();
		String appName = "com.fentara.net";
		String path = directory+"/"+appName+"/";
		String filePath = path+"epuserlist.txt";
		String saveFilePath = path + "Data/rows/BASE/epuserlist.dat";
		
		File f = new File(saveFilePath);
		boolean exists = f.exists();
		// Creates the target file first when it is missing, so that compressFile has a file to
		// write to; an existing file is left for compressFile to handle.
		if (!exists ) {
			FileTool.createFileIfAbsent(saveFilePath);
		}
		
		try {
			
			long currentTimeMillis = System.currentTimeMillis();
			GzipTool.compressFile(filePath, saveFilePath);
			currentTimeMillis = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
