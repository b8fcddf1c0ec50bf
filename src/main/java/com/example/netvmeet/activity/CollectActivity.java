/*
 * Lists the user's collected messages from the shared "collectList" table, loading it from storage
 * only when it holds no rows. The list shows the no-collect text as its empty view. Clicks on the
 * head button open SearchActivity with the flag "collectList". The adapter is given both the row
 * list and the table.
 */
package com.example.netvmeet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.CollectAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Tbl;

/**
 * 用户的收藏界面
 */

public class CollectActivity extends BaseActivity {
    private ListView listView;
    private CollectAdapter adapter;
    private Tbl collectTbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        t_back_text.setText(getString(R.string.frag_personal_collect));
        t_head.setVisibility(View.VISIBLE);
        t_head.setBackgroundResource(R.drawable.search_gray);
        TextView noCollectTv = (TextView) findViewById(R.id.nocollect_tv);

        // 查询收藏的的所有信息
        collectTbl = MyApplication.msgSet.getTable("collectList");
        if(collectTbl.rows.size() == 0){
            collectTbl.load();
        }
        listView = (ListView) findViewById(R.id.collect_listview);
        // The empty view is shown in place of the list whenever the adapter has no items, so no
        // separate empty check is needed.
        listView.setEmptyView(noCollectTv);

        // The adapter is built over the table's own rows list, so the list and the table work on
        // the same rows.
        if (collectTbl.rows != null) {
            adapter = new CollectAdapter(collectTbl.rows, this, adapter,
                    listView, collectTbl);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.t_head:
                Intent searchIntent = new Intent(CollectActivity.this, SearchActivity.class);
                searchIntent.putExtra("flag", "collectList");
                startActivity(searchIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
