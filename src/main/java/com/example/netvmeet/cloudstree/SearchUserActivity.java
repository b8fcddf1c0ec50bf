/*
 * Hosts the contact search screen: a list of attribute groups, each with a grid of values to pick,
 * under a header grid that shows the picks so far. onCreate resets the shared selection map and
 * builds the header and its adapter, then the group list. It then links the two adapters so picks
 * and removals flow both ways. The title button ends the screen and reports success only when
 * something is picked.
 */
package com.example.netvmeet.cloudstree;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUserActivity extends BaseActivity {

    //ListView(搜索子列表)
    private ListView listView;
    //ListView头部
    private View headerView;
    //ListView头部中的子部分(被选择的元素)中的GridView
    private MyUserTreeGridView userGrid;
    //搜索子列表中按条件搜索出来的Item
    private SearchUserAdapter userAdapter;
    //头部被选择的元素的GridView的Adapter
    private SearchUserSelectGridAdapter selectGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        // The adapters built below read Shared.selectedGroupValues, so it must exist and be emptied before
        // setupViews runs; each visit starts with no picked values.
        if(Shared.selectedGroupValues != null ){
            Shared.selectedGroupValues.clear();;
        }else{
            //用户选择的搜索项
            Shared.selectedGroupValues = new HashMap<>();
        }
        //初始化ListView的头部布局
        headerView = LayoutInflater.from(this).inflate(R.layout.searchuser_listview_head, null);
        //头部中被选择的元素的GridView
        userGrid = (MyUserTreeGridView) headerView.findViewById(R.id.gv_search);
        //初始化头部被选择的元素的GridView的Adapter
        selectGridAdapter = new SearchUserSelectGridAdapter(this);
        userGrid.setAdapter(selectGridAdapter);
        // Must run before addHeaderView, since it is what assigns listView; it also creates
        // userAdapter, which the wiring lines below need.
        setupViews();
        //给ListView添加头部内容
        listView.addHeaderView(headerView);

        // Links both ways: value grids push the picked names into the header grid, and taps in the
        // header call back into userAdapter to drop values.
        userAdapter.setSelectGridAdapter(selectGridAdapter);
        selectGridAdapter.setUserAdapter(userAdapter);
    }

    public void setupViews() {
        listView = (ListView) findViewById(R.id.lv_search);
        t_back_text.setText("企业联系人");
        t_head_text.setVisibility(View.VISIBLE);
        t_head_text.setText("完成");
        t_head_text.setTextColor(Color.WHITE);
        t_head_text.setBackground(null);
        t_head_text.setTextSize(16);
        t_head_text.setOnClickListener(this);

        // Rows of the epuserlist table feed every value grid; the table is loaded here only when
        // it holds no rows yet.
        Tbl epUserTable = MyApplication.baseSet.getTable("epuserlist");
        if(epUserTable.rows.size() == 0){
            epUserTable.load();
        }
        // The order of these keys sets the order of the groups on screen; each key names a column
        // read from the rows.
        List<String> list = new ArrayList<String>();
        list.add("group");
        list.add("company");
        list.add("sex");
        list.add("nation");
        list.add("member");
        userAdapter = new SearchUserAdapter(this, list, epUserTable.rows);
        listView.setAdapter(userAdapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.t_head_text:
                // selectedGroups holds the keys with at least one picked value; with none, the
                // activity finishes without setting a result, so the caller gets the default
                // cancelled result.
                if(SearchUserAdapter.selectedGroups.size() > 0){
                    setResult(RESULT_OK);
                }
                this.finish();
                break;
            default:
                break;
        }
    }
}
