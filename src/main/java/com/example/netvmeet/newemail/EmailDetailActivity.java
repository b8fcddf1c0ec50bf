/*
 * Shows one mail item whose serialized row arrives in the launch intent, and offers reply,
 * reply-all and forward popups plus an attachment list. onCreate reads the session id and database
 * from a password table. getData then fetches the mail's form page, logging in again if the login
 * page comes back. It pulls the link target, posted date and body out with regexes and builds the
 * attachment list. Tapping an attachment runs getFile, which serves it from the shared attachment
 * cache or downloads it, sending office files through getFileStream for conversion first. The
 * popup entries only open the compose screen once LinkTarget has been parsed.
 */
package com.example.netvmeet.newemail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.newoa.adapter.EmailAttAdapter;
import com.example.netvmeet.newoa.onclick.OnItemClick;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.dravevo.AttachFilActivity;
import com.example.netvmeet.dravevo.AttachImageviewActivity;
import com.fentara.netsocket.BytesResponseCallback;
import com.fentara.netsocket.SocketClient;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.Msgobj12;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EmailDetailActivity extends BaseActivity{

    /**
     * The mail being shown, rebuilt in onCreate from the intent string; its rowid1, zhuti and
     * fajianren values feed the fetch, the header and the compose intents.
     */
    private Row row;
    private RecyclerView listView;
    private String viewDataBean;
    /**
     * Recreated by initPop on every button tap, along with tvAdd, tvChat, yuanwen and largeLabel,
     * so those fields point at the latest popup's views.
     */
    private PopupWindow pop;
    private TextView tvAdd;
    private TextView tvChat;
    private TextView yuanwen;
    private String db;
    /**
     * Session id put into every request URL; replaced by the value from EmailHelpers.reLogin when
     * the fetched page turns out to be the login page.
     */
    private String token;
    /**
     * Key of the mail on the server, and also the prefix of attachment cache keys, which are
     * rowid1 plus the encoded file name.
     */
    private String rowid1;
    private Tbl tbl_pwd;
    /**
     * Decoded attachment names from the last getData response, shared with the adapter created in
     * initAdapter.
     */
    private List<String> fileList = new ArrayList<>();
    private LinearLayout zhuanfa1;
    private LinearLayout zhuanfa_fujian;
    /**
     * Stays null until getData parses it, and the three popup entries do nothing while it is null.
     */
    private String LinkTarget;
    private TextView userTv;
    private TextView userTv1;
    private Button zhuanfa;
    private LinearLayout largeLabel;
    private Button dafu;
    private Button dafuall;
    private TextView fauserTv;
    private String sid;
    /**
     * Created on the first uncached attachment tap and reused after that, with tv1 holding its
     * text view.
     */
    private Toast mtoast;
    private TextView tv1;
    private String fileName1;
    private TextView dateTv;
    /**
     * The posted date and the body below are set asynchronously by getData and are only copied
     * into their views when the details panel is opened.
     */
    private String date;
    private TextView tv_filename;
    private TextView tv_detial;
    private LinearLayout linearLayout;
    private TextView tv_body;
    private TextView content_user_tv;
    private String body;
    private TextView tv_content;
    /**
     * Tap counter for the details toggle: odd values show the details panel, even values show the
     * attachment list.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_detail);
        initView();

        // The table is loaded before it is read; the row for this device's macAddress supplies
        // both the session id and the database name used to build URLs.
        tbl_pwd = MyApplication.oaSet2.getTable("oapwdlist");
        tbl_pwd.load();
        // This local shadows the field, which is why the mail row below is addressed as this.row.
        Row row = tbl_pwd.rowMap.get(MyApplication.macAddress);
        token = row.getValue("sessionid");

        Intent intent = getIntent();
        db = row.getValue("db");
        viewDataBean = intent.getStringExtra("str");
        // The intent extra is the serialized mail row; the rowid1 read from it keys both the fetch
        // and the attachment cache.
        this.row = new Row(viewDataBean);
        rowid1 = this.row.getValue("rowid1");
        Log.e("viewDataBean",rowid1);

        // getData returns at once and fills date, body, LinkTarget and the attachment list when
        // its response arrives; the header fields below come straight from the intent row.
        getData(rowid1);
        fauserTv.setText(this.row.getValue("fajianren"));
        tv_filename.setText(this.row.getValue("zhuti"));
        userTv.setText(this.row.getValue("SametimeInfo"));
        userTv1.setText(MyApplication.userName);

        // Removes this folder tree every time the screen is created.
        FileTool.deleteRecursive(new java.io.File("/storage/emulated/0/Email1/"));
    }
    private void initView() {
        userTv = (TextView) findViewById(R.id.tv_shoujianren);
        tv_body = (TextView) findViewById(R.id.tv_body);
        userTv1 = (TextView) findViewById(R.id.tv_shoujianren1);
        fauserTv = (TextView) findViewById(R.id.tv_fajianren);
        dateTv = (TextView) findViewById(R.id.tv_date);
        tv_detial = (TextView) findViewById(R.id.tv_detial);
        tv_filename = (TextView) findViewById(R.id.tv_filename);
        linearLayout = (LinearLayout) findViewById(R.id.ly_xiangqing);
        listView = (RecyclerView) findViewById(R.id.list_fujian);
        zhuanfa = (Button) findViewById(R.id.zhuanfa);
        dafu = (Button) findViewById(R.id.dafu);
        dafuall = (Button) findViewById(R.id.dafuall);

        // Each of the three buttons builds a fresh popup and relabels its entries; the label text
        // becomes the type extra handed to NewEmailActivity, so these strings are what the compose
        // screen receives.
        zhuanfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转发
                initPop();
                // Forward hides the third entry, leaving only the two forward variants.
                largeLabel.setVisibility(View.GONE);
                tvChat.setText("转发");
                tvAdd.setText("转发（不带附件）");

                pop.showAsDropDown(zhuanfa);
            }
        });

        dafu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //答复
                initPop();
                largeLabel.setVisibility(View.VISIBLE);
                tvChat.setText("答复");
                tvAdd.setText("答复（附带原文）");
                yuanwen.setText("答复（不带附件）");
                pop.showAsDropDown(dafu);
            }
        });
        dafuall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPop();
                largeLabel.setVisibility(View.VISIBLE);
                tvChat.setText("答复所有人");
                tvAdd.setText("答复所有人（附带原文）");
                yuanwen.setText("答复所有人（不带附件）");
                pop.showAsDropDown(dafuall);
            }
        });


        tv_detial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap makes count 1 (odd) and opens details with the latest date and
                // body; the second makes it 2 and switches back to the list. The values are copied
                // on every opening, so text that arrived after an earlier opening still shows.
                count ++;
                if ( count%2 == 0){
                    tv_detial.setText("详情");
                    linearLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }else {
                    tv_detial.setText("隐藏");
                    linearLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                    dateTv.setText(date);
                    tv_body.setText(body);
                }
            }
        });
    }

    //PopupWindow
    public void initPop() {

        View view = View.inflate(this, R.layout.pop, null);
        // Focusable popup sized to its content; outside touches dismiss it.
        pop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        //点击外部popueWindow消失
        pop.setOutsideTouchable(true);
        //添加一个背景
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), 100);
        pop.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));

        tvAdd = (TextView) view.findViewById(R.id.tv_add);
        tvChat = (TextView) view.findViewById(R.id.tv_chat);
        yuanwen = (TextView) view.findViewById(R.id.yuanwen);
        largeLabel = (LinearLayout) view.findViewById(R.id.largeLabel);
        zhuanfa1 = (LinearLayout) view.findViewById(R.id.zhuanfa);
        zhuanfa_fujian = (LinearLayout) view.findViewById(R.id.zhuanfa_fujian);
        // Each entry dismisses the popup and passes its own label as type: zhuanfa1 sends tvChat's
        // text, largeLabel sends yuanwen's, and zhuanfa_fujian sends tvAdd's.
        zhuanfa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // Only this entry recolours its label, and the popup is rebuilt on the next tap,
                // so the colour does not carry over.
                tvChat.setTextColor(Color.RED);
                if (LinkTarget != null) {
                    Intent intent = new Intent(EmailDetailActivity.this, NewEmailActivity.class);
                    intent.putExtra("zhuti", row.getValue("zhuti"));
                    intent.putExtra("type", tvChat.getText());
                    intent.putExtra("LinkTarget", LinkTarget);
                    startActivity(intent);
                }
            }
        });
        largeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                if (LinkTarget != null) {

                    Intent intent = new Intent(EmailDetailActivity.this, NewEmailActivity.class);
                    intent.putExtra("zhuti", row.getValue("zhuti"));
                    intent.putExtra("type", yuanwen.getText());
                    intent.putExtra("LinkTarget", LinkTarget);
                    startActivity(intent);
                }
            }
        });
        zhuanfa_fujian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();

                if (LinkTarget != null) {
                    Intent intent = new Intent(EmailDetailActivity.this, NewEmailActivity.class);
                    intent.putExtra("zhuti", row.getValue("zhuti"));
                    intent.putExtra("type", tvAdd.getText());
                    intent.putExtra("LinkTarget", LinkTarget);
                    startActivity(intent);
                }

            }
        });

    }
    //listView
    private void initAdapter() {
        // Called only when getData found at least one attachment; a click hands the name back to
        // getFile in URL-encoded form.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EmailDetailActivity.this);
        listView.setLayoutManager(linearLayoutManager);
        listView.addItemDecoration(new DividerItemDecoration(EmailDetailActivity.this,
                DividerItemDecoration.VERTICAL));
        EmailAttAdapter adapter = new EmailAttAdapter(this, fileList);
        listView.setAdapter(adapter);
        adapter.setOnItemClick(new OnItemClick() {
            @Override
            public void onItemRowClick(String fileName) {
                // Names in fileList are decoded, so this re-encodes them for the download URL and
                // the cache key; for example report v1.pdf becomes report+v1.pdf.
                fileName = URLEncoder.encode(fileName);
                getFile(fileName);

            }
        });
    }

    private void getFile(final String fileName) {
        Log.e("asdffdff","Asd");
        // The URL is built from the encoded name and the current token before any branch is
        // chosen.
        String url = EmailHelpers.DownloadFile(db, row.getValue("rowid1"), fileName, token);
        try {
            fileName1 = URLDecoder.decode(fileName,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Matching is by substring on the encoded name; archive and diagram types open
        // AttachFilActivity without any file data.
        if (fileName.contains("zip")||fileName.contains("rar")||fileName.contains("vsd")||fileName.contains("csv")){
            Intent intent = new Intent(EmailDetailActivity.this, AttachFilActivity.class);
            startActivity(intent);
        } else {
            // A cache hit opens a viewer directly: image extensions go to AttachImageviewActivity
            // with type Email1, and anything else goes to AttachImageActivity with type Email.
            if (MyApplication.attachmentCache!=null&& MyApplication.attachmentCache.containsKey(rowid1+fileName)){
                if (fileName.contains(".png")||fileName.contains(".jpeg")||fileName.contains(".tiff")
                        ||fileName.contains(".jpg")||fileName.contains(".JPG")||fileName.contains(".gif")){

                    Intent intent = new Intent(EmailDetailActivity.this, AttachImageviewActivity.class);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("isHtml", true);
                    intent.putExtra("type", "Email1");
                    intent.putExtra("dbName",rowid1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(EmailDetailActivity.this, AttachImageActivity.class);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("isHtml", true);
                    intent.putExtra("type", "Email");
                    intent.putExtra("dbName",rowid1);
                    startActivity(intent);
                }
            }
            else {
                if (mtoast == null) {
                    View view = View.inflate(this, R.layout.view_custoast, null);
                    mtoast = new Toast(this);
                    mtoast.setView(view);
                    mtoast.setDuration(Toast.LENGTH_SHORT);
                    mtoast.setGravity(Gravity.CENTER, 10, 10);
                    tv1 = (TextView) view.findViewById(R.id.TextViewInfo);
                }
                tv1.setText("正在获取中...");
                mtoast.show();

                // On a cache miss, a progress toast is shown and the file is downloaded; a null or
                // empty result ends silently after that toast.
                SocketClient.getInstance().fetchLargeBytes(url, new BytesResponseCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] b) {
                        if (b != null && b.length > 0) {

                            Msgobj12 msgobj = new Msgobj12();
                            // Order matters: doc is tested before xls, ppt and images, so
                            // report.docx goes to doc2pdf, and any name containing doc takes this
                            // branch whatever its extension.
                            if ( fileName.contains("doc")||fileName.contains("Doc")){
                                msgobj.data = b;
                                msgobj.type = InfoType.doc2pdf;
                                // Office files are sent off for conversion, and the converted
                                // bytes, not the download, are what get cached and shown.
                                getFileStream(fileName,msgobj,"Email");
                            } else if (fileName.contains("xls")){
                                msgobj.data = b;
                                msgobj.type = InfoType.xls2pdf;
                                getFileStream(fileName,msgobj,"Email");
                            } else if (fileName.contains("ppt")){
                                msgobj.data = b;
                                msgobj.type = InfoType.ppt2pdf;
                                getFileStream(fileName,msgobj,"Email");
                            } else if (fileName.contains(".png")||fileName.contains(".jpeg")||fileName.contains(".tiff")
                                    ||fileName.contains(".jpg")||fileName.contains(".JPG")||fileName.contains(".gif")){
                                // Images and other types cache the raw bytes under rowid1 plus the
                                // encoded name, so the next tap on the same attachment takes the
                                // cache-hit branch above.
                                MyApplication.attachmentCache.put(rowid1+fileName,b);
                                Intent intent = new Intent(EmailDetailActivity.this, AttachImageviewActivity.class);
                                intent.putExtra("fileName", fileName);
                                intent.putExtra("isHtml", true);
                                intent.putExtra("type", "Email1");
                                intent.putExtra("dbName",rowid1);
                                startActivity(intent);
                            }else {
                                MyApplication.attachmentCache.put(rowid1+fileName,b);

                                Intent intent = new Intent(EmailDetailActivity.this, AttachImageActivity.class);
                                intent.putExtra("fileName", fileName);
                                intent.putExtra("isHtml", true);
                                intent.putExtra("type", "Email");
                                intent.putExtra("dbName",rowid1);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Sends the downloaded bytes for conversion. A non-empty reply is cached under the same key
     * getFile checks, then AttachImageActivity opens with downType. Any other reply shows a
     * download-failed toast.
     */
    private void getFileStream(final String fileName, Msgobj12 msgobj, final String downType){
        SocketClient.getInstance().sendBinary(msgobj, new BytesResponseCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                if (bytes != null && bytes.length > 0) {
                    MyApplication.attachmentCache.put(rowid1+fileName,bytes);
                    Intent intent = new Intent(EmailDetailActivity.this, AttachImageActivity.class);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("isHtml", true);
                    intent.putExtra("type", downType);
                    intent.putExtra("dbName",rowid1);
                    startActivity(intent);
                } else {
                    Toast.makeText(EmailDetailActivity.this, "下载失败...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getData(final String rowid) {
        // Clears the shared name map before each fetch, including the repeat after a fresh login.
        MyApplication.nameMap.clear();

        // Same value as the rowid argument passed from onCreate; the retry after a fresh login
        // reuses it.
        final String rowid1 = row.getValue("rowid1");
        String url = EmailHelpers.Form(db, rowid, token);

        SocketClient.getInstance().fetchBytes(url, new BytesResponseCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] b) {
                // Cleared first so a repeated response does not duplicate entries.
                fileList.clear();
                try {

                    // The page is decoded as GB18030 before any matching, since the login check
                    // compares against Chinese text and must agree with the page's encoding.
                    String youjian2= new String(b, "GB18030");
                    Log.e("asdggg",youjian2);

                    // The login page came back: the session expired, log in again and retry
                    if (youjian2.contains("欢迎登录")) {
                        // A null session id ends here with nothing shown; otherwise the fetch
                        // repeats with the session id it gives.
                        token = EmailHelpers.reLogin();
                        if (token != null)
                            getData(rowid1);
                    } else {

                        Log.e("youjian2",youjian2);
                        // Without DOTALL the tag must sit on one line; the group stops at the
                        // closing quote, so value="abc"> yields abc.
                        String link_target = "<.*name=\"LinkTarget\".*?value=\"(.*?)\"";
                        Pattern pattern = Pattern.compile(link_target);
                        Matcher matcher = pattern.matcher(youjian2);
                        // If several tags match, the loop keeps the last one.
                        while (matcher.find()) {
                            LinkTarget = matcher.group(1);
                        }

                        String postDate = "<.*name=\"PostedDate\".*?value=\"(.*?)\"";
                        Pattern pattern1 = Pattern.compile(postDate);
                        Matcher matcher1 = pattern1.matcher(youjian2);
                        while (matcher1.find()) {
                            date = matcher1.group(1);
                        }
                        // [\s\S] lets the body value span line breaks, unlike the two patterns
                        // above; the capture still ends at the first double quote.
                        String body = "<.*name=\"Body\".*?value=\"([\\s\\S]*?)\"";
                        Pattern pattern2 = Pattern.compile(body);
                        Matcher matcher2 = pattern2.matcher(youjian2);
                        while (matcher2.find()) {
                            EmailDetailActivity.this.body = matcher2.group(1);
                            // Strips escaped non-breaking-space entities, so a&amp;nbsp;b becomes
                            // ab.
                            EmailDetailActivity.this.body = EmailDetailActivity.this.body.replace("&amp;nbsp;","");
                        }
                        // Fills MyApplication.urlMap from the same page before the attachment list
                        // is built.
                        parseHtml(youjian2);
                        Log.e("sadfsdfg",youjian2);
                        // The result is split on commas below, and each piece is URL-decoded.
                        String fileListString = EmailHelpers.GetFileList(rowid1, youjian2);

                        Log.e("for",fileListString+"==");
                        if (fileListString != null && fileListString.trim().length() > 0) {

                            String[] files = fileListString.split(",");
                            for (int i = 0; i < files.length; i++) {
                                // Blank or whitespace-only pieces are skipped; for example
                                // a.pdf,,b%20c.pdf yields the two entries a.pdf and b c.pdf.
                                if (files[i].trim().length() == 0)
                                    continue;

                                String str = URLDecoder.decode(files[i], "utf-8");
                                fileList.add(str);
                            }
                        }

                        // With no attachments the list never gets an adapter.
                        if (fileList.size() > 0) {
                            initAdapter();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    // Collects the onclick handler of every input element that has no name attribute, keyed by id
    private void parseHtml(String html) {  Document doc = Jsoup.parse(html);
        Elements ele = doc.select("input");
        for (Element element: ele) {

            if ( !element.attributes().hasKey("name")) {

                String id = element.attr("id");
                String onclick = element.attr("onclick");

                // Inputs without an id all map to the same key, and a later element overwrites an
                // earlier one with the same id.
                MyApplication.urlMap.put(id, onclick);
            }
        }
    }
}
