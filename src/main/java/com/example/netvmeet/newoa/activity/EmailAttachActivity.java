/*
 * Shows an attachment kept under /storage/emulated/0/OANEW/<DbId>/ as a PDF. onCreate sets the
 * title through init, builds the path from the fileName and DbId extras, and reads the file only
 * when both the folder and the file resolve inside the OANEW root. readFile1 loads the bytes and
 * preView1 hands them to PDFView. An empty or unreadable file shows the failure text view instead.
 */
package com.example.netvmeet.newoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EmailAttachActivity extends BaseActivity {
    private PDFView webView;
    private TextView mText;
    private TextView mText1;
    private String DbId;
    private String fileName;
    private File file;
    private String path = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_image);

        init();

        Intent intent = getIntent();
        fileName = intent.getStringExtra("fileName");
        DbId = intent.getStringExtra("DbId");
        path = "/storage/emulated/0/OANEW/" + DbId + "/";

        file = new File(path + fileName);
        // Example: a fileName of "../x.pdf" resolves to OANEW/x.pdf, which is outside
        // OANEW/<DbId>/, so nothing is read and no view changes.
        if (isInside(new File("/storage/emulated/0/OANEW/"), new File(path)) && isInside(new File(path), file)) {
            readFile1(file);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * keeps a sibling such as "/storage/emulated/0/OANEW2" from matching the base
     * "/storage/emulated/0/OANEW". Any IOException counts as outside.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads fileName from the intent itself because onCreate assigns the field only after this
     * call. Names containing "caogao" or "zhengwen" have that part shown as "正文" in the title.
     */
    private void init() {
        webView = (PDFView) findViewById(R.id.pdfView);
        mText = (TextView) findViewById(R.id.text);
        mText1 = (TextView) findViewById(R.id.text1);

        Intent intent = getIntent();
        String fileName = intent.getStringExtra("fileName");
        if (fileName.contains("caogao")) {
            String s = fileName.replace("caogao", "正文");
            t_back_text.setText(s);
        } else if (fileName.contains("zhengwen")) {
            String s = fileName.replace("zhengwen", "正文");
            t_back_text.setText(s);
        } else {
            t_back_text.setText(fileName);
        }
    }

    /**
     * Hides both text views so only the PDF view shows.
     */
    private void preView1(byte[] data) {
        mText.setVisibility(View.GONE);
        mText1.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // first page first; the old viewer's spacing and colour settings have no counterpart here
        webView.fromBytes(data)
                .defaultPage(0)
                .load();
    }

    private void readFile1(File file) {
        // Reading happens only while external storage is mounted; otherwise the screen stays
        // unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)==true) {
            FileInputStream fis = null;
            try {
                try {
                    fis = new FileInputStream(file);
                    // The file is copied in 1024-byte chunks into memory, so the whole attachment
                    // is held in memory before it is displayed.
                    byte[] buffer = new byte[1024];
                    OutputStream os = new ByteArrayOutputStream();
                    int len;
                    while ((len = fis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    Thread.sleep(100);
                    byte[] data = ((ByteArrayOutputStream) os).toByteArray();
                    // A zero-length file gets the same "下载失败" toast and text view as a read error.
                    if (data.length != 0 && data != null) {
                        mText1.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        preView1(data);
                    } else {
                        Toast.makeText(EmailAttachActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        mText1.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                    os.close();
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EmailAttachActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    mText1.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }



}
