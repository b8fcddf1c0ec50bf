/*
 * Sums up the shared-document table as two list rows: documents whose macFrom equals this device's
 * macAddress, and all other documents. Tapping a row opens the matching detail screen.
 * onCreateView loads the "docshared" table when it has no rows and creates the three lists.
 * refreshList then fills noticeItems with exactly two beans in a fixed order, and bindItemClick
 * relies on that order for positions 0 and 1. The summary is rebuilt and the adapter notified when
 * the receiver sees the shared action, or when the others-shared screen returns RESULT_OK.
 */
package com.example.netvmeet.clouds.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.clouds.MySharedActivity;
import com.example.netvmeet.clouds.OthersSharedActivity;
import com.example.netvmeet.notice.adapter.GongGaoAdapter;
import com.example.netvmeet.notice.bean.GonggaoBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class SharedFragment extends Fragment {

    private ListView listView;
    private GongGaoAdapter adapter;
    private List<GonggaoBean> noticeItems;

    private Tbl table;
    /**
     * Both row lists are filled by refreshList. They are cleared and refilled in place on each
     * rebuild rather than replaced.
     */
    private List<Row> mySharedRows;
    private List<Row> othersSharedRows;
    private SharedReceiver receiver;

    class SharedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action rebuilds the summary; the other action registered in
            // registerSharedReceiver is received and ignored.
            if ("iHN.chng.com.cndocShared".equals(intent.getAction())) {
                // refreshList refills noticeItems in place rather than assigning a new list, and
                // the adapter is then told to redraw.
                refreshList();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Request code passed to startActivityForResult for the others-shared screen and checked again
     * in onActivityResult.
     */
    private int requestCode = 1223;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is created and registered at most once per fragment instance, and onDestroy
        // unregisters it.
        if (receiver == null) {
            registerSharedReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_app_analyze, null);
        listView = (ListView) view.findViewById(R.id.apply_analyze_list);
        table = MyApplication.docSet.getTable("docshared");
        // Loads from storage only when no rows are in memory, so an already populated table is
        // reused as it is.
        if (table.rows.size() == 0) {
            table.load();
        }
        noticeItems = new ArrayList<>();
        mySharedRows = new ArrayList<>();
        othersSharedRows = new ArrayList<>();
        refreshList();
        initAdapter();
        bindItemClick();
        return view;
    }

    /**
     * Clears all three lists first so that repeated rebuilds do not pile up entries. Example: 5
     * table rows, 2 of them with macFrom equal to macAddress, give 2 own rows, 3 others and
     * exactly two beans in noticeItems.
     */
    private void refreshList() {
        mySharedRows.clear();
        othersSharedRows.clear();
        noticeItems.clear();
        for (int i = 0; i < table.rows.size(); i++) {
            if (table.rows.get(i).getValue("macFrom").equals(MyApplication.macAddress)) {
                mySharedRows.add(table.rows.get(i));
            } else {
                othersSharedRows.add(table.rows.get(i));
            }
        }
        // The order of these two calls fixes list positions 0 and 1, which bindItemClick maps to
        // MySharedActivity and OthersSharedActivity.
        addMySection("我的分享", R.drawable.data_share_inner, mySharedRows);
        addOthersSection("他人分享", R.drawable.data_share_inner, othersSharedRows);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            refreshList();
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        adapter = new GongGaoAdapter(getContext(), noticeItems);
        listView.setAdapter(adapter);

    }

    /**
     * Total is the row count. For a non-empty list, the content and date come from the last row in
     * table order. With no rows, content and date stay unset. Unread is always 0 for own shares.
     */
    private void addMySection(String title, int imageId, List<Row> docs) {
        GonggaoBean bean = new GonggaoBean();
        bean.setTitle(title);
        bean.setUnreadNum(0);
        bean.setImageId(imageId);
        bean.setTotalNum(docs.size());
        if (docs.size() > 0) {
            bean.setContent(docs.get(docs.size() - 1).getValue("name"));
            bean.setDate(docs.get(docs.size() - 1).getValue("sharedTime"));
        }
        noticeItems.add(bean);
    }

    private void addOthersSection(String title, int imageId, List<Row> docs) {
        GonggaoBean bean = new GonggaoBean();
        bean.setTitle(title);
        bean.setUnreadNum(0);
        bean.setImageId(imageId);
        bean.setTotalNum(docs.size());
        if (docs.size() > 0) {
            bean.setContent(docs.get(docs.size() - 1).getValue("name"));
            bean.setDate(docs.get(docs.size() - 1).getValue("sharedTime"));
        }
        // A row counts as unread when its isread value equals the empty string. Example: three
        // rows, two of which have an empty isread, give an unread count of 2.
        int unread = 0;
        for (Row row : docs) {
            if (row.getValue("isread").equals("")) {
                unread++;
            }
        }
        bean.setUnreadNum(unread);
        noticeItems.add(bean);
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent myIntent = new Intent(getContext(), MySharedActivity.class);
                        startActivity(myIntent);
                        break;
                    case 1:
                        Intent othersIntent = new Intent(getContext(), OthersSharedActivity.class);
                        // Started for a result so that a RESULT_OK return rebuilds the summary,
                        // including the unread count, through onActivityResult.
                        startActivityForResult(othersIntent, requestCode);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void registerSharedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iHN.chng.com.cndocShared");
        intentFilter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
        receiver = new SharedReceiver();
        // Registered on the host context, which is why onDestroy unregisters through getContext().
        getContext().registerReceiver(receiver, intentFilter);
    }

}
