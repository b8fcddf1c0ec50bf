/*
 * Lists registered users as a checkable tree. The registration table regtbl is loaded from
 * MyApplication.regSet, or requested from the server when empty. Its rowid1 values select matching
 * rows from the epuserlist table, and those rows fill allRows, which feeds both the
 * SimpleTreeAdapter and the search box. Refreshes come from three places: a tap on the spinning
 * header icon re-requests the table, the request callback rebuilds the list, and StateReceiver
 * reloads the list when a broadcast names regtbl.dat. The pinch, search, picker and leaf-click
 * handling matches the contact tree, except that the adapter always gets the flags false and true.
 */
package com.example.netvmeet.cloudstree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class TreeRegActivity extends BaseActivity {

    private ListView listView;
    /**
     * Finger spacing taken when the second finger lands; compared with endDistance on lift to
     * check or uncheck all nodes.
     */
    private float startDistance = 0;
    private float endDistance = 0;
    private SimpleTreeAdapter treeAdapter;
    /**
     * Users whose rowid1 appears in regtbl; rebuilt in place by each refreshList.
     */
    private List<Row> allRows;
    /**
     * Reused buffer for search matches, created in loadRegisteredRows.
     */
    private List<Row> filteredRows;
    private String tag = "TreeRegActivity";
    private TextView footerCount;
    private View footerView;
    private EditText searchInput;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private StateReceiver receiver;
    /**
     * Fixed to "regtbl" by initTables. It also names the server request and identifies the
     * broadcast file tableName + ".dat".
     */
    private String tableName;
    private Tbl regTable;
    private Tbl userTable;
    private LinearLayout searchContainer;
    private TextView searchButton;
    private ImageView moreButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initTables must run before loadRegisteredRows, which reads regTable. The receiver is
        // registered before loading, so a download broadcast sent after the request starts is
        // already heard.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_clouds);
        bindViews();
        initTables();
        registerStateReceiver();
        loadRegisteredRows();
        setupListeners();

    }


    private void registerStateReceiver(){
        // Both file actions carry a file name that the receiver checks, while the user-state
        // action only triggers a redraw.
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.Action_UserState");//登陆状态
        filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");//收到文件
        filter.addAction("iHN.chng.com.cn.DOWNLOADFAIL");//下载失败
        receiver = new StateReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with registerReceiver in onCreate; without it the receiver
        // would outlive the activity.
        if (receiver != null) unregisterReceiver(receiver);
    }

    private void initTables() {
        tableName = "regtbl";
        // A missing regtbl is added to regSet and loaded straight away. An existing but empty one
        // is loaded too, while a populated table is reused without reloading.
        regTable = MyApplication.regSet.getTable(tableName);
        if (regTable == null) {
            MyApplication.addTable(MyApplication.regSet, tableName);
            regTable = MyApplication.regSet.getTable(tableName);
            regTable.load();
        } else if (regTable.rows.size() == 0)
            regTable.load();
        // epuserlist is loaded only when it has no rows yet.
        userTable = MyApplication.baseSet.getTable("epuserlist");
        if (userTable.rows.size() == 0)
            userTable.load();
    }

    private void setupListeners() {
        //为ListVIew设置手势监听器（多选列表触屏操作）
        final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    //多点动作
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (motionEvent.getPointerCount() == 2) {
                            startDistance = spacing(motionEvent);
                        }
                        break;
                    //移动
                    case MotionEvent.ACTION_MOVE:
                        if (motionEvent.getPointerCount() == 2) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The null check is needed because the tree may only be built after a
                        // server reply, so a pinch can come first.
                        if (motionEvent.getPointerCount() == 2 && treeAdapter != null) {
                            endDistance = spacing(motionEvent);
                            if (endDistance - startDistance > 0)
                                treeAdapter.setAllChecked(true);
                            else
                                treeAdapter.setAllChecked(false);
                        }
                        break;
                }
                return false;
            }
        };
        listView.setOnTouchListener(onTouchListener);

        //加入EditText事件监听器
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }


            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Text typed before the tree exists is ignored; it is applied only at the next
                // change.
                if (treeAdapter == null) return;
                if (TextUtils.isEmpty(editable.toString())) {
                    //当传入的参数为空时，则显示原来的列表
                    treeAdapter.reloadTree(allRows, "");
                    footerCount.setText(Shared.currentIndex+" "+getResources().getString(R.string.tree_num_contacts));
                } else {
                    //清空数据集
                    filteredRows.clear();
                    // Name, py and qp are upper-cased before comparing; phone, company and unit
                    // are matched as stored against the upper-cased input.
                    String matchStr = editable.toString().toUpperCase();
                    //通过多个属性与输入进行匹配
                    for (Row row : allRows) {
                        // A row matches if any of the six fields contains the input as a
                        // substring: typing "zh" matches a py value "zhang", and "138" matches any
                        // phone containing 138.
                        if (row.getValue("name").toUpperCase().contains(matchStr) || row.getValue("py").toUpperCase().contains(matchStr)||row.getValue("phone").contains(matchStr)
                                ||row.getValue("qp").toUpperCase().contains(matchStr)||row.getValue("company").contains(matchStr)||row.getValue("unit").contains(matchStr)) {
                            filteredRows.add(row);
                        }
                    }
                    //重新渲染显示
                    treeAdapter.reloadTree(filteredRows, "");
                    // Every matching row is checked at once.
                    treeAdapter.setAllChecked(true);
                    footerCount.setText(Shared.currentIndex+" "+getResources().getString(R.string.tree_num_contacts));
                }
            }
        });
    }

    private void loadRegisteredRows() {
        filteredRows = new ArrayList<>();
        // An empty regtbl after initTables' load means there is no local data, so rows are
        // requested from the server; otherwise the list is built immediately.
        if (regTable.rows.size() == 0) {
            requestRegisteredRows();
        } else {
            refreshList();
        }
    }

    private void refreshList() {
        // The list is cleared in place, so allRows keeps the same object across refreshes.
        if (allRows == null)
            allRows = new ArrayList<>();
        else
            allRows.clear();
        String keys = buildRegisteredKeys();
        // Removes the trailing separator that buildRegisteredKeys leaves after its last entry.
        if(keys.endsWith(Separator.listSeparator)) keys = keys.substring(0,keys.length()-1);
        MyApplication.statusMap.clear();
        SocketUtil.send("", MyApplication.socketObj);
        // For registered ids 12 and 7, the wrapped string holds 12 and 7, each between separators.
        // rowid1 7 finds separator+7+separator and is kept, while rowid1 2 finds no
        // separator+2+separator, even though 2 occurs inside 12. With no keys, no user is kept.
        for (Row row : userTable.rows) {
            // A user row is kept when its rowid1 matches one whole entry of the joined key string.
            if (!keys.isEmpty() && (Separator.listSeparator + keys + Separator.listSeparator).contains(Separator.listSeparator + row.getValue("rowid1") + Separator.listSeparator))
                allRows.add(row);
        }
        //展示列表
        showContacts(allRows);
    }

    private String buildRegisteredKeys() {
        // Joins regtbl's rowid1 values, each followed by the separator, so rows with rowid1 5, 9
        // and 5 give 5 and 9 once each. A value is skipped when its text plus the separator
        // already occurs anywhere in the builder.
        StringBuilder keys= new StringBuilder();
        for (Row row : regTable.rows) {
            String rowid1 = row.getValue("rowid1");
            if (keys.indexOf(rowid1 + Separator.listSeparator) == -1) {
                keys.append(rowid1).append(Separator.listSeparator);
            }
        }
        return keys.toString();
    }

    private void bindViews() {
        //设置标题头显示
        t_back_text.setText("已注册人数");
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setVisibility(View.VISIBLE);
        searchInput = (EditText) findViewById(R.id.person_search);
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        searchContainer.setVisibility(View.VISIBLE);
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_tree_lv_footer, null);
        footerCount = (TextView) footerView.findViewById(R.id.tree_footer_count);
        listView = (ListView) findViewById(R.id.id_tree);
        searchButton = (TextView) findViewById(R.id.tree_search);
        searchButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.tree_more);
        moreButton.setOnClickListener(this);
        // The footer is unselectable and is added before any setAdapter call, the order older
        // Android versions require.
        listView.addFooterView(footerView, null, false);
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
        switch (requestCode) {
            case 0x1234://搜索列表自定义组织
                if (resultCode == RESULT_OK) {
                    // One extra slot holds the end marker: groups ["A", "B"] become ["A", "B",
                    // "结束标志"]. The values are read from the static
                    // SearchUserAdapter.selectedGroups.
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
                    String[] tags=new String[LevelTreectivity.selectedResult.size()+1];
                    for (int i = 0; i < LevelTreectivity.selectedResult.size(); i++) {
                        // Labels become field keys: ["分公司", "单位"] becomes ["company", "unit",
                        // "结束标志"], and unknown labels become "".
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
        // Labels outside the seven cases return "", and a null str throws NullPointerException
        // from the String switch.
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
                key ="dep";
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
        listView.setVisibility(View.VISIBLE);
        // Restyles the header as a confirm label: three trailing spaces, no background, 16sp and
        // wrap-content width.
        t_head_text.setText(getString(R.string.ensure) + "   ");
        t_head_text.setBackground(null);
        t_head_text.setTextSize(16);
        android.view.ViewGroup.LayoutParams layoutParams = t_head_text.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        t_head_text.setLayoutParams(layoutParams);
        // Default grouping is group, company, unit and dep, closed by the end marker.
        String[] levelKeys = new String[5];
        levelKeys[0] = "group";
        levelKeys[1] = "company";
        levelKeys[2] = "unit";
        levelKeys[3] = "dep";
        levelKeys[4] = "结束标志";
        buildTree(mRowList,levelKeys);
    }

    private void buildTree(List<Row> rowList, String[] levelKeys) {
        // Unlike the contact tree, the flags are fixed at false and true, and the adapter is built
        // from allRows. A fresh adapter replaces the one search and the pinch act on.
        treeAdapter = new SimpleTreeAdapter(listView, this, allRows, levelKeys, t_head_text, false, true
        );
        footerCount.setText(Shared.currentIndex+" "+getString(R.string.tree_num_contacts));
        listView.setAdapter(treeAdapter);
        treeAdapter.setOnNodeClickListener(new TreeListViewAdapter.NodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                // Only leaves open XiangXiActivity, carrying the row's rowStr.
                if (node.hasNoChildren()) {//叶子节点，跳转至个人详情
                    Intent intent = new Intent(TreeRegActivity.this, XiangXiActivity.class);
                    intent.putExtra("rowStr",node.getRow().rowStr);
                    startActivity(intent);
                }
            }

        });
    }

    private void buildTreeFromLevels(String[] tags) {
        // Same as buildTree, but grouped by the keys chosen in the level picker.
        treeAdapter = new SimpleTreeAdapter(listView, this, allRows, tags, t_head_text, false, true
        );
        footerCount.setText(Shared.currentIndex + " " + getString(R.string.tree_num_contacts));
        listView.setAdapter(treeAdapter);
        treeAdapter.setOnNodeClickListener(new TreeListViewAdapter.NodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                if (node.hasNoChildren()) {//叶子节点，跳转至个人详情
                    Intent intent = new Intent(TreeRegActivity.this, XiangXiActivity.class);
                    intent.putExtra("rowStr", node.getRow().rowStr);
                    startActivity(intent);
                }
            }

        });
    }

    private void buildTreeWithFlag(String[] tags) {
        // Unlike the other two builders, this one also hands Shared.selectedGroupValues to the adapter.
        treeAdapter = new SimpleTreeAdapter(listView, this, allRows, tags, t_head_text, Shared.selectedGroupValues, false, true
        );
        footerCount.setText(Shared.currentIndex+" "+getString(R.string.tree_num_contacts));
        listView.setAdapter(treeAdapter);
        treeAdapter.setOnNodeClickListener(new TreeListViewAdapter.NodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                if (node.hasNoChildren()) {//叶子节点，跳转至个人详情
                    Intent intent = new Intent(TreeRegActivity.this, XiangXiActivity.class);
                    intent.putExtra("rowStr",node.getRow().rowStr);
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tree_more:
                Intent intent = new Intent(this, LevelTreectivity.class);
                // The result arrives in onActivityResult under 0x123412.
                startActivityForResult(intent, 0x123412);
                break;
            case R.id.tree_search:
                Intent intent1 = new Intent(this, SearchUserActivity.class);
                // The result arrives under 0x1234.
                startActivityForResult(intent1, 0x1234);
                break;
            case R.id.t_head:
                // The icon spins once over 500 ms, and the request is posted with the same 500 ms
                // delay, so the fetch starts as the spin ends. The Handler is created here on the
                // UI thread, so run executes there.
                t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRegisteredRows();
                    }
                }, 500);
                break;
            default:
                break;
        }
    }

    private void requestRegisteredRows() {
        // The request key is the set name and the table name, each followed by Separator.section.
        // It is sent as ZSearchRowsLike on the pub path to the host and port of
        // MyApplication.socketObj.
        String structure = "REGSET" + Separator.section + tableName + Separator.section;
        //封装请求对象
        GetDataInfo info = new GetDataInfo(structure, InfoType.ZSearchRowsLike, PathType.pub, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), MyApplication.socketObj, new ResultCallback() {
            @Override
            public void onResult(ArrayList<Row> rows) {
                // A non-empty reply replaces regtbl's rows and is saved; an empty reply reloads
                // the existing table instead. dbName and tableName are set first, so the table
                // carries those names for either call.
                if (!rows.isEmpty()) regTable.setRows(rows);
                regTable.dbName = "REGSET";
                regTable.tableName = tableName;
                if (!rows.isEmpty()) regTable.save();
                else regTable.load();
                // refreshList runs in both cases, so the tree is rebuilt even when the reply is
                // empty.
                refreshList();
            }
        });
        SocketUtil.requestData(info);
    }

    /**
     * 广播接收
     */
    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success and failure are handled alike: when the file named in the extra is
            // regtbl.dat, the table is reloaded and the list rebuilt.
            if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action) || "iHN.chng.com.cn.DOWNLOADFAIL".equals(action)) {
                String dbName = intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");
                if (dbName.equals(tableName + ".dat")) {
                    regTable.load();
                    refreshList();
                }
            } else if ("iHN.chng.com.cn.Action_UserState".equals(action)) {
                // A user-state change only redraws the existing rows; the data set is not
                // reloaded.
                if (treeAdapter != null)
                    treeAdapter.notifyDataSetChanged();
            }

        }
    }
}
