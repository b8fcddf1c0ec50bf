/*
 * Shows the user's cloud documents as a tree list backed by the shared static list
 * Shared.treeNodes, which is reloaded on a background thread when it is empty, when the refresh
 * button is tapped, or when a cloud_update broadcast arrives. Tapping a file moves its
 * "downloadstate" in the "mydocdownload" table along a small state machine: "1" or "4" asks the
 * server for a converted ".vPdf" copy and sets "2", a socket broadcast naming that copy sets "3",
 * and "3" opens the viewer. Long-pressing a file offers to share it: the confirm button builds a
 * row, SelectUserActivity picks recipients, and onActivityResult sends that row and saves it to
 * "docshared". The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.example.netvmeet.clouds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.SelectUserActivity;
import com.example.netvmeet.clouds.adapter.CloudsTreeAdapter;
import com.example.netvmeet.clouds.adapter.CloudsTreeListViewAdapter;
import com.example.netvmeet.clouds.helper.FileImgHelper;
import com.example.netvmeet.clouds.thread.getServiceRunnable;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Shared;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.List;

public class DataActivity extends BaseActivity {
    
    //listview
    private ListView listView;
    
    private CloudsTreeAdapter adapter;
    
    /**
     * Message codes checked by both handlers; the loader's wrapping handler in refreshCloudsData
     * copies the loaded nodes in only on MSG_SHOW_HEAD.
     */
    public static int MSG_REFRESH=10;
    public static int MSG_SHOW_HEAD=20;
    /**
     * Must stay a compile-time constant, because onActivityResult uses it as a switch case label.
     */
    private final int requestCode = 12345;
    /**
     * Created on the main thread, so both messages are handled there. MSG_REFRESH redraws the list
     * from Shared.treeNodes, which refreshCloudsData fills as its load ends. MSG_SHOW_HEAD brings
     * back the refresh button that refreshCloudsData hides.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_REFRESH){
                adapter.refresh();
            }else if(msg.what==MSG_SHOW_HEAD){
                t_head.setVisibility(View.VISIBLE);
            }
        };
    };
    private ActionReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        // The order matters: initAdapter needs the listView found in initViews, and its click
        // listeners read downloadTable from initTables.
        registerActionReceiver();
        initViews();
        initTables();
        initAdapter();
        
        // Shared.treeNodes is static, so nodes loaded by an earlier instance are reused; here only
        // the refresh button is shown again, because refreshCloudsData is what would restore it.
        if(Shared.treeNodes.size()==0){
            refreshCloudsData();
        }else{
            t_head.setVisibility(View.VISIBLE);
        }

    }
    private Tbl downloadTable;
    private Tbl sharedTable;

    /**
     * A table is loaded from storage only when it holds no rows in memory, so later openings reuse
     * the rows already in MyApplication.docSet.
     */
    private void initTables() {
        downloadTable = MyApplication.docSet.getTable("mydocdownload");
        if(downloadTable.rows.size()==0){
           downloadTable.load();
        }
        sharedTable = MyApplication.docSet.getTable("docshared");
        if(sharedTable.rows.size()==0){
           sharedTable.load();
        }
    }

    private void registerActionReceiver() {
	IntentFilter filter = new IntentFilter();
	filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
	filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
	filter.addAction("iHN.chng.com.cndel");
	filter.addAction("iHN.chng.com.cncloud_update");
	filter.addAction("iHN.chng.com.cn.socket_updateDirDetail");
	// 注册广播接收者
	receiver = new ActionReceiver();
	this.registerReceiver(receiver, filter);
    }
    
    
    class ActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	    String action = intent.getAction();
	    if ("iHN.chng.com.cn.socket_getfiledirSucess".equals(action)) {
		String key = intent.getStringExtra("dirName");
		// Only ".vPdf" results are converted documents. Removing the suffix gives the node URI,
		// which is the downloadTable key. State "3" makes the next click open the viewer.
		if(key.endsWith(".vPdf")){
		    key = key.replace(".vPdf", "");
        	    if(downloadTable.rowMap.containsKey(key)){
        		downloadTable.rowMap.get(key).setValue("downloadstate", "3");
        		downloadTable.save();
        		if(adapter!=null){
        		    adapter.notifyDataSetChanged();
        		}
        	    }
		}
	    }else if ("iHN.chng.com.cncloud_update".equals(action)) {
		refreshCloudsData();
	    }else if("iHN.chng.com.cn.socket_updateDirDetail".equals(action)){
		// Redraws only when the path is a known download key, i.e. one of the listed documents.
		String pathKey = intent.getStringExtra("dirName");
		if(downloadTable.rowMap.containsKey(pathKey)){
        	    if(adapter!=null){
        		adapter.notifyDataSetChanged();
        	    }
		}
	    }
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	if(receiver!=null){
	    this.unregisterReceiver(receiver);
	}
    }
    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	// t_head acts as the refresh button here; initViews gives it the update icon.
	case R.id.t_head:
	    refreshCloudsData();
	    break;
	}
    }

    /**
     * The adapter is given the Shared.treeNodes instance itself, so the clear and addAll calls in
     * refreshCloudsData change what it shows, and then adapter.refresh() redraws it.
     */
    private void initAdapter() {
	if (Shared.treeNodes == null) {
	    Shared.treeNodes = new ArrayList<Node>();
	}
	adapter = new CloudsTreeAdapter(listView, this,Shared.treeNodes);
	listView.setAdapter(adapter);
	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// position indexes the rows that are shown, not all nodes, so the node is taken from
		// getVisibleNodes. Folders get no dialog, and returning true consumes the long press
		// either way.
		if(adapter.getVisibleNodes().get(position).isFile()){
		    showShareDialog(adapter.getVisibleNodes().get(position));
		}
		return true;
	    }
	});
	adapter.setItemClickListener(new CloudsTreeListViewAdapter.ItemClickListener() {
	    @Override
	    public void onClick(Node node, int position) {
		if (node.isFile()) {//文档下载或者打开
			// States "1" and "4" both start a conversion, "2" (converting) falls through so the
			// tap does nothing, and "3" opens the converted file. Any other value is ignored.
			if(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("1") || downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("4")){
			    if(NetTools.isNetworkAvailable(DataActivity.this)){
				
				// Only these office and PDF extensions are sent for conversion; for other files
				// the state stays as it is and the tap has no effect.
				if(node.getName().endsWith(".ppt") || node.getName().endsWith(".pptx") || node.getName().endsWith(".pdf")
					|| node.getName().endsWith(".doc") || node.getName().endsWith(".docx") || node.getName().endsWith(".xlsx")|| node.getName().endsWith(".xls")){
				    //文件格式支持转换
				    downloadTable.rowMap.get(node.getUri()).setValue("downloadstate", "2");//转换中
				    // State "2" is saved and redrawn before the request goes out, so a second tap
				    // during the conversion matches no branch and sends nothing.
				    downloadTable.save();
				    adapter.notifyDataSetChanged();
				    // The server is asked for uri + ".vPdf". The receiver sets state "3" when a
				    // socket_getfiledirSucess broadcast names that file.
				    GetFileInfo getFileInfo = new GetFileInfo(null, node.getUri()+".vPdf", MyApplication.userDataDir, null,
						MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), 1, PathType.prv.value(), MyApplication.socketObj);
				    SocketUtil.downloadDirectory(getFileInfo);
				}
			    }else{
				Toast.makeText(DataActivity.this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
			    }
			    
			}else if(downloadTable.rowMap.get(node.getUri()).getValue("downloadstate").equals("3")){//该文件已转换
			    // The viewer gets the same uri + ".vPdf" name that was requested from the server.
			    Intent intent = new Intent(DataActivity.this, ScrawlActivityPerPage2.class);
			    intent.putExtra("InfoType", "vpdf");
			    intent.putExtra("path", node.getUri()+".vPdf");
			    intent.putExtra("flag", "VpdfActivity");
			    startActivity(intent);
			}
		}
	    }
	});
    }
    
    /**
     * The row is built when the user confirms, before the user picker starts, so onActivityResult
     * can fill it in with the recipients.
     */
    public void showShareDialog(final Node node){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage("将该资料分享他人");
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fillSharedRow(node);
		Intent intent = new Intent(DataActivity.this, SelectUserActivity.class);
                intent.putExtra("macs", "");
                intent.putExtra("back_text", "选人");
                startActivityForResult(intent, requestCode);
	    }
	});
	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    }
	});
        builder.show();
    }
    
    /**
     * rowid1 is the document URI, which DataSharedMessageActivity later uses to find this row.
     * sharedTime is the moment of sharing, while dateTime is the file's own time.
     */
    private void fillSharedRow(Node node) {
	sharedRow = new Row();
	
	sharedRow.setValue("rowid1", node.getUri());
	String dateTime = DateTool.formatTime(System.currentTimeMillis());
	sharedRow.setValue("sharedTime", dateTime);
	
	sharedRow.setValue("dateTime", node.getFileTime());
	sharedRow.setValue("name",node.getName());
	sharedRow.setValue("type",FileImgHelper.getFileType(node.getName()));
	sharedRow.setValue("macFrom",MyApplication.macAddress);
    }
    
    /**
     * Holds the row between the dialog and onActivityResult; the recipient fields are filled in
     * only after the picker returns.
     */
    private Row sharedRow;
    private String selectedMacs;
    private String macsTo;
    
    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        // With no result data, for example when the picker is left without a choice, nothing is
        // sent.
        if(data==null){
            return;
        }
        switch (request) {
           case requestCode:
        	if (resultCode == Activity.RESULT_OK) {
        	    // The sender's own MAC is always added to the recipients. For example, a result of
        	    // "m1,m2," without the own MAC "m0" becomes "m1,m2,m0,". The check is a substring
        	    // match on the whole string.
        	    if(!data.getStringExtra("macs").contains(MyApplication.macAddress)){
        		selectedMacs = data.getStringExtra("macs")+MyApplication.macAddress+",";
        	    }else{
        		selectedMacs = data.getStringExtra("macs");
        	    }
        	    // macsTo stores the list with Separator.item, while recs keeps the comma form that
        	    // is passed to sendRowPublic.
        	    macsTo =  selectedMacs.replaceAll(",", Separator.item);
        	    sharedRow.setValue("macsTo", macsTo);
        	    sharedRow.setValue("recs", selectedMacs);
        	    // When offline, the row is neither sent nor stored, so the share has to be started
        	    // again.
        	    if(NetTools.isNetworkAvailable(this)){
        		// The row is first written to the shared DOCSET table, then pushed to each
        		// recipient in recs, and only then added to the local table and saved.
        		DataTool.sendRowData(InfoType.updateById, PathType.pub, "DOCSET", "docshared", sharedRow);
        	    	DataTool.sendRowPublic(InfoType.DataObj, "DOCSET", "docshared", sharedRow,sharedRow.getValue("recs"));
        	    	sharedTable.addRow(sharedRow);
        	    	sharedTable.save();
        	    }else{
        		Toast.makeText(this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
        	    }
        	}
            break;

        }
    }

    private void initViews() {
	listView = (ListView) findViewById(R.id.lv_clouds);

	//actionbar
	t_head.setBackgroundResource(R.drawable.contact_update);
	t_back_text.setText("我的资料");
    }
    
    /**
     * The refresh button is hidden while a load runs and is shown again through MSG_SHOW_HEAD. If
     * the network is down, the list and the button stay as they are.
     */
    public void refreshCloudsData() {
	if(NetTools.isNetworkAvailable(this)){
	    // The list is cleared in place because the adapter holds this same instance. The thread
	    // fills a list of its own, handed over on the main thread as its load ends.
	    t_head.setVisibility(View.GONE);
	    Shared.treeNodes.clear();
	    final List<Node> loaded = new ArrayList<Node>();
	    // This handler is created on the calling thread. Every caller here (onCreate, onClick and
	    // the receiver) runs on the main thread, so Shared.treeNodes and the adapter are touched
	    // only there.
	    new Thread(new getServiceRunnable(new Handler() {
		public void handleMessage(Message msg) {
		    if (msg.what == MSG_SHOW_HEAD) {
			// Cleared again so that the list holds exactly this load's nodes, even if another
			// refresh has put nodes into it in the meantime.
			Shared.treeNodes.clear();
			Shared.treeNodes.addAll(loaded);
			adapter.refresh();
		    }
		    // Each message is then passed straight to the activity handler, so MSG_REFRESH redraws
		    // the list and MSG_SHOW_HEAD brings the refresh button back.
		    handler.handleMessage(msg);
		}
	    }, "DOCS/myDoc", loaded,PathType.prv.value())).start();
	}else{
	    Toast.makeText(this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
	}
    }
}
