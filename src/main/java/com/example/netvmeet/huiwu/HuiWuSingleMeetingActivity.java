/*
 * Shows one meeting's details, taken from a row string passed in the intent, as a header above a
 * list of the meeting's attachments, and opens viewer screens when items are tapped. onCreate
 * reads the intent first because every later step reads the row. It then marks a meeting created
 * on another device as read, builds the header, fills the attachment list and attaches both to the
 * ListView. The header must exist before setupListView adds it, and since the header takes
 * ListView position zero, an attachment's index in notices is its position minus one. Taps on
 * header rows go to onClick, which opens text, person or member screens.
 */
package com.example.netvmeet.huiwu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.callback.RowCallback;
import com.example.netvmeet.callback.RowListListener;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.activity.UserMacsShowActivity;
import com.example.netvmeet.activity.XiangXiActivity;
import com.example.netvmeet.notice.SingleNotice;
import com.example.netvmeet.notice.adapter.SingleNoticeAdapter;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 会务单个会议的详情页面
 */
public class HuiWuSingleMeetingActivity extends BaseActivity{

    private ListView listView;

    private TextView topicTv;                  // 会议主题
    private TextView noticeMsgTv;              // 会议描述
    private TextView presenterTv;              // 主持人
    private TextView startTimeTv;              // 会议开始时间
    private TextView endTimeTv;                // 会议结束时间
    private TextView convenorTv;               // 会议召集人
    /**
     * MAC from the "creater" extra; the presenter name is looked up from it, and its presenter row
     * is hidden when it is empty.
     */
    private String creator;                    // 会议创建者


    private View headerView;
    /**
     * Meeting record built from the intent's "rowStr"; every header field and the attachment
     * lookup read from it.
     */
    private Row row;
    /**
     * One entry per attachment, in list order; index i is shown at ListView position i + 1.
     */
    private List<SingleNotice> notices;
    /**
     * Value "mine" makes the attachment field the source of the list; the click handler may also
     * set it to "mine" later.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_meeting);

        t_back_text.setText("会议详情");
        // 读取intent传过来的参数
        readIntent();
        // Only a meeting created by another device, and whose "isread" is still empty in the text
        // passed in, is marked read here.
        if (!row.getValue("rowCreatMac").equals(MyApplication.macAddress))
        {
            if(row.getValue("isread").equals(""))
            {
                row.setValue("isread", "1");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("rowStr",row.rowStr);
                // The caller gets back the row text with "isread" set to "1".
                this.setResult(RESULT_OK, resultIntent);
            }
        }

        notices = new ArrayList<SingleNotice>();
        initHeader();
        notices = new ArrayList<SingleNotice>();
        loadAttachments();
        setupListView();
    }

    /**
     * A missing extra leaves the matching field null; creator and flag are then treated as empty
     * by the TextUtils checks.
     */
    private void readIntent()
    {
        Intent intent = getIntent();
        String rowStr = intent.getStringExtra("rowStr");
        creator = getIntent().getStringExtra("creater");
        row = new Row();
        row.rowStr = rowStr;
        flag = getIntent().getStringExtra("flag");
    }

    /**
     * 加载会议附件
     */
    private void loadAttachments() {
        // With no attachment value the list stays empty, so only the header is shown.
        if (TextUtils.isEmpty(row.getValue("attachment"))) {
            return;
        }
        // 我发起的会议
        if (!TextUtils.isEmpty(flag)
                && flag.equals("mine")) {
            // In "mine" mode the attachment field holds the file names joined by Separator.item,
            // and each name becomes one list item.
            String[] attachs = row.getValue("attachment").split(
                    Separator.item);
            for (String item : attachs) {
                SingleNotice notice = new SingleNotice();
                // Id 0 is the only id the click handler acts on, so each item built here opens the
                // document viewer.
                notice.setNoticeId(0);
                notice.setTitle(item);
                notices.add(notice);
            }
        }
        else {
            // For example, rowid1 "42" gives userDataDir + "attach/42/doc".
            String docPath = MyApplication.userDataDir + "attach/" + row.getValue("rowid1")
                    + "/doc";

            File f = new File(docPath);

            // File.list returns null when the path is not a directory or cannot be read, which
            // leaves the list empty.
            String[] names = f.list();
            if (null == names) {
                return;
            }

            // 遍历某个目录下的文件
            for (String s : names) {
                File xInDir = new File(MyApplication.userDataDir + "attach/"
                        + row.getValue("rowid1") + "/doc/" + s);
                // Only subdirectories become items; plain files in the doc folder are skipped.
                if (xInDir.isDirectory()) {
                    SingleNotice notice = new SingleNotice();
                    notice.setNoticeId(0);
                    notice.setTitle(s);
                    notices.add(notice);
                }
            }
        }
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.listview_singlemeet);
        // 填充消息
        SingleNoticeAdapter futureNoticeAdapter = new SingleNoticeAdapter(HuiWuSingleMeetingActivity.this, notices);
        listView.setAdapter(futureNoticeAdapter);

        // The header takes position 0, shifting every attachment down by one position.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against a click arriving with no attachments loaded.
                if (notices == null) {
                    return;
                }
                if (notices.size() == 0) {
                    return;
                }
                // 位置0是头部view，不对应附件
                if (position < 1) {
                    return;
                }
                // For example, a tap at position 3 reads notices index 2.
                switch (notices.get(position-1).getNoticeId()) {
                    case 0:
                        Intent intent = new Intent(HuiWuSingleMeetingActivity.this,
                                ScrawlActivityPerPage2.class);
                        intent.putExtra("InfoType", "vpdf");
                        intent.putExtra("flag", "VpdfActivity");
                        // When this device created the meeting, flag becomes "mine" for this and
                        // every later click, whatever the intent passed.
                        if(row.getValue("rowCreatMac").equals(MyApplication.macAddress))
                            flag = "mine";
                        if (!TextUtils.isEmpty(flag)
                                && flag.equals("mine")) {
                            // The path uses the title of the clicked item, so it matches the
                            // list however loadAttachments built notices.
                            intent.putExtra("path", "doc/" + notices.get(position-1).getTitle());
                        } else {
                            // For example, rowid1 "42" and title "agenda" give
                            // "attach/42/doc/agenda", relative to the user data folder used when
                            // listing.
                            intent.putExtra("path", "attach/" + row.getValue("rowid1")
                                    + "/doc/" + notices.get(position-1).getTitle());
                        }
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * 初始化头部view
     */
    private void initHeader() {
        // Inflated without a parent because the ListView takes ownership when addHeaderView is
        // called.
        headerView = this.getLayoutInflater().inflate(R.layout.listview_singlemeeting_huiwu_head, null);
        // 获取会议信息控件
        topicTv = (TextView) headerView.findViewById(R.id.topic_tv);
        presenterTv = (TextView) headerView.findViewById(R.id.presenter_tv);
        startTimeTv = (TextView) headerView.findViewById(R.id.statTime_tv);
        endTimeTv = (TextView) headerView.findViewById(R.id.endTime_tv);
        noticeMsgTv = (TextView) headerView.findViewById(R.id.tv_noticemsg);
        convenorTv = (TextView) headerView.findViewById(R.id.Convenor_tv);
        TextView tv_contact = (TextView) headerView.findViewById(R.id.contact_tv);
        TextView tv_members = (TextView) headerView.findViewById(R.id.members_tv);

        topicTv.setText(row.getValue("topic"));
        if (!TextUtils.isEmpty(creator)) {
            // The name arrives through the callback; when no row is found for the MAC the
            // presenter text is cleared.
            DataTool.loadRowCached(DataTool.normalizeMac(creator),true, new RowCallback() {
                @Override
                public void onRowResult(Row creatorRow) {
                    if(creatorRow != null)
                    {
                        presenterTv.setText(creatorRow.getValue("name"));
                    }
                    else
                    {
                        presenterTv.setText("");
                    }
                }
            });
        }
        startTimeTv.setText(row.getValue("StartTime"));
        endTimeTv.setText(row.getValue("EndTime"));
        noticeMsgTv.setText(row.getValue("desc"));
        convenorTv.setText(row.getValue("Convenor"));
        // Contact and members hold MAC lists that showUserNames turns into display names.
        showUserNames(row.getValue("Contact"), tv_contact);
        showUserNames(row.getValue("members"), tv_members);

        // 给会议描述设置内容
        String desc = row.getValue("desc");
        // Replaces the text set above with a placeholder when the description is empty.
        if(desc.equals(""))
        {
            noticeMsgTv.setText("[暂无描述]");
        }else{
            noticeMsgTv.setText(desc);
        }

        // 获取会议各条信息的布局体、横线以隐藏没有内容的布局体和分割线
        RelativeLayout relative_topic = (RelativeLayout)headerView.findViewById(R.id.relative_topic);
        RelativeLayout relative_presenter = (RelativeLayout)headerView.findViewById(R.id.relative_presenter);
        View divider_presenter = (View)headerView.findViewById(R.id.divider_presenter);
        RelativeLayout relative_statTime = (RelativeLayout)headerView.findViewById(R.id.relative_statTime);
        View divider_startTime = (View)headerView.findViewById(R.id.divider_startTime);
        RelativeLayout relative_endTime = (RelativeLayout)headerView.findViewById(R.id.relative_endTime);
        View divider_endTime = (View)headerView.findViewById(R.id.divider_endTime);

        RelativeLayout relative_4 = (RelativeLayout)headerView.findViewById(R.id.relative_4);

        RelativeLayout relative_Convenor = (RelativeLayout)headerView.findViewById(R.id.relative_Convenor);
        View divider_Convenor = (View)headerView.findViewById(R.id.divider_Convenor);
        RelativeLayout relative_contact = (RelativeLayout)headerView.findViewById(R.id.relative_contact);
        View divider_contact = (View)headerView.findViewById(R.id.divider_contact);
        RelativeLayout relative_members = (RelativeLayout)headerView.findViewById(R.id.relative_members);
        View divider_members = (View)headerView.findViewById(R.id.divider_members);

        // 信息为空时隐藏对应的布局体和分割线
        if(TextUtils.isEmpty(creator))
        {
            // The presenter row depends on the creator extra, not on a row field, because the name
            // is looked up from that MAC.
            relative_presenter.setVisibility(View.GONE);
            divider_presenter.setVisibility(View.GONE);
        }
        // Each remaining optional field hides its row and divider when empty; the topic and
        // description rows are always shown.
        if(TextUtils.isEmpty(row.getValue("Convenor")))
        {
            relative_Convenor.setVisibility(View.GONE);
            divider_Convenor.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(row.getValue("Contact")))
        {
            relative_contact.setVisibility(View.GONE);
            divider_contact.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(row.getValue("members")))
        {
            relative_members.setVisibility(View.GONE);
            divider_members.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(row.getValue("StartTime")))
        {
            relative_statTime.setVisibility(View.GONE);
            divider_startTime.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(row.getValue("EndTime")))
        {
            relative_endTime.setVisibility(View.GONE);
            divider_endTime.setVisibility(View.GONE);
        }

        // 添加监听
        relative_topic.setOnClickListener(this);
        // Hidden rows are still wired, but a GONE view receives no taps.
        relative_presenter.setOnClickListener(this);
        relative_statTime.setOnClickListener(this);
        relative_endTime.setOnClickListener(this);
        relative_Convenor.setOnClickListener(this);
        relative_contact.setOnClickListener(this);
        relative_members.setOnClickListener(this);
        relative_4.setOnClickListener(this);
    }

    /**
     * An empty MAC list clears the view; otherwise the rows for the MACs are requested, and when
     * the callback arrives the names from getNamesFromMacs are shown, using the app's unknown-name
     * text for any MAC without a name.
     */
    private void showUserNames(String macs, final TextView tv) {
        if (TextUtils.isEmpty(macs)) {
            tv.setText("");
            return;
        }

        DataTool.getRowsByMacsOrdered(macs, true, new RowListListener() {
            @Override
            public void onRows(ArrayList<Row> rows) {
                String unknownStr = getString(R.string.myApp_unknown_name);
                String result = DataTool.getNamesFromMacs(macs,unknownStr);
                tv.setText(result);
            }
        });
    }


    /**
     * Reused by each click that opens a screen; only the intent for the current tap matters.
     */
    private Intent mIntent;
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.relative_topic:					// 会议主题布局
                mIntent = new Intent(HuiWuSingleMeetingActivity.this,MsgTextActivity.class);
                mIntent.putExtra("msg", topicTv.getText());
                startActivity(mIntent);
                break;
            case R.id.relative_presenter:				// 主持人
                // Looks up the creator's row again and opens the detail screen only when one is
                // found; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(creator)) {
                    DataTool.loadRowCached(DataTool.normalizeMac(creator),true, new RowCallback() {
                        @Override
                        public void onRowResult(Row row) {
                            if(row != null)
                            {
                                Intent detailIntent = new Intent(HuiWuSingleMeetingActivity.this,XiangXiActivity.class);
                                detailIntent.putExtra("rowStr",row.rowStr);
                                startActivity(detailIntent);
                            }
                        }
                    });
                }
                break;
            case R.id.relative_statTime:				// 开始时间
                mIntent = new Intent(HuiWuSingleMeetingActivity.this,MsgTextActivity.class);
                mIntent.putExtra("msg", startTimeTv.getText());
                startActivity(mIntent);
                break;
            case R.id.relative_endTime:					// 结束时间
                mIntent = new Intent(HuiWuSingleMeetingActivity.this,MsgTextActivity.class);
                mIntent.putExtra("msg", endTimeTv.getText());
                startActivity(mIntent);
                break;
            case R.id.relative_Convenor:
                mIntent = new Intent(HuiWuSingleMeetingActivity.this,MsgTextActivity.class);
                mIntent.putExtra("msg", convenorTv.getText());
                startActivity(mIntent);
                break;
            case R.id.relative_contact:
                // Gets the raw MAC list of contacts and a title for its back label, leaving the
                // name lookup to that screen.
                mIntent = new Intent(HuiWuSingleMeetingActivity.this,UserMacsShowActivity.class);
                mIntent.putExtra("macs", row.getValue("Contact"));
                mIntent.putExtra("back_text","联络人");
                startActivity(mIntent);
                break;
            case R.id.relative_members:
                mIntent = new Intent(HuiWuSingleMeetingActivity.this,UserMacsShowActivity.class);
                mIntent.putExtra("macs", row.getValue("members"));
                mIntent.putExtra("back_text","组成员");
                startActivity(mIntent);
                break;
            case R.id.relative_4:
                mIntent = new Intent(HuiWuSingleMeetingActivity.this,MsgTextActivity.class);
                // Shows the description row's current text, which is the placeholder when the
                // description is empty.
                mIntent.putExtra("msg", noticeMsgTv.getText());
                startActivity(mIntent);
                break;
            // Views with other ids are left to the superclass call above.
            default:
                break;
        }
    }
}
