/*
 * Shows the attachments of the ERP record whose id is cached under "rowid" in
 * MyApplication.stringCacheMapMain, using the names, ids and urls stored in the "getattach" table
 * and a session token from "oapwdlist". onCreate takes the record id. onCreateView loads the
 * tables, looks up the rows and calls refresh when attachments exist; refresh turns the "/"-joined
 * fields into FileBean entries, and initAdapter binds them to the RecyclerView. Tapping an item
 * opens a viewer at once when MyApplication.pictureCache already holds it. Otherwise getFile
 * downloads it on a worker thread and posts the result to mHandler, which opens a viewer or shows
 * a dialog offering a new download.
 */
package com.example.netvmeet.newerp.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.newerp.AttBeanClick;
import com.example.netvmeet.newerp.ERPAttAdapter;
import com.example.netvmeet.newerp.ERPHelpers;
import com.example.netvmeet.newerp.FileBean;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.dravevo.AttachFilActivity;
import com.example.netvmeet.dravevo.AttachImageviewActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.Tool;

import java.util.ArrayList;
import java.util.List;

public class ERPAttachmentFragment extends Fragment {

    private Tbl tbl;
    private String rowid1;
    private String token;
    private Row rowList;
    private Tbl tblatt;
    private Row row;
    /**
     * One list kept for the fragment's lifetime: refresh clears and refills it, and each new
     * adapter is given this same instance.
     */
    private List<FileBean> list = new ArrayList<>();
    private RecyclerView mGroupMemberEmailList;
    private TextView mEmptyTv;
    private String fileName;
    private String id;
    private String ids;
    private String url;
    private View view;
    private String windowIdX;
    private String sap_wd_secure_id;
    private String sap_ext_sid;
    private TextView toastText;
    private Toast mtoast1;
    private String sap_wd_norefresh;
    private String sap_wd_cltwndid;
    /**
     * Holds the divider added last so initAdapter can remove it first; without this, each refresh
     * would stack one more divider under every item.
     */
    private DividerItemDecoration divider;

    /**
     * Created on the main thread, so it runs there, which lets download results posted from
     * getFile's worker thread start activities and show dialogs; msg.obj carries the file name.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent after a successful download; the extension check picks the viewer, e.g.
                // "b.JPG" matches ".JPG" and opens AttachImageviewActivity, while "a.pdf" opens
                // AttachImageActivity. dbName is the id field set by the last item click.
                case MSG_DOWN_FAIL2:
                    String data = (String) msg.obj;
                    // The download may finish after the fragment has been detached; then there is
                    // no context to start an activity from, so the result is dropped.
                    if (getContext() != null) {
                        if (data.contains(".png") || data.contains(".jpeg") || data.contains(".tiff") || data.contains(".jpg") || data.contains(".JPG") || data.contains(".gif")) {
                            Intent intent = new Intent(getActivity(), AttachImageviewActivity.class);
                            intent.putExtra("fileName", data);
                            intent.putExtra("isHtml", true);
                            intent.putExtra("type", "NEWERP");
                            intent.putExtra("dbName", id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), AttachImageActivity.class);
                            intent.putExtra("fileName", data);
                            intent.putExtra("isHtml", true);
                            intent.putExtra("type", "NEWERP");
                            intent.putExtra("dbName", id);
                            startActivity(intent);
                        }
                    }
                    break;
                // Sent when downloadLoad returns anything other than "ok".
                case MSG_DOWN_FAIL3:
                    String data1 = (String) msg.obj;
                    if (getContext() != null) {
                        showDialog(data1);
                    }
                    break;
            }
        }
    };
    /**
     * MSG_DOWN_FAIL2 marks a successful download and MSG_DOWN_FAIL3 a failed one, as getFile sends
     * them.
     */
    public static final int MSG_DOWN_FAIL2 = 1;
    public static final int MSG_DOWN_FAIL3 = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current record id is shared through stringCacheMapMain under "rowid". refresh reads it
        // again.
        rowid1 = MyApplication.stringCacheMapMain.get("rowid");
        Log.e("rowid1att", rowid1);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @SuppressLint("WrongViewCast")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_eamil_list, null);
        // Each table is loaded before its rowMap is read, so lookups see the stored rows.
        tblatt = MyApplication.erpSet.getTable("getattach");
        tblatt.load();
        tbl = MyApplication.erpSet.getTable("erplist");
        tbl.load();
        Tbl oapwd = MyApplication.erpSet.getTable("oapwdlist");
        oapwd.load();
        // The session id is read from the row keyed by this device's MyApplication.macAddress and
        // is passed to every download in getFile.
        token = oapwd.rowMap.get(MyApplication.macAddress).getValue("sessionid");
        // refresh reads this row, which is looked up once here when the view is created.
        row = tblatt.rowMap.get(rowid1);
        rowList = tbl.rowMap.get(rowid1);
        initView(view);
        // When the record has no attachment row, refresh is skipped, so no adapter is set and the
        // list stays empty.
        if (tblatt.rowMap.containsKey(rowid1)) {
            refresh();
        }
        return view;
    }

    public void refresh() {
        rowid1 = MyApplication.stringCacheMapMain.get("rowid");
        tblatt = MyApplication.erpSet.getTable("getattach");
        tblatt.load();
        Log.e("tblatt", tblatt.rowMap.keySet().toString() + "==" + row);
        if (row != null) {
            // Several attachments are stored "/"-separated in the same row
            list.clear();
            String name = row.getValue("fileName");
            String id = row.getValue("fileId");
            String url = row.getValue("url");
            if (id.contains("/")) {
                String[] names = name.split("/");
                String[] ids = id.split("/");
                // each href holds "/" itself: a new one starts at its "http"
                String[] urls = url.split("/(?=http)");
                for (int i = 0; i < names.length; i++) {
                    FileBean fileBean = new FileBean();
                    fileBean.setName(names[i]);
                    fileBean.setId(ids[i]);
                    fileBean.setUrl(urls[i]);
                    list.add(fileBean);
                }
            }
            // Runs even if the list is empty, replacing any earlier adapter.
            initAdapter();
        }
    }

    private void initAdapter() {
        // A new layout manager and adapter are built on each refresh; only the divider needs
        // explicit removal, because decorations accumulate.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mGroupMemberEmailList.setLayoutManager(manager);
        DividerItemDecoration did = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        if (divider != null) {
            mGroupMemberEmailList.removeItemDecoration(divider);
        }
        divider = did;
        mGroupMemberEmailList.addItemDecoration(did);
        ERPAttAdapter adapter = new ERPAttAdapter(getActivity(), list);
        mGroupMemberEmailList.setAdapter(adapter);
        adapter.setOnItemClick(new AttBeanClick() {
            @Override
            public void onItemStringClick(FileBean versionBean) {
                fileName = versionBean.getName();
                id = versionBean.getId();
                url = versionBean.getUrl();
                if (url.contains("/")) {
                    String[] urls = url.split("/");
                    url = urls[3] + "/" + urls[4];
                }
                // Names containing zip, rar, vsd or csv open AttachFilActivity without extras and
                // without a download.
                if (fileName.contains("zip") || fileName.contains("rar") || fileName.contains("vsd") || fileName.contains("csv")) {
                    Intent intent = new Intent(getActivity(), AttachFilActivity.class);
                    startActivity(intent);
                } else {
                    // Cache entries are keyed by id followed by file name, e.g. id "2" and "b.jpg"
                    // give "2b.jpg"; a missing cache counts as not cached.
                    if (MyApplication.pictureCache == null || !MyApplication.pictureCache.containsKey(id + fileName)) {
                        // The custom toast is built once on first use and reused, with toastText
                        // pointing into its view.
                        if (mtoast1 == null) {
                            View view = View.inflate(getContext(), R.layout.view_custoast, null);
                            mtoast1 = new Toast(getContext());
                            mtoast1.setView(view);
                            mtoast1.setDuration(Toast.LENGTH_SHORT);
                            mtoast1.setGravity(Gravity.CENTER, 10, 10);
                            toastText = (TextView) view.findViewById(R.id.TextViewInfo);
                        }
                        toastText.setText("正在加载中...");
                        mtoast1.show();
                        getFile(fileName, url, id);
                    } else if (MyApplication.pictureCache != null && MyApplication.pictureCache.containsKey(id + fileName)) {
                        if (fileName.contains(".png") || fileName.contains(".jpeg") || fileName.contains(".tiff") || fileName.contains(".jpg") || fileName.contains(".JPG") || fileName.contains(".gif")) {
                            Intent intent = new Intent(getActivity(), AttachImageviewActivity.class);
                            intent.putExtra("fileName", fileName);
                            intent.putExtra("isHtml", true);
                            intent.putExtra("type", "NEWERP");
                            intent.putExtra("dbName", id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), AttachImageActivity.class);
                            intent.putExtra("fileName", fileName);
                            intent.putExtra("isHtml", true);
                            intent.putExtra("type", "NEWERP");
                            intent.putExtra("dbName", id);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the network call off the main thread; only the exact result "ok" counts as success,
     * and either outcome is posted to mHandler with the file name.
     */
    private void getFile(String FileName, String url, String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (ERPHelpers.downLoad(token, url, FileName, id, Tool.host("10.1.129.102") + ":1090").equals("ok")) {
                    Message message = mHandler.obtainMessage();
                    message.obj = FileName;
                    message.what = MSG_DOWN_FAIL2;
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage();
                    message.obj = FileName;
                    message.what = MSG_DOWN_FAIL3;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    private void initView(View view) {
        mGroupMemberEmailList = (RecyclerView) view.findViewById(R.id.groupMember_email_list);
        mEmptyTv = (TextView) view.findViewById(R.id.empty_tv);
    }

    /**
     * Shows a confirm dialog asking whether to download again; the cancel listener dismisses it.
     */
    private void showDialog(String name) {
        DialogUtil.getInstance().showConfirmDialog(getContext(), "文件下载失败，是否重新下载？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
