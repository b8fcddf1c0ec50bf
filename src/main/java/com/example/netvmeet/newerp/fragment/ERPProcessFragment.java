/*
 * Shows the process steps of the current ERP item as a list. The item id comes from
 * MyApplication.stringCacheMapMain under "rowid", and onCreateView loads the pross table. reFresh
 * turns that item's slash-joined prossIds and str values into ProssBean entries, which
 * ERPFlowAdapter displays. reFresh can be called again after the id changes, but it does nothing
 * until onCreateView has loaded tblPross.
 */
package com.example.netvmeet.newerp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.newerp.ERPFlowAdapter;
import com.example.netvmeet.newerp.ProssBean;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

public class ERPProcessFragment extends Fragment {

    private ListView mListview1;
    private Tbl tbl;
    private ArrayList<Row> rows = new ArrayList<>();
    private boolean flag;
    private ERPFlowAdapter flowAdapter;
    private Row row;
    private List<ProssBean> list = new ArrayList<>();
    private Tbl tblPross;
    private String rowid1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowid1 = MyApplication.stringCacheMapMain.get("rowid");
        Log.e("rowidpro", rowid1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.activity_listview, null);
        mListview1 = (ListView) inflate.findViewById(R.id.listview1);
        tbl = MyApplication.erpSet.getTable("oanewyijian");
        tbl.load();
        tblPross = MyApplication.erpSet.getTable("pross");
        tblPross.load();
        // Steps are shown at once only when pross already holds a row for the item; otherwise the
        // list view has no adapter yet.
        if (tblPross.rowMap.containsKey(rowid1)) {
            reFresh();
        }
        return inflate;
    }

    public void reFresh() {
        rowid1 = MyApplication.stringCacheMapMain.get("rowid");
        if (tblPross != null) {
            row = tblPross.rowMap.get(rowid1);
            list.clear();
            Log.e("rowidpro", rowid1);
            if (row != null) {
                String prossIds = row.getValue("prossIds");//各ID以 / 拼接；
                String str = row.getValue("str");
                // Ids and texts are paired by position: prossIds "a/b/c" with str "x/y" gives (a,
                // x), (b, y) and (c, ""). A prossIds without "/" yields no steps, and because
                // split drops trailing empty parts, "a/b/" gives only two steps.
                if (prossIds.contains("/")) {
                    String[] split = prossIds.split("/");
                    String[] split1 = str.split("/");
                    for (int i = 0; i < split.length; i++) {
                        ProssBean prossBean = new ProssBean();
                        prossBean.setId(split[i]);
                        prossBean.setStr(i < split1.length ? split1[i] : "");
                        // list is cleared at the start of each reFresh before the steps are added.
                        list.add(prossBean);
                    }
                }
            }
            // A new adapter is set even when no steps were found, so steps from an earlier item no
            // longer show.
            initAdapter();
        }
    }

    private void initAdapter() {
        flowAdapter = new ERPFlowAdapter(getActivity(), list);
        if (mListview1 != null) {
            mListview1.setAdapter(flowAdapter);
        }
    }
}
