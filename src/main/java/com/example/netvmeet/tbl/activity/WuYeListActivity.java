/*
 * Lists the rows of the "wuye" table held in MyApplication.orderSet and routes the user to
 * WuYeSendActivity. Tapping a row opens that screen read-only with the row's rowStr, and the
 * header button opens it empty for a new request. onCreate loads the table only when it has no
 * rows. onResume reloads it every time and rebuilds the adapter, so rows saved on the send screen
 * show up on return. While the "wuyeFirst" preference is true (its default), HintActivity is also
 * started and given that key name.
 */
package com.example.netvmeet.tbl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.HintActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.tbl.adapter.WuYeListAdapter;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

public class WuYeListActivity extends BaseActivity {
    private ListView listView;
    private Tbl tbl;
    private WuYeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_ye_list);
        initViews();
        loadTbl();
        // The adapter wraps tbl.rows directly; setRowClickListener must run after each new adapter
        // is made, because the listener lives on the adapter.
        adapter=new WuYeListAdapter(this,tbl.rows);
        listView.setAdapter(adapter);
        setRowClickListener();
        boolean first= MyApplication.mainPref.getBoolean("wuyeFirst",true);
        if(first){
            Intent intent=new Intent(this,HintActivity.class);
            intent.putExtra("time","5月份");
            intent.putExtra("shareParams","wuyeFirst");
            startActivity(intent);
        }
    }

    private void setRowClickListener() {
        adapter.setListener(new WuYeListAdapter.OnWuYeItemClickListener() {
            @Override
            public void onRowClick(Row row) {
                // A null row is ignored rather than opening an empty detail screen.
                if(row==null){
                    return;
                }
                Intent intent=new Intent(WuYeListActivity.this,WuYeSendActivity.class);
                // Any non-empty flag puts WuYeSendActivity in view mode, where it rebuilds the row
                // from rowStr.
                intent.putExtra("flag","1");
                intent.putExtra("rowStr",row.rowStr);
                startActivity(intent);
            }
        });
    }

    private void loadTbl() {
        tbl=MyApplication.orderSet.getTable("wuye");
        // The table object is shared through orderSet, so it is read from storage here only when
        // it is still empty in memory.
        if(tbl.rows.size()==0) {
            tbl.load();//初次加载
        }
    }

    private void initViews() {
        t_back_text.setText("物业服务");
        t_head.setVisibility(View.VISIBLE);
        t_head.setBackgroundResource(R.drawable.barbuttonicon);
        listView= (ListView) findViewById(R.id.listview1);
        // ALWAYS_SCROLL keeps the list scrolled to its last row whenever the adapter data changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        t_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.t_head:
                // No flag extra is passed, so the send screen builds a new row.
                Intent intent=new Intent(this,WuYeSendActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. A new adapter is built over the reloaded rows,
        // so the click listener has to be attached again.
        tbl.load();//每次都重新加载
        adapter=new WuYeListAdapter(this,tbl.rows);
        listView.setAdapter(adapter);
        setRowClickListener();
    }
}
