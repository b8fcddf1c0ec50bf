/*
 * Shows a PDF in a PDFView. The "type" extra decides where the bytes come from. They come either
 * from a .pdf file under a fixed external-storage folder, which is read into memory first, or from
 * a byte array in one of MyApplication's static caches. Every path ends in showPdfBytes.
 * setupViews must run before any branch, because showPdfBytes and loadPdfFile use the views it
 * binds.
 */
package com.example.netvmeet.oldOA.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

public class AttachImageActivity extends BaseActivity {
	
	private PDFView pdfView;
	private String folderPath = null;
	private File pdfFile;
	private String id;
	/**
	 * altText is shown in place of the PDF when reading the file throws or yields no bytes;
	 * bodyText is only ever hidden here.
	 */
	private TextView bodyText,altText;
	private String fileName;
	private String type ;
	private boolean isHtml = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attach_image);
		setupViews();
		
		Intent intent = getIntent();
		fileName = intent.getStringExtra("fileName");
		type = intent.getStringExtra("type");
		isHtml = intent.getBooleanExtra("isHtml", false);
		Log.e("fileName",fileName+type+isHtml);

		Log.e("asmdkf", String.valueOf(MyApplication.pictureCache));
		
		// Each cache branch does nothing when its cache is null, leaving the default layout. The
		// key is dbName+fileName, except for ERP and 下载, which use fileName alone.
		if(type.equals("baoxiao")){
			folderPath = "/storage/emulated/0/BX/";
			// java.io.File collapses the doubled separator, so fileName "a" resolves to
			// /storage/emulated/0/BX/a.pdf.
			pdfFile = new File(folderPath +"/"+fileName + ".pdf");
			loadPdfFile(pdfFile);
		}else if(type.equals("DJ")){
			String dbName = intent.getStringExtra("dbName");
				if(dbName != null && dbName.trim().length()!=0){
					if(MyApplication.previewCache != null){
						// The lookup key is a plain concatenation: dbName "d1" and fileName "f"
						// look up "d1f".
						showPdfBytes(MyApplication.previewCache.get(dbName+fileName));
					}
				}else{
					if(MyApplication.previewCache!= null){
						showPdfBytes(MyApplication.previewCache.get(dbName+fileName));
					}
				}
		}else if(type.equals("ERP")){
			if(MyApplication.logoCache != null){
				showPdfBytes(MyApplication.logoCache.get(fileName));
			}
		}else if(type.equals("MLOA")){
			String dbName = intent.getStringExtra("dbName");
			if(MyApplication.previewCache != null){
				showPdfBytes(MyApplication.previewCache.get(dbName+fileName));
			}
		}else if(type.equals("Email")){
			String dbName = intent.getStringExtra("dbName");
			if(MyApplication.attachmentCache != null){
				showPdfBytes(MyApplication.attachmentCache.get(dbName+fileName));
			}
		}else if(type.equals("NEWOA")){
			String dbName = intent.getStringExtra("dbName");
			if(MyApplication.fileCache != null){
				showPdfBytes(MyApplication.fileCache.get(dbName+fileName));
			}
		}else if(type.equals("NEWERP")){
			String dbName = intent.getStringExtra("dbName");
			Log.e("afdfffff", dbName);
			if(MyApplication.pictureCache != null){
				showPdfBytes(MyApplication.pictureCache.get(dbName+fileName));
			}
		}else if(type.equals("OA")){
			String dbName = intent.getStringExtra("dbName");
			if(MyApplication.photoCache != null){
				showPdfBytes(MyApplication.photoCache.get(dbName+fileName));
			}
		}else if(type.equals("SPEmail")){
			String dbName = intent.getStringExtra("dbName");
			if(MyApplication.iconCache != null){
				showPdfBytes(MyApplication.iconCache.get(dbName+fileName));
			}
		} else if(type.equals("SPOA")){
			String dbName = intent.getStringExtra("dbName");
			if(MyApplication.thumbCache != null){
				showPdfBytes(MyApplication.thumbCache.get(dbName+fileName));
			}
		} else if(type.equals("下载")){
			if(MyApplication.previewCache != null){
				showPdfBytes(MyApplication.previewCache.get(fileName));
			}
		}else{
			// Any other type reads from a per-id folder. For example, id "42" and fileName "x"
			// give /storage/emulated/0/Email/42/x.pdf.
			id = intent.getStringExtra("id");
			folderPath = "/storage/emulated/0/Email/" +id;
			pdfFile = new File(folderPath +"/"+fileName + ".pdf");
			loadPdfFile(pdfFile);
		}
	
	}

	private void setupViews() {
		pdfView = (PDFView) findViewById(R.id.pdfView);
		bodyText = (TextView) findViewById(R.id.text);
		altText = (TextView)findViewById(R.id.text1);
		Intent intent = getIntent();
		String fileName = intent.getStringExtra("fileName");
		// The title comes from the fileName extra. The markers "caogao" and "zhengwen" become 正文,
		// and only the last two branches URL-decode, which also turns '+' into a space.
		if(fileName.contains("caogao")){
			String text = fileName.replace("caogao", "正文");
			t_back_text.setText(text);
		}else if(fileName.contains("zhengwen")){
			String text = fileName.replace("zhengwen", "正文");
			t_back_text.setText(URLDecoder.decode(text));
		}else{
			t_back_text.setText(URLDecoder.decode(fileName));
		}
	}
	
	/**
	 * The byte array is handed to the viewer as given, and the view opens on page 0.
	 */
	private void showPdfBytes(byte[] data){
		bodyText.setVisibility(View.GONE);
		altText.setVisibility(View.GONE);
		pdfView.setVisibility(View.VISIBLE);
		// first page first; the old viewer's spacing and colour settings have no counterpart here
		pdfView.fromBytes(data)
				.defaultPage(0)
				.load();
	}

	private void loadPdfFile(File pdfFile) {
		  // When external storage is not mounted, the method does nothing: no toast, and the views
		  // keep their layout state.
		  if (Environment.getExternalStorageState().equals(//判断SDcard是否存在
		  android.os.Environment.MEDIA_MOUNTED)) {
			   FileInputStream  inputStream = null;
			   try {
				    inputStream = new FileInputStream(pdfFile);
				    byte buffer[] = new byte[1024];    
				    int len= 0;
		            OutputStream os = new ByteArrayOutputStream();    
		                // Copies the file in 1024-byte chunks until read returns -1, so the whole
		                // file is held in memory.
		                while((len=inputStream.read(buffer))!=-1) {                           
		                	os.write(buffer, 0, len);    
		                }  
		              Thread.sleep(100);
		              byte[] data = ((ByteArrayOutputStream) os).toByteArray(); 
		              // A zero-length file takes the same failure branch as an exception: a toast,
		              // with altText shown instead of the PDF.
		              if(data==null||data.length==0){
		            	  	Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
		            	  	altText.setVisibility(View.VISIBLE);
		    				pdfView.setVisibility(View.GONE);
		              }else{
		            	  altText.setVisibility(View.GONE);
	    				  pdfView.setVisibility(View.VISIBLE);
		            	  showPdfBytes(data);
		              }
			          os.close();  
					  inputStream.close();
			    } catch (Exception e) {
			         e.printStackTrace();
			         Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
			         altText.setVisibility(View.VISIBLE);
			         pdfView.setVisibility(View.GONE);
			     } finally {
			         if (inputStream != null) {
			             try {
			                 inputStream.close();
			             } catch (Exception ignored) {
			             }
			         }
			     }
		  }
	}
	                    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
