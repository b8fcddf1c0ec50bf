/*
 * Shows an organisation tree of contacts for picking people. The tree comes from the stored
 * "BASE"/"treelist" row, which TreeHelper parses into HrObj.instances and a node tree that
 * SimpleNewTreeAdapter renders. onCreate must read the intent before building views, because
 * initViews branches on flag and havesearch. The views and the Data reader must also exist before
 * refreshTree runs. Typing in the search box rebuilds the tree through TreeHelper.buildTree, and a
 * two-finger pinch opens or closes all branches. The confirm control either returns the checked
 * people as separator-joined extras (flag "1") or appends them to the "userlist" table, and then
 * the screen closes.
 */
package com.example.netvmeet.NewTreeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class NewTreeActivity extends BaseActivity {

    private ListView listView;
    private SimpleNewTreeAdapter treeAdapter;
    /**
     * Mode from the intent: "1" returns the picks as a result, "名片" hides the confirm control, and
     * null or empty becomes "0".
     */
    private String flag;
    private String mac;
    /**
     * Finger distance when the second finger lands (start) and when one lifts (end); comparing the
     * two decides the pinch direction.
     */
    private float endSpacig=0;
    private  float  startSpacig=0;

    /**
     * Reader for stored rows; refreshTree points it at category "BASE" and key "treelist".
     */
    private Data data;
    private List<node> nodes=new ArrayList<>();
    private NetAndData netAndData;
    /**
     * Lives in the list footer, so the contact count shows after the last row.
     */
    private TextView count;
    private  View footer;
    private Handler  handler=new Handler();
    private LinearLayout ll_tree_search;
    private EditText person_search;
    private ImageView refresh;
    private  String  text;
    /**
     * From the "haveSearch" extra; decides whether the search bar is shown.
     */
    private boolean havesearch=false;
    private Msgobj msgobj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tree);
        // Must come first, because initViews reads flag and havesearch.
        readIntent();
        initViews();
        msgobj=new Msgobj();
        msgobj.type= InfoType.GetDzb;
        initData();
        bindLisnter();
        refreshTree();
        addSearchListener();
    }

    private void addSearchListener() {
        person_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the tree from all parsed people; blank text applies no
                // filter.
                text=person_search.getText().toString().trim();
                List<node> t=TreeHelper.buildTree(HrObj.instances,text);
                 // A new adapter is needed each time, since the adapter flattens its root list
                 // only in its constructor.
                 treeAdapter=new  SimpleNewTreeAdapter(listView,NewTreeActivity.this,t,t_head_text,closeOnSelect);
                listView.setAdapter(treeAdapter);
                // buildTree returns an empty list when no one matched; otherwise the root's count
                // is the number of matches. For example, three matching names show "3位联系人".
                if(t.size()==0){
                    count.setText("0位联系人");
                }else {
                    count.setText(t.get(0).count+"位联系人");
                }
                treeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshTree() {
        data.category="BASE";
        data.rowKey="treelist";
        // Returns null when no tree text is stored; the current lists are then kept as they are.
        String t=data.readRow();
        if(t!=null){
            HrObj.instances.clear();
            TreeHelper.parseTreeText(t);
            nodes.clear();
            nodes=node.buildTree(HrObj.instances,"");
            treeAdapter=new SimpleNewTreeAdapter( listView,NewTreeActivity.this, nodes,t_head_text,closeOnSelect);
            listView.setAdapter(treeAdapter);
            // Counts every parsed person, whereas the search path shows the root count from
            // TreeHelper.buildTree, which skips people without a department path.
            count.setText(HrObj.instances.size()+"位联系人");
        }else{
            // With nothing stored, the adapter is built over the current nodes list, which is
            // empty until a tree has been loaded.
            treeAdapter=new SimpleNewTreeAdapter( listView,NewTreeActivity.this, nodes,t_head_text,closeOnSelect);
            listView.setAdapter(treeAdapter);
            count.setText(HrObj.instances.size()+"位联系人");
        }
    }
    private boolean closeOnSelect = false;
    private void bindLisnter() {
        // a two-finger pinch outwards expands every node, inwards collapses them
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking strips the pointer index so that second-finger events match
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() == 2) {
                            startSpacig = pointerSpacing(event);
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // Consuming moves while two fingers are down stops the list scrolling
                        // during a pinch; one-finger moves still scroll.
                        return event.getPointerCount() == 2;
                    case MotionEvent.ACTION_POINTER_UP:
                        // On ACTION_POINTER_UP the count still includes the lifting finger, so 2
                        // means going from two fingers to one.
                        if (event.getPointerCount() == 2) {
                            endSpacig = pointerSpacing(event);
                            // The adapter treats visible as collapsed, so passing false opens
                            // every branch. For example, fingers moving from 120 to 300 px apart
                            // give 180 > 0 and expand all; equal spacing counts as inwards.
                            if ((endSpacig - startSpacig ) > 0)
                            {
                                treeAdapter.setAllExpanded(false);
                            } else
                            {
                                treeAdapter.setAllExpanded(true);
                            }

                        }
                        return false;
                }
                return false;
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                refreshTree();
            }
        });
        t_head_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode "1" hands the selection back to the caller; every other mode stores it.
                if(flag.equals("1")) {

                    StringBuilder no = new StringBuilder();
                    StringBuilder name = new StringBuilder();
                    StringBuilder newSecStr = new StringBuilder();
                    // Only checked people whose extraOne is not already in
                    // MyApplication.macAddress.
                    List<HrObj> selected = TreeHelper.getNewlyChecked();
                    if (selected.size() > 0) {
                        for (HrObj o : selected) {
                            Row r = TreeHelper.toRow(o);
                            String rowid = r.getValue("rowid1");
                            String nn = r.getValue("No");
                            String nm = r.getValue("name");
                            // Every entry, including the last one, is followed by Separator.item.
                            // With nothing selected, all three extras are empty strings.
                            newSecStr.append(rowid).append(Separator.item);
                            no.append(nn).append(Separator.item);
                            name.append(nm).append(Separator.item);
                        }

                    }
                    Intent intent = new Intent();
                    intent.putExtra("mac", newSecStr.toString());
                    intent.putExtra("no", no.toString());
                    intent.putExtra("name", name.toString());
                    setResult(RESULT_OK, intent);
                }else {
                    // Every checked person is appended to the stored "userlist" table, and the
                    // table is saved even when nothing was checked.
                    Tbl base = MyApplication.baseSet.getTable("userlist");
                    List<HrObj> selected = TreeHelper.getCheckedEmployees();
                    if (selected.size() > 0) {

                        for (HrObj o : selected) {
                            Row r = TreeHelper.toRow(o);
                            base.addRow(r);


                        }

                    }
                    base.save();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                // Both branches close the screen after setting RESULT_OK.
                finish();

            }
        });
    }

    /**
     * Euclidean distance between the first two pointers; for example, points (0,0) and (30,40)
     * give 50. It needs two pointers, which both callers check first.
     */
    private float pointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    public void readIntent(){
        Intent intent = getIntent();
        // "haveSearch" defaults to true and "close" to false.
        havesearch=intent.getBooleanExtra("haveSearch",true);
        flag=intent.getStringExtra("flag");
        havesearch=intent.getBooleanExtra("haveSearch",true);
        closeOnSelect=intent.getBooleanExtra("close",false);
        // Replaces a missing or empty extra so that later flag.equals calls never see null.
        if("".equals(flag)||null==flag){
            flag="0";
        }
        if (flag.equals("1")) {
            mac=intent.getStringExtra("mac");
        }

    }
    private void initViews() {
        // Inflated without a parent and then attached below as the list footer.
        footer= LayoutInflater.from(this).inflate(R.layout.activity_tree_lv_footer,null);
        count=(TextView)footer.findViewById(R.id.tree_footer_count);
        listView = (ListView) findViewById(R.id.listview);
        person_search = (EditText)this.findViewById(R.id.person_search);
        refresh=(ImageView)findViewById(R.id.refresh);
        ll_tree_search=(LinearLayout)this.findViewById(R.id.search_container);
        String ensure=this.getString(R.string.ensure);
        // t_head_text shows the ensure string and acts as the confirm control; the adapter later
        // rewrites it with the checked count.
        t_head_text.setVisibility(View.VISIBLE);
        t_head_text.setText(ensure+"   ");
        listView.addFooterView(footer);
        t_back_text.setText(R.string.tree_back_text2);

        netAndData=new NetAndData();
        data=new Data();
        data.dataSet=MyApplication.baseSet;
        // Mode "0" gets tree_back_text2; every other mode, "名片" included, gets tree_back_text1.
        if(flag.equals("0")){
            t_back_text.setText(R.string.tree_back_text2);
        }else{
            t_back_text.setText(R.string.tree_back_text1);
        }
        if(flag.equals("名片")){
            t_head_text.setVisibility(View.GONE);
        }else{
            t_head_text.setVisibility(View.VISIBLE);
        }
        if(havesearch){
            ll_tree_search.setVisibility(View.VISIBLE);
        }else{
            ll_tree_search.setVisibility(View.GONE);
        }
        t_head_text.setText(getString(R.string.ensure)+"   ");
        t_head_text.setBackground(null);
        t_head_text.setTextSize(16);
        ViewGroup.LayoutParams para =t_head_text.getLayoutParams();
        // Wrap content lets the confirm label widen when the adapter appends a checked count such
        // as "(3)".
        para.width=LinearLayout.LayoutParams.WRAP_CONTENT;
        t_head_text.setLayoutParams(para);
    }

    private void initData() {

    }
}
