package com.example.netvmeet.newfawu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.commonView.util.Row2ListUtil;
import com.example.netvmeet.newoa.adapter.EmailContentAdapter;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the fields of one legal approval: the "info" row of FAWUSET stored under the item's
 * rowid1, one list row per field. flag true means the row is stored and can be shown.
 */
public class FWContentConfigFragment extends Fragment {

    public boolean flag;
    private String rowId;
    private ListView listView;
    private ArrayList<Row> rowList = new ArrayList<Row>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowId = getArguments().getString("rowid1");
        flag = getArguments().getBoolean("flag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_listview, null);
        listView = (ListView) view.findViewById(R.id.listview1);
        if (flag) {
            loadData();
        }
        return view;
    }

    /**
     * Reloads the stored info row and shows its fields (rowid1 and messages are not shown).
     */
    public void loadData() {
        if (listView == null) {
            return;
        }
        Tbl infoTable = MyApplication.fawuSet.getTable("info");
        infoTable.load();
        Row info = infoTable.rowMap.get(rowId);
        rowList.clear();
        if (info != null) {
            for (Map.Entry<String, String> entry : info.values.entrySet()) {
                if (entry.getKey().equals("rowid1") || entry.getKey().equals("messages")) {
                    continue;
                }
                rowList.add(Row2ListUtil.buildRow(0, entry.getKey(), entry.getKey(), entry.getValue()));
            }
        }
        listView.setAdapter(new EmailContentAdapter(getActivity(), rowList));
    }
}
