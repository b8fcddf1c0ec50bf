/*
 * Reads the attachment entry saved for one approval and lists its file names. The fragment takes
 * the item's rowid1 from its arguments in onCreate, and loadData reads and parses the stored entry
 * each time it runs, so calling it again after new data is saved refreshes the list.
 */
package com.example.netvmeet.newfawu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * Lists the attachment names of one legal approval. FWInfoActivity stores them in FAWUSET
 * getattach under the item's rowid1, field "filename", as "linkId,name/" entries.
 */
public class FWAttachmentFragment extends Fragment {

    private String rowId;
    private ListView listView;
    private ArrayList<String> names = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry "rowid1"; it keys the lookup in loadData.
        rowId = getArguments().getString("rowid1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_listview, null);
        listView = (ListView) view.findViewById(R.id.listview1);
        loadData();
        return view;
    }

    /**
     * Reloads the stored attachment entry and shows its names.
     */
    public void loadData() {
        // Calls that come before onCreateView has run are ignored, because there is no list to
        // fill yet.
        if (listView == null) {
            return;
        }
        Tbl attachTable = MyApplication.fawuSet.getTable("getattach");
        attachTable.load();
        Row row = attachTable.rowMap.get(rowId);
        names.clear();
        if (row != null) {
            // Entries are split on '/', and the text after the first comma is the name:
            // "12,a.pdf/34,b.doc" gives a.pdf and b.doc. An entry with no comma, or with nothing
            // after it, such as "12,", is skipped.
            for (String entry : row.getValue("filename").split("/")) {
                int comma = entry.indexOf(',');
                if (comma >= 0 && comma < entry.length() - 1) {
                    names.add(entry.substring(comma + 1));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
