/*
 * Activity that wires buttons to the WeChat OpenSDK: one launches a mini program, one opens an
 * official-account profile, and one builds a PkgHead1 on a background thread. onCreate registers
 * the app id with WeChat through the api field, and a broadcast receiver repeats that registration
 * whenever the WeChat refresh broadcast arrives. onResp picks out mini-program launch responses
 * and reads their extMsg.
 */
package com.example.netvmeet.weixin;

import com.fentara.netsocket.Tool;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fentara.netsocket.bean.PkgHead1;

@SuppressLint("Registered")
public class WeiXinActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    private Button mXcxBt;
    private Button mZfBt;
    private Button mLoginBt;
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_activity);

        regToWx();
        initView();

    }

    //将应用的appId注册到微信
    private void regToWx() {
        // Kept in the api field so the broadcast receiver below calls registerApp on this same
        // instance.
        api = WXAPIFactory.createWXAPI(WeiXinActivity.this, APP_ID, true);
        //将应用的appId注册到微信
        api.registerApp(APP_ID);


        //监听微信启动广播，重新注册到微信
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }



    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.xcx_bt:
                {
                    launchMiniProgram();
                }
                break;
            case R.id.zf_bt:
                {
                    gongzhonghao();
                }
                break;
            case R.id.login_bt:
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PkgHead1 pkg= new PkgHead1();
                            pkg.setIp(Tool.host("10.1.57.99"));
                        }
                    }).start();
                }
                break;
            case R.id.t_back:
                break;
        }
    }

    /**
     * 跳转打开微信小程序
     */
    private void launchMiniProgram() {
        // Builds a separate IWXAPI for this request instead of using the api field, and does not
        // call registerApp on it.
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始Id

        req.miniprogramType =WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版


        api.sendReq(req);
    }

    /**
     * 打开公众号
     */
    private void gongzhonghao() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        // Unlike launchMiniProgram, this path registers the app id on its fresh instance before
        // sending.
        api.registerApp(APP_ID);

        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.extMsg = "http://m.property.example/Fee/index";
        req.profileType = 0;
        api.sendReq(req);


    }


    /**
     * Incoming requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 19: 拉起小程序的返回
        if(baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProResp.extMsg;

        }
    }

    private void initView() {
        // All three buttons share this activity as their listener and are told apart by id in
        // onClick.
        mXcxBt = (Button) findViewById(R.id.xcx_bt);
        mXcxBt.setOnClickListener(this);
        mZfBt = (Button) findViewById(R.id.zf_bt);
        mZfBt.setOnClickListener(this);
        mLoginBt = (Button) findViewById(R.id.login_bt);
        mLoginBt.setOnClickListener(this);
    }

}
