/*
 * Shows the company user table as a collapsible tree for picking or viewing people. onCreate reads
 * the launch extras, builds the views, loads the epuserlist table and shows a company, unit and
 * department tree through QuickTreeAdapter. The search and level buttons open other screens, and
 * their results rebuild the adapter with new level keys. The current selection is read from
 * MyApplication.rowList through QuickTreeHelper2.getSelectedRows. The confirm button either
 * returns that selection to the caller or saves it into the userlist table. The flag extra
 * switches between single choice, multi choice and a card mode in which tapping a person
 * broadcasts that row and closes the screen.
 */
package com.example.netvmeet.quickapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.cloudstree.LevelTreectivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.cloudstree.SearchUserActivity;
import com.example.netvmeet.cloudstree.SearchUserAdapter;
import com.example.netvmeet.data.UserData;
import com.example.netvmeet.quickapplication.adapter.QuickTreeAdapter;
import com.example.netvmeet.quickapplication.adapter.QuickTreeListViewAdapter;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

/**
 * 极速应用-树形目录
 */

@SuppressWarnings("ALL")
public class QuickTreeActivity extends BaseActivity {

    /**
     * Replaced whenever the level keys change; the search box and the pinch gesture always act on
     * the current instance.
     */
    private QuickTreeAdapter adapter;
    private ListView treeListView;
    private TextView searchButton;
    private ImageView moreButton;
    private View footerView;
    private TextView footerCountView;
    private View loadingView;
    private LinearLayout searchContainer;
    private EditText searchEdit;
    /**
     * Row column names, one per tree level, always ended by the marker key; buildTree turns a
     * person into a leaf at the first key whose value is empty.
     */
    private String[] levelKeys;
    private RelativeLayout bottomLayout;

    private Tbl table;
    private String flag;//标记，1单人，0多人,名片
    private String banSelected;//选中树的不可选人员
    private String mustSelected;//选中树的预选人员
    private boolean haveSearch;//树是否有搜索
    /**
     * Every row of epuserlist; the unfiltered source that is restored when the search box is
     * emptied.
     */
    private List<Row> allRows;
    /**
     * Reused result list for the text filter; it is cleared before each refill because the adapter
     * receives this same list object.
     */
    private List<Row> filteredRows;

    private boolean checkable;

    /**
     * Single-choice adapters are built only when this is non-empty and flag is "1".
     */
    private String defaultSelection = "";

    /**
     * Finger spread recorded when a second finger goes down and when one of two fingers lifts;
     * their difference decides check-all or uncheck-all.
     */
    private float startDistance = 0;
    private float endDistance = 0;

    private String tag = "TreeActivity111";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: readIntent must run before initViews, which reads flag and
        // haveSearch, and loadTable must run before showTree, which checks whether rows exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_clouds);

        readIntent();
        initViews();
        loadTable();
        initRows();
        showTree(table);
        bindSearchListeners();

    }

    /**
     * 绑定搜索监听器
     */
    private void bindSearchListeners() {
        //双指手势
        treeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                // Masking drops the pointer index bits, so secondary-finger down and up events
                // match the cases below.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() == 2) {
                            startDistance = spacing(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        if (event.getPointerCount() == 2) {
                            endDistance = spacing(event);
                            // Spreading the fingers apart checks everyone shown and pinching them
                            // together unchecks; e.g. 100 px at start and 180 px at lift give 80 >
                            // 0, so all are checked, while equal distances count as a pinch.
                            if (endDistance - startDistance > 0) {
                                adapter.setAllChecked(true);
                            } else {
                                adapter.setAllChecked(false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2) {
                            // Consuming two-finger moves stops the list from scrolling during the
                            // gesture; every other event returns false and reaches the ListView.
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list; otherwise rows are matched against the
                // upper-cased keyword.
                if (TextUtils.isEmpty(s.toString())) {
                    adapter.updateData(allRows, "");
                    footerCountView.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
                } else {
                    filteredRows.clear();//必须先清空才行
                    String keyword = s.toString().toUpperCase();
                    for (int i = 0; i < allRows.size(); i++) {
                        Row row = allRows.get(i);
                        // Only py is upper-cased before the comparison, so typing "zh" becomes
                        // "ZH" and matches a py of "zhang"; name, phone and qp are compared as
                        // stored.
                        if (row.getValue("name").contains(keyword) ||
                                row.getValue("py").toUpperCase().contains(keyword) ||
                                row.getValue("phone").contains(keyword) ||
                                row.getValue("qp").contains(keyword)) {
                            filteredRows.add(row);
                        }
                    }
                    adapter.updateData(filteredRows, "");
                    // Every row left after filtering is checked at once.
                    adapter.setAllChecked(true);
                    footerCountView.setText(Shared.currentIndex + " "
                            + getString(R.string.tree_num_contacts));
                }
            }
        });


    }


    /**
     * 初始化所有人数据
     */
    private void initRows() {

        // Clearing the shared selection list makes each opening start with nobody selected, since
        // getSelectedRows returns this list.
        MyApplication.rowList.clear();
        filteredRows = new ArrayList<>();
        Tbl tbl = MyApplication.baseSet.getTable("epuserlist");
        allRows = tbl.rows;
    }

    /**
     * 加载表格
     */
    private void loadTable() {

        table = MyApplication.baseSet.getTable("epuserlist");
        // Loads from storage only when the cached table is empty; if it stays empty, showTree
        // shows the loading view instead of the tree.
        if (table.rows.size() == 0) {
            table.load();
        }
    }

    /**
     * 获取传递值
     */
    private void readIntent() {

        Intent intent = this.getIntent();
        // Missing extras default to checkable, with search shown and empty must and ban id
        // strings.
        checkable =intent.getBooleanExtra("checkable",true);
        haveSearch = intent.getBooleanExtra("haveSearch", true);
        banSelected = intent.getStringExtra("macsBanSelcted");
        mustSelected = intent.getStringExtra("macsMustSelcted");
        if (banSelected == null)
            banSelected = "";

        if (mustSelected == null)
            mustSelected = "";


        // An absent or empty flag falls back to "0", the multi-choice mode.
        flag = intent.getStringExtra("flag");
        if (TextUtils.isEmpty(flag)) {
            flag = "0";
        }

    }

    /**
     * 初始化
     */
    private void initViews() {

        searchEdit = (EditText) findViewById(R.id.person_search);
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_tree_lv_footer, null);
        footerCountView = (TextView) footerView.findViewById(R.id.tree_footer_count);
        treeListView = (ListView) findViewById(R.id.id_tree);
        searchButton = (TextView) findViewById(R.id.tree_search);
        bottomLayout=(RelativeLayout)findViewById(R.id.bottom);
        searchButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.tree_more);
        moreButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading);

        // Added as a non-selectable footer, so the count line scrolls under the tree and ignores
        // taps.
        treeListView.addFooterView(footerView, null, false);

        // Flag "0" gets the second back label; "1", card mode and any other value get the first.
        if (flag.equals("0")) {
            t_back_text.setText(R.string.tree_back_text2);
        } else {
            t_back_text.setText(R.string.tree_back_text1);
        }
        // Card mode hides the confirm button, because picking a person there broadcasts the row
        // and closes instead.
        if (flag.equals("名片")) {
            t_head_text.setVisibility(View.GONE);
        } else {
            t_head_text.setVisibility(View.VISIBLE);
        }

        if (haveSearch) {
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
        }

    }

    /**
     * 计算两手指之间的距离
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; e.g. dx 30 and dy 40 give 50. It needs two
        // pointers, which both callers check first.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 数据返回
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes match those passed to startActivityForResult in onClick; any other
        // code, or a cancelled result, leaves the tree unchanged.
        if (requestCode == 4660 && resultCode == RESULT_OK) {
            //搜索过滤
            levelKeys = new String[SearchUserAdapter.selectedGroups.size() + 1];
            for (int i = 0; i < SearchUserAdapter.selectedGroups.size(); i++) {
                levelKeys[i] = SearchUserAdapter.selectedGroups.get(i);
            }
            levelKeys[SearchUserAdapter.selectedGroups.size()] = "结束标志";
            // Uses the card-style constructors, which also take Shared.selectedGroupValues.
            setupCardAdapter(table, levelKeys);
            updateConfirmText();
        } else if (requestCode == 1192978 && resultCode == RESULT_OK) {
            //多级树结构跳转
            levelKeys = new String[LevelTreectivity.selectedResult.size() + 1];
            for (int i = 0; i < LevelTreectivity.selectedResult.size(); i++) {
                // The chosen entries are display labels, so each is mapped to its column name
                // before use.
                levelKeys[i] = getTypeKey(LevelTreectivity.selectedResult.get(i));
            }
            levelKeys[LevelTreectivity.selectedResult.size()] = "结束标志";
            setupAdapter(table, levelKeys);
            updateConfirmText();
        }

    }

    private void updateConfirmText() {
        // Shows the selection count on the confirm button; e.g. three rows give the ensure text
        // followed by (3), while no selection pads it with spaces instead.
        List<Row> selectedRows = QuickTreeHelper2.getSelectedRows(mustSelected, banSelected);
        if (t_head_text != null) {
            if (selectedRows.size() > 0) {
                t_head_text.setText(getString(R.string.ensure) + "(" + selectedRows.size() + ")");
            } else {
                t_head_text.setText(getString(R.string.ensure) + "   ");
            }
        }
    }

    /**
     * Maps a level label to the row column it groups by; any label not listed yields an empty
     * string.
     */
    public String getTypeKey(String key) {
        String keyTree = "";
        switch (key) {
            case "总公司":
                keyTree = "group";
                break;

            case "分公司":
                keyTree = "company";
                break;

            case "单位":
                keyTree = "unit";
                break;

            case "部门":
                keyTree = "dep";
                break;

            case "性别":
                keyTree = "sex";
                break;

            case "民族":
                keyTree = "nation";
                break;
            case "政治面貌":
                keyTree = "member";
                break;
        }
        return keyTree;
    }


    /**
     * 显示树结构
     */
    private void showTree(final Tbl tbl) {
        // An empty table hides the tree, the search box and the bottom bar, and shows only the
        // loading view.
        if (tbl.rows.size() == 0) {
            treeListView.setVisibility(View.GONE);
            searchContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            //初始化头部文字
            treeListView.setVisibility(View.VISIBLE);
            // Restyles the confirm button as plain text sized to its content before the default
            // levels are applied.
            t_head_text.setText(getString(R.string.ensure) + "   ");
            t_head_text.setBackground(null);
            t_head_text.setTextSize(16);
            ViewGroup.LayoutParams vp = t_head_text.getLayoutParams();
            vp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            t_head_text.setLayoutParams(vp);
            // Default grouping is company, then unit, then department, with the marker key last.
            levelKeys = new String[]{
                    "company",
                    "unit",
                    "dep",
                    "结束标志"
            };


            setupAdapter(tbl, levelKeys);
        }
    }

    /**
     * 设置树状列表适配器
     *
     * @param tbl       表格
     * @param levelKeys 层级键
     */
    private void setupAdapter(final Tbl tbl, String[] levelKeys) {
        // The single-choice constructor takes the preset selection; every other case, including
        // flag "1" with no preset, uses the multi-choice constructor with checkable and the must
        // and ban id strings.
        if (flag.equals("1") && !defaultSelection.equals("")) {
            //单选
            adapter = new QuickTreeAdapter(treeListView, this, allRows, levelKeys, t_head_text, defaultSelection, mustSelected, banSelected);
        } else {
            //多选
            adapter = new QuickTreeAdapter(treeListView, this, allRows, levelKeys, t_head_text, checkable, mustSelected, banSelected);
        }
        // The footer shows Shared.currentIndex followed by the contacts label.
        footerCountView.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
        treeListView.setAdapter(adapter);
        adapter.setOnNodeClickListener(new QuickTreeListViewAdapter.ItemClickCallback() {
            @Override
            public void onClick(Node node, int position) {
                // Only leaf taps are handled: in card mode the tapped row is broadcast as
                // Card_rowStr and the screen closes; otherwise the full user row is looked up by
                // rowid1 in tbl and opened in XiangXiActivity.
                if (node.isLeaf()) {
                    if (flag.equals("名片")) {
                        Intent intent = new Intent();
                        intent.setAction("Card_rowStr");
                        intent.putExtra("rowStr", node.getRow().rowStr);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Row row = UserData.findUserRow(node.getRow().getValue("rowid1"), tbl);
                        Intent intent = new Intent(QuickTreeActivity.this, XiangXiActivity.class);
                        intent.putExtra("rowStr", row.rowStr);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * Same as setupAdapter, but uses the card-style constructors with Shared.selectedGroupValues.
     */
    private void setupCardAdapter(final Tbl tbl, String[] levelKeys) {

        // Unlike setupAdapter, both constructors here also receive Shared.selectedGroupValues, and
        // the single-choice one gets no must or ban id strings.
        if (flag.equals("1") && !defaultSelection.equals("")) {
            //单选
            adapter = new QuickTreeAdapter(treeListView, this, allRows, levelKeys, t_head_text, Shared.selectedGroupValues, defaultSelection);
        } else {
            //多选
            adapter = new QuickTreeAdapter(treeListView, this, allRows, levelKeys, t_head_text, Shared.selectedGroupValues, checkable, mustSelected, banSelected);
        }
        // The footer count is refreshed before the new adapter is attached.
        footerCountView.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
        treeListView.setAdapter(adapter);

        adapter.setOnNodeClickListener(new QuickTreeListViewAdapter.ItemClickCallback() {
            @Override
            public void onClick(Node node, int position) {
                if (node.isLeaf()) {
                    if (flag.equals("名片")) {
                        Intent intent = new Intent();
                        intent.setAction("Card_rowStr");
                        intent.putExtra("rowStr", node.getRow().rowStr);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Row row = UserData.findUserRow(node.getRow().getValue("rowid1"), tbl);
                        Intent intent = new Intent(QuickTreeActivity.this, XiangXiActivity.class);
                        intent.putExtra("rowStr", row.rowStr);
                        startActivity(intent);
                    }
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the cases below only add to it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tree_search:
                //搜索
                Intent searchIntent = new Intent(QuickTreeActivity.this, SearchUserActivity.class);
                startActivityForResult(searchIntent, 4660);
                break;
            case R.id.tree_more:
                Intent levelIntent = new Intent(QuickTreeActivity.this, LevelTreectivity.class);
                startActivityForResult(levelIntent, 1192978);
                break;
            case R.id.t_head_text:
                // Single choice returns the selected people to the caller as three parallel
                // strings.
                if (flag.equals("1")) {
                    //单选
                    StringBuilder stringBuilderMac=new StringBuilder();
                    StringBuilder stringBuilderNo=new StringBuilder();
                    StringBuilder stringBuilderName=new StringBuilder();
                    String rowId=null;
                    String rowNo = null;
                    String rowName = null;
                    List<Row> listSelected =QuickTreeHelper2.getSelectedRows(mustSelected, banSelected);
                    for (Row row : listSelected) {
                        rowId = row.getValue("rowid1");
                        rowNo = row.getValue("No");
                        rowName = row.getValue("name");
                        // Each value is followed by Separator.item, so two selected rows give two
                        // ids each ending in the separator, the last one included; no selection
                        // returns three empty strings.
                        stringBuilderMac.append(rowId + Separator.item);
                        stringBuilderNo.append(rowNo + Separator.item );
                        stringBuilderName.append(rowName + Separator.item);
                    }
                    Intent intent = new Intent();

                    intent.putExtra("mac", stringBuilderMac.toString());
                    intent.putExtra("no", stringBuilderNo.toString());
                    intent.putExtra("name", stringBuilderName.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    //多选
                    Tbl tbl = MyApplication.baseSet.getTable("userlist");
                    List<Row> rows =QuickTreeHelper2.getSelectedRows(mustSelected, banSelected);
                    if(rows.size()>0){
                        for(Row row:rows){
                            tbl.addRow(row);
                        }
                    }

                    tbl.save();
                    setResult(RESULT_OK, new Intent());
                    finish();
                }

                break;

        }
    }


}
