/*
 * Lists the rows of the "wendang" table from MyApplication.docMeSet, newest first by their
 * datetime value, with a search box that filters by fileName or PY. allRows refers to the table's
 * own row list, while shownRows is the separate list the adapter draws. Each refresh clears and
 * refills shownRows, then rebuilds Shared.indexByName, which maps each alpha value to its first
 * position in shownRows. A broadcast on the document action reloads the list. When opened as
 * checkable, tapping a row returns its rowStr as "vpdfNames" and closes.
 */
package com.example.netvmeet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.example.netvmeet.R;
import com.example.netvmeet.adpter.VpdfAdapter;
import com.example.netvmeet.callback.RowSelectListener;
import com.example.netvmeet.callback.StringCallback;
import com.example.netvmeet.listener.EditTextChangeListener;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VpdfActivity extends BaseActivity {
    private Tbl table;
    private ListView listView;
    private VpdfAdapter adapter;
    private String backText;
    private boolean checkable;
    private EditText searchEdit;
    private IntentFilter filter;
    private VpdfReceiver receiver;
    private ArrayList<Row> allRows, shownRows;
    private String tag = "VpdfActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpdf);
        readIntentExtras();
        registerRefreshReceiver();
        initViews();
        loadData();
        setupList();
        setupSearch();
    }

    /**
     * Sorts shownRows in place by datetime, converted with DateTool.toMillis. The order is newest
     * first because the difference is value2 - value1. A row with an empty datetime compares as
     * equal to any row it meets.
     */
    private void sortByDate() {
        if (shownRows == null) {
            return;
        }
        Collections.sort(shownRows, new Comparator() {
            @Override
            public int compare(Object item1, Object item2) {
                return this.compareRows((Row) item1, (Row) item2);
            }

            public int compareRows(Row row1, Row row2) {
                String text1 = row1.getValue("datetime");
                String text2 = row2.getValue("datetime");

                if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
                    return 0;
                }

                long value1 = DateTool.toMillis(text1);
                long value2 = DateTool.toMillis(text2);
                return DateTool.toCompareResult(value2 - value1);  //降序排序：新文档排在前面
            }
        });
    }

    private void setupSearch() {
        TextWatcher watcher = new EditTextChangeListener(new StringCallback() {

            @Override
            public void onResult(String filterString) {
                // An empty query restores the full sorted list. Otherwise, rows whose fileName or
                // PY contains the text are kept in table order and are not sorted again.
                shownRows.clear();
                if (TextUtils.isEmpty(filterString)) {
                    refreshRows();
                } else {
                    for (Row row : allRows) {
                        if (row.getValue("fileName").contains(filterString) || row.getValue("PY").contains(filterString)) {
                            shownRows.add(row);
                        }
                    }
                    // The letter index is rebuilt for the filtered list so positions point into
                    // shownRows as shown, e.g. alpha values A, A, B give A→0 and B→2.
                    Shared.indexByName.clear();
                    for (int i = 0; i < shownRows.size(); i++) {
                        String letter = shownRows.get(i).getValue("alpha");
                        if (!Shared.indexByName.containsKey(letter)) {
                            Shared.indexByName.put(letter, i);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        searchEdit.addTextChangedListener(watcher);
    }

    private void setupList() {
        // Sorting happens before the adapter is created, so the first draw is already newest
        // first.
        sortByDate();  //新建文档位于顶部
        adapter = new VpdfAdapter(this, shownRows, checkable);
        listView.setAdapter(adapter);

        // Only checkable mode returns a row; the chosen row's rowStr goes back to the caller.
        if (checkable) {
            adapter.setClickListener(new RowSelectListener() {
                @Override
                public void onRowSelected(Row row) {
                    Intent intent = new Intent();
                    intent.putExtra("vpdfNames", row.rowStr);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private void loadData() {
        table = MyApplication.docMeSet.getTable("wendang");
        // An empty in-memory table is loaded before use; a non-empty one is used as it is.
        if (table.rows.size() == 0) {
            table.load();
        }
        shownRows = new ArrayList<Row>();
        refreshRows();
    }

    private void refreshRows() {
        allRows = table.rows;
        // Callers clear shownRows first, or rows would be added twice; onReceive and the
        // empty-search path both do this.
        shownRows.addAll(allRows);
        sortByDate();
        Shared.indexByName.clear();
        for (int i = 0; i < shownRows.size(); i++) {
            String letter = shownRows.get(i).getValue("alpha");
            if (!Shared.indexByName.containsKey(letter)) {
                Shared.indexByName.put(letter, i);
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.vpdf_list);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        if (TextUtils.isEmpty(backText)) {
            t_back_text.setText(getString(R.string.vpdf_back_text));
        } else {
            t_back_text.setText(backText);
        }
    }

    private void registerRefreshReceiver() {
        receiver = new VpdfReceiver();
        filter = new IntentFilter();
        // Registered here in onCreate and unregistered in onDestroy.
        filter.addAction("iHN.chng.com.cnAction_doc_wendang");
        registerReceiver(receiver, filter);
    }

    private void readIntentExtras() {
        getIntent().getStringExtra("path");
        checkable = getIntent().getBooleanExtra("checkable", false);
        backText = getIntent().getStringExtra("back_text");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class VpdfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the rows. If the list is not set up yet it is built now; otherwise it is
            // sorted again and redrawn.
            shownRows.clear();
            refreshRows();

            if (adapter == null) {
                setupList();
            } else {
                sortByDate();
                adapter.notifyDataSetChanged();
            }
        }
    }

}
