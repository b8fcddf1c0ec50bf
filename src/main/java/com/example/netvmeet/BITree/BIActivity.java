/*
 * A menu screen whose five buttons each open one other activity. The activity is the click
 * listener for all five buttons, and onClick picks the target by view id.
 */
package com.example.netvmeet.BITree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.netvmeet.BITree.fadian.FaDianTreeActivity;
import com.example.netvmeet.BITree.lirun.RiLiRunTreeActivity;
import com.example.netvmeet.BITree.ricunmei.RiCunMeiTreeActivity;
import com.example.netvmeet.BITree.riyingshou.RiYingShouActivity;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.realtimedata.RealTimeActivity;

public class BIActivity extends BaseActivity {
    private Button rfdButton,rlrButton,rcmButton,sssjButton,rysButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bi2);
        initViews();
    }
    /**
     * Must run after setContentView, because findViewById looks in the inflated activity_bi2
     * layout. Each button registers this activity as its listener, so every tap reaches onClick
     * below.
     */
    private void initViews(){
        rfdButton=(Button)findViewById(R.id.btn_rfd);
        rfdButton.setOnClickListener(this);
        rlrButton=(Button)findViewById(R.id.btn_rlr);
        rlrButton.setOnClickListener(this);
        rcmButton=(Button)findViewById(R.id.btn_rcm);
        rcmButton.setOnClickListener(this);
        sssjButton=(Button)findViewById(R.id.btn_sssj);
        sssjButton.setOnClickListener(this);
        rysButton=(Button)findViewById(R.id.btn_rys);
        rysButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base-class handler gets every click before the switch. A view id not listed in the
        // switch starts nothing.
        super.onClick(v);
        switch (v.getId()){
            // Each case builds an explicit Intent for one screen. No extras are passed, so each
            // target starts with no data from this menu.
            case R.id.btn_rfd:Intent intent=new Intent(this, FaDianTreeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_rlr:Intent intent1=new Intent(this, RiLiRunTreeActivity.class);
                startActivity(intent1);
                break;
            case R.id.btn_rcm:Intent intent2=new Intent(this, RiCunMeiTreeActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_sssj:Intent intent3=new Intent(this, RealTimeActivity.class);
                startActivity(intent3);
                break;
            case R.id.btn_rys:startActivity(new Intent(this, RiYingShouActivity.class));
                break;
        }

    }
}
