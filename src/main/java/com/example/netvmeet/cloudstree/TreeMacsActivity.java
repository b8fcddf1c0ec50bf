/*
 * Shows contacts fetched by DataTool for the macsShow value from the launching intent, as a
 * checkable tree grouped by group, company, unit and department. onCreate binds views, reads the
 * intent, loads rows and then installs listeners. The rows arrive in a callback that builds the
 * SimpleTreeAdapter, so treeAdapter is only set once that callback has run. A search box filters
 * the loaded rows, and a two-finger pinch checks or unchecks every node. Two header buttons open
 * pickers whose results rebuild the tree with other grouping levels, and tapping a leaf opens that
 * person's detail screen.
 */
package com.example.netvmeet.cloudstree;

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
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowListListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:树状结构显示（云会议）
 */
public class TreeMacsActivity extends BaseActivity {

    private ListView treeList;

    /**
     * Finger spacing in pixels, taken when the second finger lands; compared with endDistance when
     * a finger lifts to choose between checking and unchecking all nodes.
     */
    private float startDistance = 0;
    private float endDistance = 0;
    private SimpleTreeAdapter treeAdapter;
    /**
     * Every row delivered by DataTool; refilled in place by loadRows and used as the source for
     * searching and for each rebuilt tree.
     */
    private List<Row> rowList;
    /**
     * Reused buffer for the rows that match the current search text; created in initRows before
     * any text can be typed.
     */
    private List<Row> filter;
    private String tag = "TreeMacsActivity";
    private TextView footerCount;
    private View footerView;
    private EditText searchInput;
    /**
     * Taken from the "checkable" extra, true when absent, and passed as both boolean flags of
     * every adapter built here.
     */
    private boolean checkable;
    private String sourceTitle;
    private TextView searchButton;
    private ImageView moreButton;
    private LinearLayout searchContainer;
    /**
     * Query value handed to DataTool.getRowsByMacs; an absent extra becomes "".
     */
    private String macsShow = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: readIntent must run before initRows because loadRows queries with
        // macsShow, and bindViews must run before setupListeners, which attaches to treeList and
        // searchInput.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_clouds);
        bindViews();
        readIntent();
        initRows();
        setupListeners();

    }

    private void setupListeners() {
        //为ListVIew设置手势监听器（多选列表触屏操作）
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Masking with ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN
                // and ACTION_POINTER_UP are recognised whichever finger moves.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    //多点动作
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Only the moment the second finger lands is recorded; a third finger
                        // leaves startDistance as it was.
                        if (motionEvent.getPointerCount() == 2) {
                            startDistance = spacing(motionEvent);
                        }
                        break;
                    //移动
                    case MotionEvent.ACTION_MOVE:
                        if (motionEvent.getPointerCount() == 2) {
                            // Consuming two-finger moves stops the list from scrolling during a
                            // pinch; single-finger moves fall through to normal list handling.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // On ACTION_POINTER_UP the count still includes the finger being lifted,
                        // so 2 means the pinch is ending. Fingers spread from 100 px to 180 px
                        // give a difference of 80 and check every node; any shrink, or no change
                        // at all, unchecks them all.
                        if (motionEvent.getPointerCount() == 2) {
                            endDistance = spacing(motionEvent);
                            if (endDistance - startDistance > 0)
                                treeAdapter.setAllChecked(true);
                            else
                                treeAdapter.setAllChecked(false);
                        }
                        break;
                }
                // Returning false for everything else leaves taps and scrolling to the ListView.
                return false;
            }
        };
        treeList.setOnTouchListener(onTouchListener);

        //加入EditText事件监听器
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }


            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An emptied box rebuilds the tree from the full rowList, not from the last filter
                // result.
                if (TextUtils.isEmpty(editable.toString())) {
                    //当传入的参数为空时，则显示原来的列表
                    treeAdapter.reloadTree(rowList, "");
                    // The footer number is read from Shared.currentIndex, which this class never
                    // writes.
                    footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
                } else {
                    //清空数据集
                    filter.clear();
                    // Name, py and qp are upper-cased before comparing; phone is matched as
                    // stored against the upper-cased input.
                    String matchStr = editable.toString().toUpperCase();
                    //通过多个属性与输入进行匹配
                    for (Row row :
                            rowList) {
                        // A row matches if any of the four fields contains the input as a
                        // substring. Typing "zh" becomes "ZH" and matches a py value "zhang";
                        // typing "138" matches any phone containing 138.
                        if (row.getValue("name").toUpperCase().contains(matchStr) || row.getValue("py").toUpperCase().contains(matchStr) || row.getValue("phone").contains(matchStr)
                                || row.getValue("qp").toUpperCase().contains(matchStr)) {
                            filter.add(row);
                        }
                    }
                    //重新渲染显示
                    treeAdapter.reloadTree(filter, "");
                    // Every row left after filtering is checked at once, so the shown results are
                    // already selected.
                    treeAdapter.setAllChecked(true);
                    footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
                }
            }
        });
    }

    private void initRows() {
        // The filter buffer is created here, before rows load, so the search watcher always has a
        // list to clear.
        filter = new ArrayList<>();
        loadRows();
    }


    private void loadRows() {
        // The list is cleared rather than replaced, so the same object survives repeated loads.
        if (rowList == null)
            rowList = new ArrayList<>();
        else
            rowList.clear();
        // The tree is built only inside onRows, so nothing is shown until DataTool delivers rows;
        // the true flag is passed through unchanged.
        DataTool.getRowsByMacs(macsShow, true, new RowListListener() {
            @Override
            public void onRows(ArrayList<Row> rows) {
                // Rows are appended, so the earlier clear() is what keeps a repeated load from
                // duplicating entries.
                rowList.addAll(rows);
                //展示列表
                showContacts(rowList);
            }
        });
    }

    private void readIntent() {
        //获取传入的参数
        sourceTitle = getIntent().getStringExtra("source");
        checkable = getIntent().getBooleanExtra("checkable", true);
        macsShow = getIntent().getStringExtra("macsShow");
        // Absent extras become "" so later code always gets a string rather than null.
        if (sourceTitle == null) sourceTitle = "";
        if (macsShow == null) macsShow = "";
        // t_back_text is a header view inherited from BaseActivity.
        t_back_text.setText(sourceTitle);
    }

    private void bindViews() {
        searchInput = (EditText) findViewById(R.id.person_search);
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        searchContainer.setVisibility(View.VISIBLE);
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_tree_lv_footer, null);
        footerCount = (TextView) footerView.findViewById(R.id.tree_footer_count);
        treeList = (ListView) findViewById(R.id.id_tree);
        searchButton = (TextView) findViewById(R.id.tree_search);
        searchButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.tree_more);
        moreButton.setOnClickListener(this);
        // The footer is added with isSelectable false, so taps on the count row are ignored, and
        // it is attached before buildTree calls setAdapter, the order older Android versions
        // require.
        treeList.addFooterView(footerView, null, false);
    }

    /**
     * 计算两个落点的距离
     */
    private float spacing(MotionEvent motionEvent) {
        // Euclidean distance between pointers 0 and 1: offsets of 30 and 40 pixels give 50.
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 执行返回调用的方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match those used in onClick to start the two pickers.
        switch (requestCode) {
            case 0x1234://搜索列表自定义组织
                if (resultCode == RESULT_OK) {
                    // One extra slot holds the end marker: selected groups ["A", "B"] become ["A",
                    // "B", "结束标志"], the same terminator showContacts puts after its default
                    // levels. The values come from the static SearchUserAdapter.selectedGroups,
                    // not from the result intent.
                    String[] tags = new String[SearchUserAdapter.selectedGroups.size() + 1];
                    for (int i = 0; i < SearchUserAdapter.selectedGroups.size(); i++) {
                        tags[i] = SearchUserAdapter.selectedGroups.get(i);
                    }
                    tags[SearchUserAdapter.selectedGroups.size()] = "结束标志";
                    buildTreeWithFlag(tags);
                }
                break;
            case 0x123412://组织层级选择
                if (resultCode == RESULT_OK) {
                    String[] tags = new String[LevelTreectivity.selectedResult.size() + 1];
                    for (int i = 0; i < LevelTreectivity.selectedResult.size(); i++) {
                        // Each chosen Chinese label becomes a row field key: ["总公司", "部门"] becomes
                        // ["group", "dep", "结束标志"]. An unrecognised label becomes "".
                        tags[i] = toKey(LevelTreectivity.selectedResult.get(i));
                    }
                    tags[LevelTreectivity.selectedResult.size()] = "结束标志";
                    buildTreeFromLevels(tags);
                }
            default:
                break;
        }
    }

    //将中文key对应的字段
    public String toKey(String str) {
        // Labels outside the seven cases return "". A null str throws NullPointerException, as any
        // switch on a String does in Java.
        String key = "";
        switch (str) {
            case "总公司":
                key = "group";
                break;
            case "分公司":
                key = "company";
                break;
            case "单位":
                key = "unit";
                break;
            case "部门":
                key = "dep";
                break;
            case "性别":
                key = "sex";
                break;
            case "民族":
                key = "nation";
                break;
            case "政治面貌":
                key = "member";
                break;
        }
        return key;
    }

    /**
     * 构建tree
     */
    private void showContacts(List<Row> mRowList) {
        // The header text becomes the confirm string with three trailing spaces, no background,
        // 16sp and wrap-content width.
        treeList.setVisibility(View.VISIBLE);
        t_head_text.setText(getString(R.string.ensure)+"   ");
        t_head_text.setBackground(null);
        t_head_text.setTextSize(16);
        ViewGroup.LayoutParams layoutParams = t_head_text.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        t_head_text.setLayoutParams(layoutParams);
        // Default grouping is group, then company, unit and dep, closed by the same end marker the
        // picker-built arrays use.
        String[] levelKeys = new String[5];
        levelKeys[0] = "group";
        levelKeys[1] = "company";
        levelKeys[2] = "unit";
        levelKeys[3] = "dep";
        levelKeys[4] = "结束标志";
        buildTree(mRowList, levelKeys);
    }

    private void buildTree(List<Row> rowList, String[] levelKeys) {
        // Each builder creates a fresh adapter and installs it, replacing the one that search and
        // the pinch gesture act on. This one is given the field rowList, with checkable for both
        // flags.
        treeAdapter = new SimpleTreeAdapter(treeList, this, this.rowList, levelKeys , t_head_text, checkable, checkable
        );
        footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
        treeList.setAdapter(treeAdapter);
        treeAdapter.setOnNodeClickListener(new TreeListViewAdapter.NodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                // Only leaves open XiangXiActivity, carrying the row's rowStr; clicks on group
                // nodes do nothing here.
                if (node.hasNoChildren()) {//叶子节点，跳转至个人详情
                    Intent intent = new Intent(TreeMacsActivity.this, XiangXiActivity.class);
                    intent.putExtra("rowStr", node.getRow().rowStr);
                    startActivity(intent);
                }
            }

        });
    }

    private void buildTreeFromLevels(String[] tags) {
        // Same as buildTree, but grouped by the keys chosen in the level picker.
        treeAdapter = new SimpleTreeAdapter(treeList, this, rowList, tags, t_head_text, checkable, checkable
        );
        footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
        treeList.setAdapter(treeAdapter);
        treeAdapter.setOnNodeClickListener(new TreeListViewAdapter.NodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                if (node.hasNoChildren()) {//叶子节点，跳转至个人详情
                    Intent intent = new Intent(TreeMacsActivity.this, XiangXiActivity.class);
                    intent.putExtra("rowStr", node.getRow().rowStr);
                    startActivity(intent);
                }
            }

        });
    }

    private void buildTreeWithFlag(String[] tags) {
        // Unlike the other two builders, this one also hands Shared.selectedGroupValues to the adapter.
        treeAdapter = new SimpleTreeAdapter(treeList, this, rowList, tags, t_head_text, Shared.selectedGroupValues, checkable, checkable
        );
        footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
        treeList.setAdapter(treeAdapter);
        treeAdapter.setOnNodeClickListener(new TreeListViewAdapter.NodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                if (node.hasNoChildren()) {//叶子节点，跳转至个人详情
                    Intent intent = new Intent(TreeMacsActivity.this, XiangXiActivity.class);
                    intent.putExtra("rowStr", node.getRow().rowStr);
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class still handles its own clicks.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tree_more:
                Intent intent = new Intent(this, LevelTreectivity.class);
                // The result comes back to onActivityResult under 0x123412, where labels are
                // mapped through toKey.
                startActivityForResult(intent, 0x123412);
                break;
            case R.id.tree_search:
                Intent intent1 = new Intent(this, SearchUserActivity.class);
                // The result comes back under 0x1234, where the selected group values are used as
                // they are.
                startActivityForResult(intent1, 0x1234);
                break;
            default:
                break;
        }
    }


}
