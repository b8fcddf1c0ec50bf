/*
 * Shows a code image, drawn by GenerateCode.createCode from the codeUri extra, under a back label
 * taken from the back_text extra. A receiver registered in onCreate and unregistered in onDestroy
 * finishes the screen whenever the action "iHN.chng.com.cn.car_me" is broadcast.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.zxing.GenerateCode;

public class CodeActivity extends BaseActivity{
    private String backText,codeUri;
    private ImageView codeImg;
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_code);

        // The extras are read first because bindViews uses backText and showCode uses codeUri.
        readIntent();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iHN.chng.com.cn.car_me");
        closeReceiver = new CloseReceiver();
        registerReceiver(closeReceiver, intentFilter);

        bindViews();
        showCode();
        // RESULT_OK is set up front, so the caller gets OK however the screen
        // is closed.
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when it was created, pairing with the registerReceiver
        // call in onCreate.
        if(closeReceiver!=null){
            unregisterReceiver(closeReceiver);
        }
    }

    private void readIntent(){
        Intent code = getIntent();
        backText = code.getStringExtra("back_text");
        codeUri = code.getStringExtra("codeUri");
    }

    private void bindViews(){
        codeImg = (ImageView) findViewById(R.id.code_img);

        t_back_text.setText(backText);
    }

    private void showCode(){
        // The image is two thirds of the screen width; a 1080-pixel-wide screen gives a 720-pixel
        // code.
        int width = MyApplication.metricsWidth*2/3;
        GenerateCode.createCode(codeUri, codeImg, width);
    }

    /**
     * 关闭页面广播接收者
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CodeActivity.this.finish();
        }
    }
}
