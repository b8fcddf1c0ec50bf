/*
 * Lets the user pick approvers from a fixed list of MAC addresses and returns the choice to the
 * calling screen. The "macs" extra holds the earlier selection as comma-separated text. It is
 * passed to the adapter and sets the count shown on the confirm button. Pressing confirm returns
 * the adapter's selected text under "mac" with RESULT_OK and closes the screen.
 */
package com.example.netvmeet.baoxiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.adpter.ContactMacsAdapter;

public class BaoXiaoSelShenPiActivity extends BaseActivity {

    private ListView listView;
    private ContactMacsAdapter adapter;
    private String macs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        // readMacs must run before initViews, which uses macs to label the button.
        readMacs();
        initViews();
        setupAdapter();

    }

    private void readMacs() {
        macs = getIntent().getStringExtra("macs");
    }


    private void setupAdapter() {
         final String[] mAllMacs = {"FF-00-00-00-00-01", "FF-00-00-00-00-02"};//所有mac地址
        adapter = new ContactMacsAdapter(this,mAllMacs,true,macs,btn_ok);
        listView.setAdapter(adapter);
    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.listview1);
        t_back_text.setText("审批人");
        if(TextUtils.isEmpty(macs)){
            btn_ok.setText(getString(R.string.ensure));
        }else{
            // Example: "A,B" gives the confirm text followed by "(2)".
            btn_ok.setText(getString(R.string.ensure) + "(" + macs.split(",").length + ")");
        }


        // 右边添加一个确定按钮
        btn_ok.setVisibility(View.VISIBLE);
        btn_ok.setOnClickListener(this);

    }
 @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_ok) {
            //返回选中的审批人
            Intent intent = new Intent();
            // The whole selection goes back as one string under the key "mac".
            String mac = adapter.getSelectedText().toString();
            intent.putExtra("mac", mac);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
