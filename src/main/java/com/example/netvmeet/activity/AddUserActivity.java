/*
 * Lets the user pick phone contacts and add them as users. An AsyncQueryHandler runs the contacts
 * query. Its completion fills a local Tbl with name, normalized name, first letter, phone, a coded
 * rowid1, and the current user's dep and unit, then binds the list and the alphabet bar. Typing in
 * the search box refilters that Tbl into a new adapter. OK sends the selected ids to the server,
 * stores the returned rows in the shared epuserlist table and cache, and toasts any ids that did
 * not come back.
 */
package com.example.netvmeet.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.imagecheckdemo.Bimp;
import com.example.netvmeet.R;
import com.example.netvmeet.adpter.ContactListClickAdapter2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.views.QuickAlphabeticBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentara.netsocket.Helper4Code;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

public class AddUserActivity extends BaseActivity implements View.OnClickListener {
    private EditText initUserInfo;
    private ListView contactList;
    private QuickAlphabeticBar alphaBar;
    private ContactListClickAdapter2 adapter;
    private ArrayList<Row> rows;
    /**
     * Upper-cased search text that is compared against each row's name, py, alpha and phone.
     */
    private String addSelectedUsers;

    /**
     * Holds every contact loaded from the phone. loadUserInfo creates it, and it must exist before
     * the query returns or any text is typed, because both read it.
     */
    private Tbl contactTbl = null;
    private ImageLoader imageLoader;
    /**
     * Runs the phone contacts query off the UI thread and hands the cursor to onQueryComplete.
     */
    private AsyncQueryHandler finishWithResult;

    private ArrayList<String> selectedIds;
    private String selectedIdsText;
    /**
     * Current user's dep and unit, stamped onto every contact row; both stay empty when the user's
     * row is not cached.
     */
    private String department = "";
    private String unit = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adduser_phone);

        // Order matters. initViews finds the search box the watcher needs, and loadUserInfo
        // creates contactTbl and reads dep/unit before any query result arrives. The handler must
        // also exist before queryContacts uses it.
        initViews();
        initImageLoader();
        loadUserInfo();

        rows = new ArrayList<Row>();
        finishWithResult = new MyAsyncQueryHandler(getContentResolver());

        queryContacts();

        setupSearchWatcher();
    }


    private void setupSearchWatcher() {
        // 搜索框的监听
        initUserInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<Row> sList = new ArrayList<Row>();
                // The query is upper-cased and name is upper-cased here, while py and alpha were
                // stored upper-cased at load, so the match ignores case. Example: typing "zh"
                // becomes "ZH" and matches any row whose py contains "ZH". An empty query matches
                // every row.
                addSelectedUsers = s.toString().toUpperCase();
                // 这里就是实现搜索的地方
                for (Row r : contactTbl.rows) {
                    if (r.getValue("name").toUpperCase().contains(addSelectedUsers)
                            || r.getValue("py").contains(addSelectedUsers)
                            || r.getValue("alpha").contains(addSelectedUsers)
                            || r.getValue("phone").contains(addSelectedUsers)) {
                        sList.add(r);
                    }
                }
                // Replaces the adapter with one over the filtered rows; submitSelected reads ids
                // from whichever adapter is current.
                adapter = new ContactListClickAdapter2(AddUserActivity.this, sList, btn_ok);
                contactList.setAdapter(adapter);
                alphaBar.initFromActivity(AddUserActivity.this, contactList);
                alphaBar.invalidate();
            }
        });
    }

    private void loadUserInfo() {
        contactTbl = new Tbl();
        // The current user's row is looked up in the shared row cache by the macAddress key.
        Row r = MyApplication.rowMap.get(MyApplication.macAddress);
        if (r != null) {
            department = r.getValue("dep");
            unit = r.getValue("unit");
        }
    }

    private void initImageLoader() {
        // Clears the memory cache of a held loader; otherwise sets up the shared loader through
        // Bimp.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            System.gc();
        } else {
            Bimp.initImageLoader(getApplicationContext());
        }
    }


    private void initViews() {
        t_back_text.setText(R.string.frag_contacts_AddPhoneContact);
        btn_ok.setVisibility(View.VISIBLE);
        btn_ok.setOnClickListener(this);
        contactList = (ListView) findViewById(R.id.contact_list);
        alphaBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        alphaBar.initFromActivity(this, contactList);
        alphaBar.invalidate();
        initUserInfo = (EditText) findViewById(R.id.tv_sousuo);
    }

    private void queryContacts() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // onQueryComplete reads index 1 (display_name) and index 2 (data1, the number for this
        // data kind) by position, so the column order here must stay in step with it.
        String[] columns = new String[]{"_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup"};
        // Rows arrive in locale-aware ascending sort_key order, which the list and the letter
        // index show as is.
        String order = "sort_key COLLATE LOCALIZED asc";
        // Token 0 and a null cookie; the result arrives in MyAsyncQueryHandler.onQueryComplete.
        finishWithResult.startQuery(0, null, uri, columns, null, null, order);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.t_back:
                // Back is handled here instead of by BaseActivity's plain finish, so the caller
                // gets RESULT_OK.
                closeWithResult();
                break;
            case R.id.btn_ok:
                submitSelected();
                break;
        }
    }

    private void submitSelected() {
        // There is nothing to submit until the contacts query has produced an adapter.
        if (adapter == null) {
            return;
        }
        selectedIds = adapter.getSelectedIds();

        // Ids are joined with a trailing comma, so ["a1","b2"] gives "a1,b2,". An empty selection
        // gives an empty string, which is still sent.
        selectedIdsText = "";
        for (String value : selectedIds) {
            selectedIdsText += value + ",";
        }

        // Asks the server for epuserlist rows in the BASE set whose rowid1 is in the list; a null
        // result means none came back.
        DataTool.requestData(InfoType.SearchRowsIn, "BASE", "epuserlist", "rowid1", selectedIdsText, new ResultCallback() {
            @Override
            public void onResult(ArrayList<Row> rows) {
                if (rows != null) {
                    onUsersFetched(rows, selectedIds, selectedIdsText);
                } else {
                    Toast.makeText(AddUserActivity.this, "服务器没有所选人员", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void onUsersFetched(ArrayList<Row> rows, ArrayList<String> selectedIds, String selectedIdsText) {
        // Each returned row is appended to the shared epuserlist table and cached by rowid1. The
        // table is saved once after the loop, and result collects the returned ids in the same
        // comma-terminated form.
        Tbl userTbl = MyApplication.baseSet.getTable("epuserlist");
        String result = "";
        for (Row r : rows) {
            String rowid1 = r.getValue("rowid1");
            result += rowid1 + ",";
            userTbl.addRow(r);
            MyApplication.rowMap.put(rowid1, r);
        }
        userTbl.save();
        showAddResult(rows, selectedIds, selectedIdsText, result);
    }

    private void showAddResult(ArrayList<Row> rows, ArrayList<String> selectedIds, String selectedIdsText, String result) {
        // Equal counts are treated as full success without comparing the ids themselves.
        if (rows.size() == selectedIds.size()) {
            Toast.makeText(AddUserActivity.this, "全部添加成功", Toast.LENGTH_SHORT).show();
        } else {
            String falseMsg = "";
            for (String id : selectedIds) {
                // A leading comma is added so every id, the first included, is matched with
                // delimiters on both sides. Example: selected [A,B,C] and result "A,C," give
                // ",A,C,", which lacks ",B,", so falseMsg becomes "B,".
                if (!("," + result).contains("," + id + ",")) {
                    falseMsg += id + ",";
                }
            }
            if (!TextUtils.isEmpty(falseMsg)) {
                // Each failed id passes through Helper4Code.hexToValue before display, and empty
                // pieces from the trailing comma are skipped.
                String[] split = falseMsg.split(",");
                String accounts = "";
                for (String account : split) {
                    if (!TextUtils.isEmpty(account)) {
                        accounts += Helper4Code.hexToValue(account) + ",";
                    }
                }
                String failAccounts = "";
                // Drops the final comma, so "x,y," becomes "x,y".
                if (!TextUtils.isEmpty(accounts) && accounts.endsWith(",")) {
                    failAccounts = accounts.substring(0, accounts.length() - 1);
                } else {
                    failAccounts = accounts;
                }
                Toast.makeText(AddUserActivity.this, failAccounts + " 添加失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key also returns RESULT_OK to the caller.
            closeWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeWithResult();
    }

    @Override
    public void onPanelOpened(View panel) {
        super.onPanelOpened(panel);
        closeWithResult();
    }

    /**
     * Returns RESULT_OK with an empty Intent and finishes.
     */
    private void closeWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {
        public MyAsyncQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            // Both rows and rowMap are cleared so a repeated query does not duplicate contacts.
            contactTbl.rows.clear();
            contactTbl.rowMap.clear();

            // A null or empty cursor leaves the current adapter and list as they were.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    Row r = new Row();
                    r.setValue("name", c.getString(1));
                    String py = Helper4Code.normalize(c.getString(1));
                    // alpha is the first character of the normalized name, used for the letter
                    // index, while py keeps the whole normalized name.
                    String py0 = py.substring(0, 1);
                    r.setValue("phone", c.getString(2).replaceAll(" ", ""));
                    // rowid1 is coded from the raw number with spaces included, while phone stores
                    // the number with spaces removed.
                    r.setValue("rowid1", Helper4Code.toHexCode(c.getString(2)));
                    r.setValue("py", py.toUpperCase());
                    r.setValue("alpha", py0.toUpperCase());
                    r.setValue("dep", department);
                    r.setValue("unit", unit);
                    contactTbl.addRow(r);
                }
                rows = contactTbl.rows;
                adapter = new ContactListClickAdapter2(AddUserActivity.this, contactTbl.rows, btn_ok);
                contactList.setAdapter(adapter);
                alphaBar.initFromActivity(AddUserActivity.this, contactList);
                alphaBar.invalidate();
            }
            super.onQueryComplete(token, cookie, c);
            if (c != null) {
                // The cursor is closed here, after its data has been copied into Row objects.
                c.close();
            }
        }
    }
}
