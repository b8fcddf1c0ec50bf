/*
 * Shows an email's attachment names in a list and opens the matching viewer when one is tapped.
 * onCreate splits the newline-separated "fileNames" argument into fileNameList. onCreateView reads
 * the session token and web-service address, then builds the adapter. A tap either opens a cached
 * file at once or starts a background download through getFile. The download result returns to the
 * main thread through mHandler, which opens the viewer or, through showDialog, offers a retry;
 * count tracks failures across retries until the view is destroyed.
 */
package com.example.netvmeet.newoa.fragment;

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
import com.fentara.netsocket.tool.FileTool;
import com.example.netvmeet.newoa.Hepers;
import com.example.netvmeet.newoa.adapter.EmailAttAdapter;
import com.example.netvmeet.newoa.onclick.OnItemClick;
import com.example.netvmeet.oldOA.activity.AttachImageActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DialogUtil;
import com.example.netvmeet.dravevo.AttachFilActivity;
import com.example.netvmeet.dravevo.AttachImageviewActivity;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 附件
 */
public class EmailAttachmentFragment extends Fragment {
    private RecyclerView listView;
    private String fileName1;
    private String DbName;
    private String DbId;
    private TextView textView;
    private String token;
    private String webservice;
    public static final int MSG_DOWN_OK = 1;
    public static final int MSG_DOWN_FAIL = 2;
    private TextView tv1;
    private Toast mtoast;
    /**
     * Filled once in onCreate and handed to the adapter, so it holds the names exactly as the
     * arguments gave them, prefixes included.
     */
    private List<String> fileNameList = new ArrayList<>();
    private EmailAttAdapter attAdapter;
    /**
     * Number of failed downloads shown in dialogs since the view was created; showDialog reads it
     * to choose the message.
     */
    private int count = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle must be set, and it supplies the raw name list plus the two
        // identifiers used for caching and downloading.
        Bundle arguments = getArguments();
        String fileNames = arguments.getString("fileNames");
        DbName = arguments.getString("DbName");
        DbId = arguments.getString("DbId");
        String[] names = null;
        // The list is replaced only when the string has non-blank content, e.g. "a.doc\nb.pdf"
        // gives ["a.doc", "b.pdf"]; a null or blank value leaves it empty, so no adapter is built
        // later.
        if(fileNames != null && (fileNames.trim().length() >0|| !fileNames.equals(""))){
            names = fileNames.split("\n");
            Log.e("fileNamessd",fileNames);
            if(fileNames.trim().length()!=0){
                fileNameList.clear();
                fileNameList.addAll(Arrays.asList(names));
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting here means a recreated view starts again with the first-level retry prompt.
        count = 0;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_eamil_list, null);
        listView = (RecyclerView) view.findViewById(R.id.groupMember_email_list);
        textView = (TextView) view.findViewById(R.id.empty_tv);
        // The login row for this device, keyed by MyApplication.macAddress, supplies the session
        // token and service address that every download below needs.
        Tbl tbl = MyApplication.oaSet2.getTable("oapwdlist");
        tbl.load();
        Row row = tbl.rowMap.get(MyApplication.macAddress);
        token = row.getValue("sessionid");
        webservice = row.getValue("webservice");
        //创建适配器
        if (fileNameList.size() != 0) {
            initAdapter();
        }
        // Clears the local attachment folder each time the view is built, so earlier downloads are
        // not reused from disk.
        FileTool.deleteRecursive(new java.io.File("/storage/emulated/0/OANEW/"));
        return view;
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        EmailAttAdapter adapter = new EmailAttAdapter(getActivity(),fileNameList);
        listView.setAdapter(adapter);
        // The click handler receives the displayed name and turns it into the name used for the
        // cache key and the download.
        adapter.setOnItemClick(new OnItemClick() {
            @Override
            public void onItemRowClick(String itemValue) {
                // Prefix mapping: "正文：.doc" becomes "zhengwen.doc" and "正文：.pdf" becomes
                // "zhengwen.pdf". Any other 正文： name just loses the prefix, e.g. "正文：a.doc"
                // becomes "a.doc". 草稿： and 办理单： become "caogao" and "banlidan" followed by the
                // rest of the name.
                if(itemValue.contains("正文：")){
                    if(itemValue.equals("正文：.doc")){
                        itemValue = itemValue.replace("正文：", "zhengwen");
                    }else if(itemValue.equals("正文：.pdf")){
                        itemValue = itemValue.replace("正文：", "zhengwen");
                    }else{
                        itemValue = itemValue.replace("正文：", "");
                    }
                }else if(itemValue.contains("草稿：")){
                    itemValue = itemValue.replace("草稿：", "caogao");
                }else if(itemValue.contains("办理单：")){
                    itemValue = itemValue.replace("办理单：", "banlidan");
                }
                // The match is a substring test on the whole name, not an extension check, and
                // these types only open AttachFilActivity with no extras, so the file itself is
                // never passed on.
                if(itemValue.contains("zip")||itemValue.contains("rar")||itemValue.contains("vsd")||itemValue.contains("csv")){
                    Intent intent = new Intent(getActivity(), AttachFilActivity.class);
                    startActivity(intent);
                }else{
                    // Cached entries are keyed by DbId followed by the mapped name; a hit skips
                    // the download entirely.
                    if(MyApplication.fileCache!=null&&MyApplication.fileCache.containsKey(DbId+itemValue)){
                        // The same image test appears in mHandler, so images go to
                        // AttachImageviewActivity and everything else to AttachImageActivity, in
                        // both cases with the same four extras.
                        if (itemValue.contains(".png")||itemValue.contains(".jpeg")||itemValue.contains(".tiff")|| itemValue.contains(".jpg")||itemValue.contains(".JPG")||itemValue.contains(".gif")) {
                            Intent intent = new Intent(getActivity(), AttachImageviewActivity.class);
                            intent.putExtra("fileName",itemValue);
                            intent.putExtra("isHtml",true);
                            intent.putExtra("type","NEWOA");
                            intent.putExtra("dbName",DbId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), AttachImageActivity.class);
                            intent.putExtra("fileName",itemValue);
                            intent.putExtra("isHtml",true);
                            intent.putExtra("type","NEWOA");
                            intent.putExtra("dbName",DbId);
                            startActivity(intent);
                        }
                    }else{
                        // The custom toast is built once and reused, so repeated taps update one
                        // toast instead of stacking new ones.
                        if (mtoast == null) {
                            View v = View.inflate(getContext(), R.layout.view_custoast, null);
                            mtoast = new Toast(getContext());
                            mtoast.setView(v);
                            mtoast.setDuration(Toast.LENGTH_SHORT);
                            mtoast.setGravity(Gravity.CENTER, 10, 10);
                            tv1 = (TextView) v
                                    .findViewById(R.id.TextViewInfo);

                        }
                        tv1.setText("正在加载中...");
                        mtoast.show();
                        // The name passed here is already mapped, so getFile's own mapping
                        // normally falls through to its final branch.
                        getFile(itemValue);
                    }
                }
            }
        });
    }
    //通过文件名下载附件
    private void getFile(final String fileName) {
        // Repeats the click handler's prefix mapping so that a retry from showDialog, which passes
        // the pre-mapping name from a failure, resolves to the same download name.
        if(fileName.contains("正文：")){
            if(fileName.equals("正文：.doc")){
                fileName1 = fileName.replace("正文：", "zhengwen");
            }else if(fileName.equals("正文：.pdf")){
                fileName1 = fileName.replace("正文：", "zhengwen");
            }else{
                fileName1 = fileName.replace("正文：", "");
            }
        }else if(fileName.contains("草稿：")){
            fileName1 = fileName.replace("草稿：", "caogao");
        }else if(fileName.contains("办理单：")){
            fileName1 = fileName.replace("办理单：", "banlidan");
        }else{
            fileName1 = fileName;
        }
        final String downName = fileName1;
        // The network call runs off the main thread, and its outcome is posted back through
        // mHandler rather than touching views here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "ok" counts as success; any other return is treated as a
                // failure.
                if (Hepers.downLoad(DbName, DbId, downName,token,webservice).equals("ok")) {
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_DOWN_OK;
                    // Success carries the mapped name, which the viewer uses to find the file.
                    message.obj = downName;
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_DOWN_FAIL;
                    // Failure carries the name getFile received, so a retry repeats the same
                    // mapping.
                    message.obj = fileName;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWN_OK:
                    String fileName = (String) msg.obj;
                    // A null context means the fragment is detached, and the result is then
                    // dropped without opening anything.
                    if (getContext() != null) {
                        if (fileName.contains(".png")||fileName.contains(".jpeg")||fileName.contains(".tiff")|| fileName.contains(".jpg")||fileName.contains(".JPG")||fileName.contains(".gif")) {

                            Intent intent = new Intent(getActivity(), AttachImageviewActivity.class);
                            intent.putExtra("fileName",fileName);
                            intent.putExtra("isHtml",true);
                            intent.putExtra("type","NEWOA");
                            intent.putExtra("dbName",DbId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), AttachImageActivity.class);
                            intent.putExtra("fileName",fileName);
                            intent.putExtra("isHtml",true);
                            intent.putExtra("type","NEWOA");
                            intent.putExtra("dbName",DbId);
                            startActivity(intent);
                        }
                    }
                    break;
                case MSG_DOWN_FAIL:
                    String fn = (String) msg.obj;
                    // The retry dialog is shown only while the fragment still has a context.
                    if (getContext() != null) {
                        showDialog(fn);
                    }
                    break;
            }
        }
    };

    //提示选择是否重新下载
    private void showDialog(final String fn) {
        // With count starting at 0, the first three failures (count 1 to 3) get the plain retry
        // prompt; the fourth and every later failure get the message about contacting maintenance.
        count++;
        if (count <= 4&&count!=4) {
            DialogUtil.getInstance().showConfirmDialog(getContext(), "文件下载失败，是否重新下载？", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming simply starts another download, and a further failure comes back
                    // here with count one higher.
                    getFile(fn);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // This prompt still offers another download on confirm; only the wording differs from
            // the first branch.
            DialogUtil.getInstance().showConfirmDialog(getContext(), "无法获取此附件，请联系运维人员也可继续下载", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getFile(fn);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
        }
    }
}
