/*
 * Shows one stored notice: topic, sender and description sit in a list header, and the rows below
 * are the notice's attachments and the pictures found on local storage. onCreate runs initViews,
 * registerNoticeReceiver, readIntentExtras, loadTables, bindNotice and refreshAdapter in that
 * order, because each step uses fields the earlier ones set. The notice comes from the shared
 * "noticelist" table, and attachment progress comes from the "mydocdownload" table, keyed by the
 * attachment's server path. Tapping an attachment in state "1" or "4" requests its ".vPdf" form
 * and sets state "2". A download broadcast then sets state "3", and a later tap in that state
 * opens the viewer. Notice broadcasts and the refresh button rebuild the same notices list in
 * place, so the adapter only needs notifyDataSetChanged.
 */
package com.example.netvmeet.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.notice.adapter.AttachPicsAdapter;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.service.ServiceHelper;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.listener.GetRowListener;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SingleNoticeActivityHistory extends BaseActivity{
	private TextView topicText,contentText,senderText;//主题，内容，发送者
	private ListView listView;
	private Intent msgIntent;
	private String noticeRowId;
	/**
	 * Backing list shared with the adapter. Entries with noticeId 0 are attachments: the title is
	 * the file name and the content is the server path. Entries with noticeId 1 are pictures whose
	 * content is a local file path.
	 */
	private List<SingleNotice> notices;
	private View headerView;
    private AttachPicsAdapter adapter;
    private SingleNoticeActivityHistory.HistoryNoticeReceiver receiver;

    /**
     * Notice row being displayed. It is null when noticeRowId is not in the table, and bindNotice
     * then shows blank texts.
     */
    private Row currentRow;

    private Tbl noticeTable;
    /**
     * Download records keyed by attachment server path. Their "downloadstate" column drives both
     * click handling and the broadcast receiver.
     */
    private Tbl downloadTable;

	private String flag;
    private String creator;
    private View senderDivider,bottomDivider;
    private RelativeLayout contentLayout;
    private int selectedIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_notice);

        // Views must exist before bindNotice writes to them, and the list header must be added
        // before the adapter is set.
        initViews();

        registerNoticeReceiver();

		// Extras are read before loadTables because the table lookup needs noticeRowId.
		readIntentExtras();

        loadTables();

        // Passing force false keeps the row that loadTables looked up, and fullUpdate false starts
        // no attachment downloads on first display.
        bindNotice(false,false);




		// Runs after bindNotice because bindNotice creates the notices list that the adapter is
		// built on.
		refreshAdapter();

        initItemClick();




    }


    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The header view holds list position 0, so item position 1 maps to notices index
                // 0. The header was added as non-selectable, so it never reaches this handler.
                SingleNotice notice = notices.get(position-1);
                // Only attachment entries react to a tap; picture entries (noticeId 1) are
                // ignored.
                if (notice.getNoticeId() == 0){


                    String path = notice.getContent();
                    String topic = notice.getTitle();
                    // An attachment with no download record does nothing when tapped.
                    if (!downloadTable.rowMap.containsKey(path)) return;
                    // States "1" and "4" start a vPdf request and "3" opens the viewer. Any other
                    // state, such as "2" while a request is running, is ignored.
                    if (downloadTable.rowMap.get(path).getValue("downloadstate").equals("1") || downloadTable.rowMap.get(path).getValue("downloadstate").equals("4")){
                        if (NetTools.isNetworkAvailable(SingleNoticeActivityHistory.this)){
                        	// The extension test is case-sensitive on the file name, so "a.PDF"
                        	// starts no request.
                        	if (topic.endsWith(".ppt")||topic.endsWith(".pptx")||topic.endsWith(".pdf")||topic.endsWith(".doc")
                        	||topic.endsWith(".docx")||topic.endsWith(".xlsx")||topic.endsWith(".xls")){
//   获取文档 转换成VPDF--start-----------------------
                                downloadTable.rowMap.get(path).setValue("downloadstate","2");//下载vpdf中
                                // State "2" is saved and shown before the request is sent. The
                                // receiver later moves it to "3" once a directory ending in
                                // ".vPdf" for this path is reported.
                                downloadTable.save();
                                adapter.notifyDataSetChanged();

                                SocketUtil.downloadDirectory ( new GetFileInfo ( null,
                                        path + ".vPdf",
                                        MyApplication.userDataDir,
                                        null,
                                        MyApplication.socketObj.getHost(),
                                        MyApplication.socketObj.getPort(),
                                        1,
                                        PathType.pub.value(),
                                        MyApplication.socketObj
                                ) );
//   获取文档 转换成VPDF--end-----------------------
                            }
                        }else{
                            Toast.makeText(SingleNoticeActivityHistory.this, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
                        }


                    }else if (downloadTable.rowMap.get(path).getValue("downloadstate").equals("3")){// vPdf已下载
                        // The viewer gets the ".vPdf" path, which is the same name the download
                        // request used.
                        Intent intent = new Intent(SingleNoticeActivityHistory.this,ScrawlActivityPerPage2.class);
                        intent.putExtra("InfoType","vpdf");
                        intent.putExtra("path",path+".vPdf");
                        intent.putExtra("flag","VpdfActivity");
                        startActivity(intent);
                    }
                }

            }

        });
    }

    /**
     * Hides the header's bottom divider when there are no attachment or picture rows. The adapter
     * is built once over the notices list; later calls only notify it, because bindNotice refills
     * that same list object.
     */
    private void refreshAdapter() {
        if ( notices.size () == 0 ) {
            bottomDivider.setVisibility ( View.GONE );
        } else {
            bottomDivider.setVisibility ( View.VISIBLE );
        }
        if ( null == adapter ) {
            adapter = new AttachPicsAdapter ( SingleNoticeActivityHistory.this, notices);
            listView.setAdapter ( adapter );
        } else {
            adapter.notifyDataSetChanged ();
        }
    }

    /**
     * 绑定单个通知
     */
    private void bindNotice(boolean force,boolean fullUpdate){
        if (force){
            currentRow = noticeTable.rowMap.get(noticeRowId);
        }
        if ( currentRow == null ) {
            topicText.setText ( "" );
            contentText.setText ( "" );
            senderText.setText( "" );
        } else {
            topicText.setText ( currentRow.getValue (
                    "topic" ) );//通知主题
            //详情
            if ( TextUtils.isEmpty ( creator ) ) {
                senderDivider.setVisibility ( View.GONE );

            } else {
                senderDivider.setVisibility ( View.VISIBLE );
                // The text is cleared first, then filled asynchronously when the cached user row
                // arrives.
                senderText.setText ( "" );
            }
            String desc = currentRow.getValue("desc");
            if (TextUtils.isEmpty(desc)) {
                contentLayout.setVisibility(View.GONE);
                contentText.setText ( "[暂无描述]" );//通知内容
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                contentText.setText(desc);
            }

            if ( !TextUtils.isEmpty ( creator ) ) {
                DataTool.loadRowCached ( DataTool.normalizeMac ( creator ), true, new RowCallback () {
                    @Override
                    public void onRowResult ( Row userRow ) {
                        if ( null == userRow ) {
                            senderText.setText ( "" );
                        } else {
                            String dep = userRow.getValue ( "dep" );
                            String myNickname = DataTool.getRowName ( userRow, getString ( R.string.myApp_unknown_name ) );
                            // With dep "Sales" and nickname "Li" this gives "Sales-Li"; an empty
                            // dep shows only the nickname.
                            String name = !TextUtils.isEmpty ( dep ) ? (dep + "-" + myNickname) : myNickname;
                            senderText.setText( name );
                        }

                    }
                } );
            }

            // 加入显示附件和图片--start--------------------------------------------------------------
        }
        // The list instance is cleared rather than replaced so the adapter keeps pointing at it.
        // With a null row it ends up empty.
        if ( null == notices ) {
            notices = new ArrayList<> ();
        } else {
            notices.clear ();
        }
        loadAttachments( fullUpdate );
        // 加入显示附件和图片--end--------------------------------------------------------------

    }

    /**
     * 初始化表格
     */
    private void loadTables(){

            // 通知表
        noticeTable = MyApplication.noticeSet.getTable("noticelist");
        // The tables are shared through MyApplication, so they are loaded from storage only when
        // nothing is in memory yet.
        if ( noticeTable.rows.size() == 0 ) {
            noticeTable.load();
        }

        // 文件下载状态表

        downloadTable = MyApplication.docSet.getTable("mydocdownload");

        if ( downloadTable.rows.size() == 0 ) {
            downloadTable.load();
        }

        // Needs noticeRowId, which readIntentExtras has already set. The looked-up row is then
        // written back and the table saved.
        currentRow = noticeTable.rowMap.get ( noticeRowId );
        noticeTable.addRow ( currentRow );
        noticeTable.save ();
    }

    /**
     * 读取传参数
     */
    private void readIntentExtras(){
        // A missing or empty creator hides the sender divider and disables the sender lookup.
        creator = getIntent().getStringExtra ( "creater" );//消息发送者mac
        flag = getIntent().getStringExtra ( "flag" );//标志
        // noticeRowId is used for table lookups and for matching notice broadcasts. onReceive
        // calls equals on it, so it must not be null when a notice broadcast arrives.
        noticeRowId = getIntent().getStringExtra("rowid1");//通知ID
	}



    /**
     * 初始化组件
     */
    private void initViews(){
        // t_back_text and t_head are not declared here and come from BaseActivity. t_head is the
        // refresh button handled in onClick.
        t_back_text.setText ( "通知详情" );
        listView = (ListView)findViewById(R.id.listview_singlenotice);
        t_head.setBackgroundResource ( R.drawable.contact_update );
        t_head.setVisibility ( View.VISIBLE );
        initHeader();//初始化头部
        // Added with isSelectable false, which shifts every item position by one in the click
        // handler.
        listView.addHeaderView ( headerView ,null,false);
    }

    /**
     * 动态注册广播
     */
    private void registerNoticeReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
        intentFilter.addAction ( "iHN.chng.com.cn.socket_updateDirDetail" );
        intentFilter.addAction("iHN.chng.com.cn.notice");//通知广播
        receiver = new SingleNoticeActivityHistory.HistoryNoticeReceiver();
        // From Android 13 (TIRAMISU) a receiver is registered with an export flag;
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver,intentFilter);
        }
	}

    class HistoryNoticeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The receiver handles three actions: a finished directory download, a notice update,
			// and a directory detail update.
			if ("iHN.chng.com.cn.socket_getfiledirSucess".equals(action)){//文档下载 消息

				String dirName  = intent.getStringExtra("dirName");
                // dirName must be present. Only vPdf downloads change state.
                if (!dirName.endsWith(".vPdf")){//不是.vPdf结尾的不处理
                    return;
                }

                // Strips the suffix to recover the attachment key. For example
                // "Data/rows/NOTICESET/attach/42/a.pdf.vPdf" becomes ".../42/a.pdf", which matches
                // a downloadTable key.
                String path = dirName.replace(".vPdf","");

                if (downloadTable.rowMap.containsKey(path)){
                    // State "3" makes the next tap on this attachment open the viewer.
                    downloadTable.rowMap.get(path).setValue("downloadstate","3");
                    downloadTable.save();
                    //刷新适配器
					if ( null != adapter ) {
						adapter.notifyDataSetChanged ();
					}
				}

			} else if ("iHN.chng.com.cn.notice".equals(action)){//通知更新 消息
				String notice = intent.getStringExtra("notice");
				// The extra holds a serialized row. Updates for other notices are ignored.
				Row row = new Row(notice);
				
				if (noticeRowId.equals(row.getValue("rowid1"))){
					currentRow = row;
                    noticeTable.addRow(currentRow);
					noticeTable.save ();
					// force re-reads the row just stored, and fullUpdate false avoids
					// re-downloading attachments for a pushed update.
					bindNotice(true,false);
					refreshAdapter();
				}
           } else if ( "iHN.chng.com.cn.socket_updateDirDetail".equals(action) ) { //文档详情更新消息
               	String name = intent.getStringExtra ( "dirName" );
				// Only refreshes when the reported directory is a known download record.
				if ( downloadTable.rowMap.containsKey(name) ) {
					refreshAdapter ();
				}
           }
        }
    }
    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.relative_1://主题
                msgIntent = new Intent(SingleNoticeActivityHistory.this, MsgTextActivity.class);
                // Opens the full topic text on its own screen; relative_4 does the same for the
                // description.
                msgIntent.putExtra("msg",topicText.getText());
                startActivity(msgIntent);
                break;
            case R.id.relative_2://发送者
                if (!TextUtils.isEmpty(creator)){
                    // Opens the sender's detail screen only if the user's row can be found.
                    DataTool.loadRowCached(DataTool.normalizeMac(creator), true, new RowCallback() {
                        @Override
                        public void onRowResult(Row row) {
                            if (row == null) return;// 没有成员数据
                            Intent intent = new Intent(SingleNoticeActivityHistory.this,XiangXiActivity.class);
                            intent.putExtra("rowStr", row.rowStr);
                            startActivity(intent);
                        }
                    });
                }
                break;

            case R.id.relative_4://通知内容
                msgIntent = new Intent(SingleNoticeActivityHistory.this, MsgTextActivity.class);
                msgIntent.putExtra("msg",contentText.getText());
                startActivity(msgIntent);
                break;
            case R.id.t_head:
                // 启动均衡慢速旋转动画
                t_head.startAnimation(Util.createRotateAnimation(0.0F, 360.0F, 500));
                // 延时500主动关闭帧动画，让旋转动画转一圈后结束
                new Handler().postDelayed(new Runnable(){// 延时关闭
                    @Override
                    public void run() {
                        // 给出网络提示
                        if (NetTools.isNetworkAvailable(SingleNoticeActivityHistory.this)){
                            t_head.setVisibility(View.GONE);
                            fetchNoticeFromServer();
                        }else{
                            Toast.makeText(SingleNoticeActivityHistory.this, getString ( R.string.net_No_internet ), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 500L);
                break;

            default:
                break;
        }

    }
    /**
     * 从服务器获取单个通知
     */
    private void fetchNoticeFromServer(){

        // Key format is NOTICESET, noticelist and the row id joined by Separator.section, used for a
        // GetRowById lookup.
        String searchContent = "NOTICESET" + Separator.section + "noticelist" + Separator.section + noticeRowId;

        // The reply is handled in onGetRow. A returned row replaces the local copy, and a null
        // reply deletes the current row. After saving, bindNotice(true,true) re-reads the table,
        // so a deleted notice shows blank texts. It also re-requests any attachment that already
        // has a download record.
        SocketUtil.requestData (new GetDataInfo (
                searchContent,
                InfoType.GetRowById,
                PathType.pub,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(),
                MyApplication.socketObj,
                new GetRowListener() {

                    @Override
                    public void onGetRow(Row row) {
                        t_head.setVisibility(View.VISIBLE);
                        if (row != null){
                            noticeTable.addRow(row);
                        }else if (currentRow != null){
                            currentRow.delete();
                        }

                        noticeTable.save();

                        bindNotice(true,true);
                        refreshAdapter();
                    }
                }));
    }

    /**
     * Does nothing without a row. Each attachment name gets the server path
     * "Data/rows/NOTICESET/attach/<rowid1>/<name>". For example, rowid1 "42" with "a.pdf" gives
     * ".../attach/42/a.pdf", which is the key used in downloadTable.
     */
    private void loadAttachments(boolean fullUpdate) {


        if(currentRow == null){
            return;
        }
        // 显示附件
        if (!TextUtils.isEmpty(currentRow.getValue("attachment"))){
            // The attachment names are separated by Separator.item.
            String[] attachs = currentRow.getValue("attachment").split(Separator.item);
            for (String name:attachs){

                // 显示附件列表
                SingleNotice notice = new SingleNotice();
                notice.setNoticeId ( 0 );
                notice.setTitle ( name );
                String path = "Data/rows/NOTICESET/attach/" + currentRow.getValue("rowid1") + "/" + name;
                notice.setContent ( path );
                notices.add(notice);


                // Only after a server refresh are attachments that already have a download record
                // fetched again; attachments never downloaded are left alone.
                if (fullUpdate){//从服务器刷新后，重新获取已有下载记录的附件
                    Row dRow = downloadTable.rowMap.get(path);
                    if(dRow != null){
                        ServiceHelper.downloadFile(path,PathType.pub.value());
                    }
                }
            }
        }

        // 显示图片
        if (!TextUtils.isEmpty(currentRow.getValue("pics")) && Integer.parseInt(currentRow.getValue("pics")) > 0){
            loadPictures();
        }
    }

    /**
     * 加载图片
     */
    private void loadPictures(){
        // Pictures are read from userDataDir + "attach/<rowid1>/img". A missing directory makes
        // listFiles return null, which adds no pictures.
        String parentPath = MyApplication.userDataDir + "attach/" + currentRow.getValue("rowid1") + "/img";
        File picDir = new File(parentPath);
        File[] files = picDir.listFiles();
        if ( files == null ) {
            return;
        }
        for (int i = 0;i < files.length;i++){
            File file = files[i];
            // Files are added in the order listFiles returns them, and non-image files are
            // skipped.
            boolean isPic = isImageFile(file.getPath());
            if (isPic){
                SingleNotice pic = new SingleNotice();
                pic.setNoticeId(1);
                pic.setContent(file.getPath());
                notices.add(pic);
            }
        }
    }
    /**
     * 根据图片路径判断是否属于图片文件
     */
    private boolean isImageFile(String path){
        // Takes the text after the last dot and lowercases it, so "photo.JPG" gives "jpg" and
        // passes. A path with no dot compares the whole lowercased path instead.
        String extension = path.substring(path.lastIndexOf(".")+1,path.length()).toLowerCase();
        if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")
                || extension.equals("bmp")){
            return true;
        }
        return false;
    }
    /**
     * 初始化headView
     */
    private void initHeader(){
        // Inflated without a parent, so the header is attached only by addHeaderView. The three
        // row layouts send their clicks to onClick.
        headerView = getLayoutInflater().inflate(R.layout.listview_singlenotice_head, null);
        topicText = (TextView) headerView.findViewById(R.id.tv_topic);//主题
        senderText = (TextView) headerView.findViewById(R.id.tv_senduser);//发送者
        contentText = (TextView) headerView.findViewById(R.id.tv_noticemsg);//通知内容
        RelativeLayout topicLayout = (RelativeLayout) headerView.findViewById(R.id.relative_1);//主题
        RelativeLayout senderLayout = (RelativeLayout) headerView.findViewById(R.id.relative_2);//发送者
        senderDivider = headerView.findViewById(R.id.divider_senduser);
        contentLayout = (RelativeLayout) headerView.findViewById(R.id.relative_4);
        bottomDivider = headerView.findViewById(R.id.head_bottom_divider);
        topicLayout.setOnClickListener(this);
        senderLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

    }

    /**
     * 消除注册
     */
    @Override
    protected void onDestroy(){
		super.onDestroy();
        // Unregisters the receiver registered in onCreate so it no longer gets broadcasts after
        // the activity is destroyed.
        if ( null != receiver ) {
            unregisterReceiver(receiver);
        }
    }

}
