/*
 * Shows one notice's topic, sender, members, description and attachment names in fixed views, and
 * marks it read by writing "isread"="1" to the shared "noticelist" table. Each time it marks the
 * notice read it also sets RESULT_OK for the caller. onCreate runs initViews,
 * registerNoticeReceiver, readIntentExtras, loadNotice and bindNotice in that order; each later
 * step uses fields the earlier ones set. The row can be replaced by a notice broadcast for the
 * same rowid1, by the refresh button's server reply, or by the row returned from the attachment
 * screen. A broadcast or attachment-screen row is marked read and saved before rebinding. A server
 * row is marked read and stored, and a null server reply deletes the local row.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.callback.RowListListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.activity.UserMacsShowActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.imgTools.NetTools;
import com.example.netvmeet.meetting.DataNoTreeActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.listener.GetRowListener;
import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 显示单个通知的详细信息(新的)
 */
public class SingleNoticeNewActivity extends BaseActivity {

    /**
     * attachText lists the attachment names one per line, and joinUserText shows member names.
     */
    private TextView topicText, contentText, attachText, senderText, joinUserText;// 主题，内容，附件，发送者，参与人
    private Intent intent;
    private String noticeRowId;

    /**
     * Row being displayed. It is null when noticeRowId is missing from the table, and the members
     * and refresh handlers read it directly.
     */
    private Row currentRow;
    private Tbl noticeTable;

    private String creator;
    private View senderDivider;
    private NewNoticeReceiver receiver;

    /**
     * membersLayout is shown or hidden by whether creator is set, not by whether the row has
     * members.
     */
    private RelativeLayout membersLayout, contentLayout, attachLayout;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_singlenotice_new );

        initViews ();
        registerNoticeReceiver ();
        readIntentExtras ();
        loadNotice ();
        bindNotice ( false );
    }

    /**
     * With force true, the row is re-read from noticeTable by noticeRowId; otherwise currentRow is
     * shown as set. A null row blanks the texts, and updateAttachmentText still runs to hide the
     * attachment area.
     */
    private void bindNotice ( boolean force ) {
        if ( force ) {
            currentRow = noticeTable.rowMap.get ( noticeRowId );
        }
        if ( currentRow == null ) {
            topicText.setText ( "" );
            contentText.setText ( "" );
            joinUserText.setText ( "" );
            senderText.setText( "" );
        } else {
            topicText.setText ( currentRow.getValue ( "topic" ) );
            /***
             * 详情-----------------------------------------
             */
            if ( TextUtils.isEmpty ( creator ) ) {
                senderDivider.setVisibility ( View.GONE );
                membersLayout.setVisibility(View.GONE);
            } else {
                senderDivider.setVisibility ( View.VISIBLE );
                membersLayout.setVisibility(View.VISIBLE);
                senderText.setText ( "" );
            }
            String desc = currentRow.getValue("desc");
            if (TextUtils.isEmpty(desc)) {
                contentText.setText ( "[暂无描述]" );
                // contentLayout is shown again when a later rebind has a description.
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                contentText.setText(desc);
            }
            if ( !TextUtils.isEmpty ( creator ) ) {
                // 发布者昵称
                DataTool.loadRowCached ( DataTool.normalizeMac ( creator ), true, new RowCallback () {
                    @Override
                    public void onRowResult ( Row userRow ) {
                        String nickname = DataTool.getRowName ( userRow, getString ( R.string.myApp_unknown_name ) );
                        senderText.setText ( nickname );
                    }
                } );
            }
            // 参与人
            DataTool.getRowsByMacsOrdered ( currentRow.getValue ( "members" ), true, new RowListListener () {

                @Override
                public void onRows ( ArrayList<Row> rows ) {

                    joinUserText.setText(DataTool.getNamesFromMacs(currentRow.getValue ( "members" ), getString ( R.string.myApp_unknown_name )));
                }
            } );
            /* 详情-----------------------------------------*/
        }
        updateAttachmentText ();
    }

    private void loadNotice () {
        // 通知表
        noticeTable = MyApplication.noticeSet.getTable ( "noticelist" );
        // The table is shared through MyApplication and is loaded from storage only while nothing
        // is in memory.
        if ( noticeTable.rows.size () == 0 ) {
            noticeTable.load ();
        }
        // 绑定通知
        currentRow = noticeTable.rowMap.get ( noticeRowId );
        //标记已读
        if (currentRow != null && !currentRow.getValue("isread").equals("1")){
            markAsRead();
        }
    }

    /**
     * currentRow must not be null. The row is written to the table, the table is saved, and
     * RESULT_OK tells the caller that the read state changed.
     */
    public void markAsRead(){
        currentRow.setValue("isread","1");
        //更新通知表
        noticeTable.addRow(currentRow);
        noticeTable.save ();
        setResult(RESULT_OK);
    }

    private void readIntentExtras () {
        creator = getIntent ().getStringExtra ( "creater" );// 消息发送者mac
        // noticeRowId must not be null when a notice broadcast arrives, because onReceive calls
        // equals on it.
        noticeRowId = getIntent ().getStringExtra ( "rowid1" );// 通知ID
    }

    private void initViews () {
        t_back_text.setText ( "通知详情" );
        t_head.setBackgroundResource ( R.drawable.contact_update );
        t_head.setVisibility ( View.VISIBLE );
        topicText = (TextView) findViewById ( R.id.tv_topic );// 主题
        senderText = (TextView) findViewById ( R.id.tv_senduser );// 发送者
        joinUserText = (TextView) findViewById ( R.id.tv_joinuser );// 加入者
        contentText = (TextView) findViewById ( R.id.tv_noticemsg );// 通知内容
        attachText = (TextView) findViewById ( R.id.tv_attach );// 附件文字
        RelativeLayout topicLayout = (RelativeLayout) findViewById ( R.id.relative_1 );// 主题
        RelativeLayout senderLayout = (RelativeLayout) findViewById ( R.id.relative_2 );// 发送者
        attachLayout = (RelativeLayout) findViewById ( R.id.relative_attach );
        senderDivider = findViewById ( R.id.divider_senduser );

        membersLayout = (RelativeLayout) findViewById ( R.id.relative_3 );
        contentLayout = (RelativeLayout) findViewById ( R.id.relative_4 );

        topicLayout.setOnClickListener ( this );
        senderLayout.setOnClickListener ( this );
        membersLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        // Every row layout, including the attachment area, sends its clicks to onClick.
        attachLayout.setOnClickListener(this);
    }

    /**
     * 动态注册广播
     */
    private void registerNoticeReceiver () {
        IntentFilter intentFilter = new IntentFilter ();
        intentFilter.addAction ( "iHN.chng.com.cn.notice" );// 通知广播
        receiver = new NewNoticeReceiver ();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            // From Android 13 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so
            // only this app's broadcasts reach it.
            registerReceiver ( receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver ( receiver, intentFilter );
        }
    }

    class NewNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive ( Context context, Intent intent ) {
            String action = intent.getAction ();
             if ( "iHN.chng.com.cn.notice".equals ( action ) ) {// 通知更新 消息
                String notice = intent.getStringExtra ( "notice" );
                // The extra holds a serialized row. Only a row whose rowid1 matches this notice
                // replaces the shown one.
                Row row = new Row ( notice );

                if ( noticeRowId.equals ( row.getValue ( "rowid1" ) ) ) {
                    //标记为已读
                    row.setValue("isread","1");
                    //更新通知
                    currentRow = row;
                    //更新通知表
                    markAsRead();
                    // force re-reads the row that markAsRead just stored in the table.
                    bindNotice ( true );

                }
            }
        }
    }

    @Override
    public void onClick ( View v ) {
        super.onClick ( v );
        switch ( v.getId () ) {
        case R.id.relative_1:// 主题
            intent = new Intent ( SingleNoticeNewActivity.this, MsgTextActivity.class );
            intent.putExtra ( "msg", topicText.getText () );
            startActivity ( intent );
            break;
        case R.id.relative_2:// 发送者
            if ( !TextUtils.isEmpty ( creator ) ) {
                DataTool.loadRowCached ( DataTool.normalizeMac ( creator ), true, new RowCallback () {
                    @Override
                    public void onRowResult ( Row row ) {
                        if ( row == null ) return;// 没有成员数据
                        Intent intent = new Intent ( SingleNoticeNewActivity.this, XiangXiActivity.class );
                        intent.putExtra ( "rowStr", row.rowStr );
                        startActivity ( intent );
                    }
                } );
            }
            break;

        case R.id.relative_3://参与人
            intent = new Intent ( SingleNoticeNewActivity.this, UserMacsShowActivity.class );
            // Reads currentRow directly, so the notice must have been found in the table.
            intent.putExtra ( "macs", currentRow.getValue ( "members" ) );
            intent.putExtra ( "back_text", "参与人" );
            startActivity ( intent );
           break;

        case R.id.relative_4://通知内容
            intent = new Intent(SingleNoticeNewActivity.this, MsgTextActivity.class);
            intent.putExtra("msg",contentText.getText());
            startActivity(intent);
            break;

        case R.id.relative_attach:
            // The attachment screen's result arrives in onActivityResult under request code 0x2d2.
            openAttachments ();
            break;
        case R.id.t_head:
            // 启动均衡慢速旋转动画
            t_head.startAnimation ( Util.createRotateAnimation ( 0.0F, 360.0F, 500 ) );
            // 延时500主动关闭帧动画，让旋转动画转一圈后结束
            new Handler ().postDelayed ( new Runnable () {// 延时关闭
                @Override
                public void run () {
                    // 给出网络提示
                    if ( NetTools.isNetworkAvailable ( SingleNoticeNewActivity.this ) ) {
                        t_head.setVisibility ( View.GONE );
                        refreshFromServer();
                    } else {
                        Toast.makeText ( SingleNoticeNewActivity.this, getString ( R.string.net_No_internet ), Toast.LENGTH_SHORT ).show ();
                    }
                }
            }, 500L );
            break;

        default:
            break;
        }

    }

    /**
     * 从服务器获取单个通知
     */
    private void refreshFromServer () {
        // The key is built from currentRow's rowid1, so currentRow must be set. A returned row is
        // marked read and stored. A null reply deletes the local row, and bindNotice(true) then
        // finds nothing and blanks the screen.
        String searchContent = "NOTICESET" + Separator.section + "noticelist" + Separator.section + currentRow.getValue ( "rowid1" );
        SocketUtil.requestData ( new GetDataInfo ( searchContent, InfoType.GetRowById, PathType.pub, MyApplication.socketObj.getHost (), MyApplication.socketObj.getPort (),
              MyApplication.socketObj, new GetRowListener () {
                  @Override
                  public void onGetRow ( Row row ) {
                      t_head.setVisibility ( View.VISIBLE );
                      if ( row != null ) {
                          // 标记已读
                          row.setValue ( "isread", "1" );
                          noticeTable.addRow ( row );
                      } else {
                          currentRow.delete ();
                      }
                      noticeTable.save ();
                      bindNotice ( true );
                  }
              } ) );
    }

    private void openAttachments () {
        // Unlike the refresh key, this search key names the "rowid1" column with
        // Separator.keyValue before the id. It goes to the attachment screen together with the
        // attachment names and their server folder.
        String searchContent = "NOTICESET" + Separator.section + "noticelist" + Separator.section + "rowid1" + Separator.keyValue + noticeRowId;
        Intent intent = new Intent ( SingleNoticeNewActivity.this, DataNoTreeActivity.class );
        intent.putExtra ( "back_text", "通知资料" );
        intent.putExtra ( "fileNames", currentRow.getValue ( "attachment" ) );
        intent.putExtra ( "fileParantPath", "Data/rows/NOTICESET/attach/" + noticeRowId );
        intent.putExtra ( "pathType", PathType.pub.value () );
        intent.putExtra ( "searchContent", searchContent );
        intent.putExtra ( "flag", "notice" );
        intent.putExtra ( "rowid1", noticeRowId );
        startActivityForResult ( intent, 0x2d2 );
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult ( requestCode, resultCode, data );
        // A cancelled result leaves the row unchanged.
        if ( resultCode != RESULT_OK ) return;
        switch ( requestCode ) {
        case 0x2d2:
            String rowStr = data.getStringExtra ( "rowStr" );
            // The returned row becomes the shown row and is marked read and saved. force is false
            // so that this returned row, and not a table re-read, is displayed.
            currentRow = new Row ( rowStr );
            markAsRead();
            bindNotice ( false );
            break;
        }
    }

    /**
     * 更新附件控件文字的状态.
     */
    private void updateAttachmentText () {
        // A missing row hides the attachment area and clears its text.
        if ( currentRow == null ) {
            attachLayout.setVisibility ( View.GONE );
            attachText.setText ( "" );
            return;
        }
        // attachLayout is shown when the row has attachments and hidden otherwise.
        if ( !TextUtils.isEmpty ( currentRow.getValue ( "attachment" ) ) ) {
            attachLayout.setVisibility ( View.VISIBLE );
            StringBuilder sb = new StringBuilder ();
            String[] attachs = currentRow.getValue ( "attachment" ).split ( Separator.item );
            for ( String str : attachs ) {
                // Each name is followed by "\n", so "a.pdf" and "b.doc" each end with a
                // line separator, including the last one.
                sb.append ( str ).append ( "\n" );
            }
            attachText.setText ( sb.toString () );
        } else {
            attachLayout.setVisibility ( View.GONE );
            attachText.setText ( "" );
        }
    }

    /**
     * 消除注册
     */
    @Override
    protected void onDestroy () {
        super.onDestroy ();
        // Unregisters the receiver registered in onCreate so it no longer gets broadcasts after
        // the activity is destroyed.
        if ( null != receiver ) {
            unregisterReceiver ( receiver );
        }
    }

}
