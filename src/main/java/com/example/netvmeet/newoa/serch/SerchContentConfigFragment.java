/*
 * Shows the detail view of one OA list entry. onCreate reads the entry's unid and a CommitBean
 * from the fragment arguments. onCreateView inflates the layout, finds the row with that unid in
 * the local "oalist" table and fills the screen from it. The row's "zhuti" column becomes the
 * topic line. Seven other columns are turned by Row2ListUtil into labelled rows held in rowList,
 * which EmailContentAdapter shows in the ListView.
 */
package com.example.netvmeet.newoa.serch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.newoa.adapter.EmailContentAdapter;
import com.example.netvmeet.newoa.bean.CommitBean;
import com.example.netvmeet.newoa.bean.YiJianBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class SerchContentConfigFragment extends Fragment {

    private ListView lv;
    private String unid;
    private TextView tv_topic;
    private CommitBean commitBean;
    private Intent intent;
    private static final int TYPICAL_WORDS = 984;
    private EmailContentAdapter adapter;
    private ArrayList<Row> rowList;
    private Row row;
    private Tbl tbl;
    private List<YiJianBean> list;
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments carrying "unid" and a serializable "commitBean"; unid is later the
        // lookup key into the oalist table.
        Bundle arguments = getArguments();
        unid = arguments.getString("unid");
        commitBean = (CommitBean) arguments.getSerializable("commitBean");
        Log.e("unid",unid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_content_review_detail, null);
        // Views must be bound first, since the steps below write into tv_topic and lv.
        initView(view);
        initData();
        // look up this entry's row in the local "oalist" table
        tbl = MyApplication.oaSet5.getTable("oalist");
        tbl.load();
        // rowMap is keyed by unid; with no matching row, row is null and the view stays empty.
        row = tbl.rowMap.get(unid);
        if (row == null) {
            return view;
        }
        tv_topic.setText(row.getValue("zhuti"));
        // rowList has to be filled before initAdapter, which builds the adapter around that same
        // list object.
        initList(row);
        initAdapter();
        return view;
     }


    private void initAdapter() {
        adapter = new EmailContentAdapter(getActivity(),rowList);
        lv.setAdapter(adapter);
    }

    private void initList(Row row) {
            // Reusing and clearing the list keeps a repeated call from stacking duplicate entries.
            if (rowList == null) {
                rowList = new ArrayList<Row>();
            }else {
                rowList.clear();
            }
            // Parallel arrays passed together: key[i] is the row column and values[i] its
            // on-screen label, e.g. "shijian" with the date label, so a new field needs an entry
            // in all three arrays.
            String[] key={
                    "zhubanbumen",
                    "ZSDW",
                    "chaosongdanwei",
                    "nigaoren",
                    "shijian",
                    "nodename",
                    "proname"

            };
            // Tabs pad the shorter labels so they line up with the four-character ones.
            String[] values={
                    "主办部门",
                    "主送单位",
                    "抄送单位",
                    "\t拟稿人\t",
                    "\t日\t\t期\t",
                    "节点名称",
                    "待办类型"
            };
            // Item type 0 for each of the seven fields.
            int[] itemtypes=new int[]{
                    0,
                    0,0,0,0,0,0
            };
          // addAll keeps the same rowList instance, the one the adapter holds.
          rowList.addAll(Row2ListUtil.buildRowsFromArrays(row, key, values, itemtypes));

    }

    private void initData() {
         intent = new Intent("com.example.netvmeet.msgList.MsgMain");

    }

    private void initView(View view) {
        lv = (ListView) view.findViewById(R.id.car_lv);
        tv_topic = (TextView) view.findViewById(R.id.tv_topic);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
    }

}
