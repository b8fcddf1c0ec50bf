/*
 * Screen for picking levels from four fixed labels. onCreate links the full-grid adapter and the
 * selected-grid adapter to each other. The "完成" header saves the selection in selectedResult and
 * finishes with RESULT_OK. Tapping lv_search_tv hides or shows the full grid.
 */
package com.example.netvmeet.cloudstree;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LevelTreectivity extends BaseActivity {
    /**
     * Static, so the result outlives the activity for the caller to read after RESULT_OK. An empty
     * selection stores an empty list.
     */
    public static List<String> selectedResult;//存储选择结果
    private List<String> items;//GridItems
    /**
     * Starts false while the full grid is visible, so the first tap hides it.
     */
    private boolean expanded;//记录当前状态
    private MyUserTreeGridView gridView;//全部的Grid
    private MyUserTreeGridView selectGridView;//已经选择的Grid
    private TextView expandText;//展开与收起
    private ImageView expandIcon;//展开与收起图标
    private LevelTreeSelectGridAdapter selectAdapter;
    private LevelTreeGridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_treectivity);
        // initItems must run before the grid adapter is built, because its constructor walks items
        // to seed its state.
        initViews();
        initItems();
        selectAdapter = new LevelTreeSelectGridAdapter(this);
        gridAdapter = new LevelTreeGridAdapter(this, items);
        gridView.setAdapter(gridAdapter);
        selectGridView.setAdapter(selectAdapter);
        // Both links are needed: taps in either grid call into the other adapter.
        gridAdapter.setSelectAdapter(selectAdapter);
        selectAdapter.setGridAdapter(gridAdapter);
    }

    private void initItems() {
        items = new ArrayList<String>();
        items.add("总公司");
        items.add("分公司");
        items.add("单位");
        items.add("部门");
    }

    private void initViews() {
        // t_back_text and t_head_text are header views that are not declared here; they come from
        // BaseActivity.
        t_back_text.setText(R.string.tree_back_text2);
        t_head_text.setVisibility(View.VISIBLE);
        t_head_text.setText("完成");
        t_head_text.setTextSize(16);
        t_head_text.setBackground(null);
        gridView = (MyUserTreeGridView) findViewById(R.id.lv_search_grid);
        selectGridView = (MyUserTreeGridView) findViewById(R.id.lv_search);
        expandText = (TextView) findViewById(R.id.lv_search_tv);
        expandText.setOnClickListener(this);
        expandIcon = (ImageView) findViewById(R.id.lv_expand_iv);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.t_head_text://完成
                if (selectAdapter.getItems().size() > 0) {
                    // Stores the select adapter's live list, not a copy.
                    selectedResult = selectAdapter.getItems();
                } else {
                    selectedResult = new ArrayList<String>();
                }
                LevelTreectivity.this.setResult(RESULT_OK);
                finish();
                break;
            case R.id.lv_search_tv:
                // When collapsed, the icon switches to tree_ec and the grid is hidden; the flag is
                // flipped after each tap.
                if (!expanded) {
                    expandIcon.setImageResource(R.drawable.tree_ec);
                    gridView.setVisibility(View.GONE);
                } else {
                    expandIcon.setImageResource(R.drawable.tree_ex);
                    gridView.setVisibility(View.VISIBLE);
                }
                expanded = !expanded;
                break;
        }
    }
}
