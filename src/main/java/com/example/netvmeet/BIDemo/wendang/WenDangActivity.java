/*
 * Shows a tree list of remote documents, lets the user download them, and opens the ones already
 * downloaded. reloadDocuments runs getServiceRunnable on a worker thread that fills a private
 * list. Its main-thread Handler then copies that list into the static Shared.visibleNodes, which
 * the single CloudsTreeAdapter displays. Each file's download state lives in the "mydocdownload"
 * docTable row keyed by the node URI. A tap moves it to "2" and requests the ".vPdf" file, the
 * socket broadcast handled by SocketEventReceiver moves it to "3", and after that a tap opens the
 * viewer.
 */
package com.example.netvmeet.BIDemo.wendang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.clouds.adapter.CloudsTreeAdapter;
import com.example.netvmeet.clouds.adapter.CloudsTreeListViewAdapter;
import com.example.netvmeet.clouds.thread.getServiceRunnable;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档列表界面
 */
public class WenDangActivity extends BaseActivity {
    /**
     * Download-state table from MyApplication.docSet, keyed by node URI; both the click listener
     * and the receiver read and write it on the main thread.
     */
    private Tbl docTable;
    private CloudsTreeAdapter adapter;
    private ListView listView;
    private SocketEventReceiver receiver;
    public static int MSG_REFRESH = 10;
    public static int MSG_SHOW_HEAD=20;
    /**
     * Created with no looper argument on the main thread, so it handles messages there; the reload
     * Handler forwards every message it receives to this one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH) {
                adapter.refresh();
            } else if(msg.what == MSG_SHOW_HEAD){
                t_head.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_dang);
        // Loads from storage only when the table has no rows, so rows already in memory, with
        // their download states, are kept.
        docTable=MyApplication.docSet.getTable("mydocdownload");
        if (docTable.rows.size()==0){
            docTable.load();
        }
        t_back_text.setText(R.string.JinYinAnalyze_Txt);
        // Order matters: initViews must find the ListView before setupItemClicks builds the
        // adapter on it, and setupItemClicks creates Shared.visibleNodes when null before the size
        // check below reads it.
        registerReceivers();
        initViews();
        setupItemClicks();
        //默认加载数据
        if (Shared.visibleNodes.size() == 0) {
            // The list is static, so nodes left from an earlier visit are shown unchanged and only
            // the refresh button is revealed; a fetch runs only when the list is empty.
            reloadDocuments();
        }else{
            t_head.setVisibility(View.VISIBLE);
        }
    }

    private void setupItemClicks() {
        if (Shared.visibleNodes == null) {
            Shared.visibleNodes = new ArrayList<>();
        }
        initAdapter();
        adapter.setItemClickListener(new CloudsTreeListViewAdapter.ItemClickListener() {
            @Override
            public void onClick(Node node, int position) {
                if (node.isFile()) {
                    // States "1" and "4" both start a download, "3" opens the file, and any other
                    // value, such as "2" while a download runs, makes the tap do nothing.
                    if (docTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("1")||docTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("4")) {
                        if (NetTools.isNetworkAvailable(WenDangActivity.this)) {
                            //只有ppt pptx  pdf doc xlsx xls 等文件支持下载
                            if(node.getName().endsWith(".ppt")||node.getName().endsWith(".pptx")||node.getName().endsWith(".pdf")||node.getName().endsWith(".doc")||
                                 node.getName().endsWith(".docx")||node.getName().endsWith(".xlsx") || node.getName().endsWith(".xls") ) {
                                // The state is set to "2" and saved before the request is sent, so
                                // a second tap during the download falls through every branch;
                                // files with other extensions keep their state.
                                docTable.rowMap.get(node.getUri()).setValue("downloadstate", "2");
                                docTable.save();
                                adapter.notifyDataSetChanged();
                                Tool.log("ssss", "getUri " + node.getUri() + ".vPdf");
                                SocketUtil.downloadDirectory(new GetFileInfo(null, node.getUri() + ".vPdf", MyApplication.userDataDir, null,
                                        MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, PathType.pub.value(),
                                        MyApplication.socketObj));
                            }
                        } else {
                            Toast.makeText(WenDangActivity.this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
                        }
                    }else if (docTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("3")){
                        // The viewer gets the same node URI plus ".vPdf" path that the download
                        // requested.
                        Intent it = new Intent(WenDangActivity.this,ScrawlActivityPerPage2.class);
                        it.putExtra("InfoType","vpdf");
                        it.putExtra("path",node.getUri()+".vPdf");
                        it.putExtra("flag","VpdfActivity");
                        startActivity(it);
                    }
                }
            }
        });
    }

    private void initAdapter() {
        // Built only once, so the adapter stays bound to one Shared.visibleNodes instance; this is
        // why reloads change that list in place rather than replacing it.
        if (adapter == null) {
            adapter = new CloudsTreeAdapter(listView, this, Shared.visibleNodes);
            listView.setAdapter(adapter);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The header view serves as the refresh button; reloadDocuments hides it until the load
        // reports MSG_SHOW_HEAD.
        if (v.getId() == R.id.t_head) {
            reloadDocuments();
        }
    }

    /**
     * 接收下载成功消息
     */
    private void registerReceivers() {
        // Registered without a Handler, so onReceive runs on the main thread, where the adapter
        // and docTable updates in the receiver take place.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
        intentFilter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        intentFilter.addAction("iHN.chng.com.cndel");//被删除
        intentFilter.addAction("iHN.chng.com.cncloud_update");//注册更新广播
        intentFilter.addAction("iHN.chng.com.cn.socket_updateDirDetail");
        receiver = new SocketEventReceiver();
        registerReceiver(receiver, intentFilter);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.wendang_lv);
        t_head.setBackgroundResource(R.drawable.contact_update);
    }

    /**
     * 刷新列表
     */
    public void reloadDocuments() {
        if (NetTools.isNetworkAvailable(WenDangActivity.this)) {
           // Hiding the button stops the user from starting another reload until MSG_SHOW_HEAD
           // brings it back.
           t_head.setVisibility(View.GONE);
            // The list is cleared before the thread starts. The adapter holds this same list
            // instance, so the thread fills a list of its own, handed over on the main thread as
            // its load ends.
            Shared.visibleNodes.clear();
            final List<Node> loaded = new ArrayList<>();
            Thread thrd = new Thread(new getServiceRunnable(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The collected nodes replace the shared list's contents and the adapter is
                    // refreshed; then every message is passed on to the activity handler, which
                    // shows the button.
                    if (msg.what == MSG_SHOW_HEAD) {
                        Shared.visibleNodes.clear();
                        Shared.visibleNodes.addAll(loaded);
                        adapter.refresh();
                    }
                    handler.handleMessage(msg);
                }
            }, "txt", loaded, PathType.pub.value()));
            thrd.start();
        } else {
            Toast.makeText(WenDangActivity.this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 监控下载成功消息
     */
    class SocketEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("action", action);
            // The ".vPdf" text is removed to recover the row key, so a dirName "x.vPdf" updates
            // row "x" to state "3"; names without a matching row are ignored.
            if ("iHN.chng.com.cn.socket_getfiledirSucess".equals(action)) {
                String dirname = intent.getStringExtra("dirName");
                if (dirname.endsWith(".vPdf")){
                    dirname = dirname.replace(".vPdf", "");
                    Log.v("dirName.vPdf==", dirname);
                    if (docTable.rowMap.containsKey(dirname)){
                        docTable.rowMap.get(dirname).setValue("downloadstate","3");
                        docTable.save();
                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }else if ("iHN.chng.com.cncloud_update".equals(action)){
                reloadDocuments();
            }else if("iHN.chng.com.cn.socket_updateDirDetail".equals(action)){
                // Only redraws the list; no download state changes here.
                String dirname = intent.getStringExtra("dirName");
                if (docTable.rowMap.containsKey(dirname)) {
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
