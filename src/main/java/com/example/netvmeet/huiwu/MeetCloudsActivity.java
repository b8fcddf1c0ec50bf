/*
 * Lists a meeting's document attachments from a socket server and lets the user download and open
 * them. A background thread asks the server for the folder's file list, keeps only Office and PDF
 * names, and swaps them into the shared nodes list on the main thread. A handler message then
 * binds the list adapter and installs the click listener. Clicks either start a download through
 * SocketUtil or open a viewer activity, depending on the value kept for the node's uri in
 * Shared.settings. Broadcasts from the socket layer reset download state, set the adapter filter,
 * refresh the list or reload it.
 */
package com.example.netvmeet.huiwu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.activity.MsgTextActivity;
import com.example.netvmeet.activity.MyVideoActivity;
import com.example.netvmeet.activity.SingleImageActivity;
import com.example.netvmeet.cloudstree.CloudsTreeAdapter;
import com.example.netvmeet.cloudstree.CloudsTreeListViewAdapter;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.music.MusicActivity;
import com.example.netvmeet.scrawl.ScrawlActivityPerPage2;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Shared;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SocketObj;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 云空间
 */
public class MeetCloudsActivity extends BaseActivity {
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private CloudsReceiver receiver;
    private List<Node> nodes; // 显示的节点
    private ListView cloudsListView;  // 列表框
    private CloudsTreeAdapter cloudsAdapter; // 适配器
    /**
     * Message code sent after each list load; the handler then binds the adapter and installs the
     * click listener.
     */
    private int msgDataLoaded = 10;
    /**
     * Message code sent right after msgDataLoaded; the handler then shows the refresh header.
     */
    private int msgShowHeader = 20;
    /**
     * Server-side folder holding the meeting's attachments. It is built once in initAttachDir and
     * passed to every list load and to downloads of top-level nodes.
     */
    private String attachDir;
    /**
     * 接受handler信息
     */
    private Handler handler = new Handler() {
        // The handler is created in a field initializer while the activity is constructed, so it
        // runs on the main thread. Its messages arrive after the Runnable that loadFileList posts,
        // because both use the same queue and the post is made first. The list is therefore
        // already replaced when this code runs.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgDataLoaded) {
                if (nodes == null) {
                    nodes = new ArrayList<Node>();
                } else {
                    // While nodes exists, each load builds a new adapter over the same list and
                    // puts it on the list view in place of the previous one.
                    cloudsAdapter = new CloudsTreeAdapter(cloudsListView,
                            MeetCloudsActivity.this, nodes);
                    cloudsListView.setAdapter(cloudsAdapter);
                }
                cloudsListView.setAdapter(cloudsAdapter);
                if (cloudsAdapter == null) {
                    cloudsAdapter = new CloudsTreeAdapter(cloudsListView,
                            MeetCloudsActivity.this, nodes);
                } else {
                    cloudsAdapter.notifyDataSetChanged();
                }
                // 给item添加监听
                cloudsAdapter
                        .setOnNodeClickListener(new CloudsTreeListViewAdapter.OnNodeClickListener() {
                            public void onClick(Node node, int position) {
                                // What a click does depends on the Shared.settings value for the
                                // node's uri. A value of "1" is switched to "2" and a download is
                                // requested. A value of "3" opens the local copy. Any other value
                                // does nothing here.
                                if (Shared.settings.get(node.getUri()).equals("1")) {
                                    Shared.settings.remove(node.getUri());
                                    Shared.settings.put(node.getUri(), "2");
                                    cloudsAdapter.notifyDataSetChanged();
                                    if (node.isFile()) {
                                        // Office and PDF files are not fetched as they are. The
                                        // request asks for a directory named after the uri plus
                                        // ".vPdf", stored under userDataDir. For example, uri
                                        // "attach/7/a.ppt" asks for "attach/7/a.ppt.vPdf".
                                        if (node.getName().endsWith(".ppt")
                                                || node.getName().endsWith(".pptx")
                                                || node.getName().endsWith(".pdf")
                                                || node.getName().endsWith(".doc")
                                                || node.getName().endsWith(".docx")
                                                || node.getName().endsWith(".xlsx")
                                                || node.getName().endsWith(".xls")) {
                                            // 请求 .vPdf
                                            String dir = node.getUri();
                                            SocketUtil
                                                    .downloadDirectory(new GetFileInfo(
                                                                    null, dir + ".vPdf",
                                                                    MyApplication.userDataDir,
                                                                    null, MyApplication.socketObj
                                                            .getHost(),
                                                            MyApplication.socketObj.getPort(),
                                                            1, PathType.company.value(),
                                                            MyApplication.socketObj));
                                        } else {
                                            // Other files are fetched by name from the parent
                                            // node's uri. A node with no parent uses attachDir,
                                            // then "/", then the device mac address as its folder.
                                            String path = node.getParent() == null
                                                    ? attachDir
                                                    + "/"
                                                    + MyApplication.macAddress
                                                    : node.getParent().getUri();
                                            SocketUtil.downloadFile(
                                                    new GetFileInfo(node.getName(),
                                                            path, path,
                                                            MyApplication.userDataDir,
                                                            MyApplication.socketObj.getHost(),
                                                            MyApplication.socketObj.getPort(),
                                                            1, PathType.company.value(),
                                                            MyApplication.socketObj), null);
                                        }
                                    }
                                } else if (Shared.settings.get(node.getUri()).equals("3")) {
                                    // The viewer is chosen by the node's icon resource, not by its
                                    // file name.
                                    if (node.isFile()) {
                                        if (node.getImage() == R.drawable.file_xls
                                                || node.getImage() == R.drawable.file_word
                                                || node.getImage() == R.drawable.file_ppt
                                                || node.getImage() == R.drawable.file_pdf) {
                                            // Opens the same ".vPdf" directory that the download
                                            // branch requested, in the page viewer.
                                            Intent i = new Intent();
                                            i.setClass(MeetCloudsActivity.this,
                                                    ScrawlActivityPerPage2.class);
                                            i.putExtra("InfoType", "vpdf");
                                            i.putExtra("path", node.getUri() + ".vPdf");
                                            i.putExtra("flag", "VpdfActivity");
                                            startActivity(i);
                                        } else if (node.getImage() == R.drawable.file_picture) {
                                            // 图片的处理

                                            Intent intent = new Intent(
                                                    MeetCloudsActivity.this,
                                                    SingleImageActivity.class);
                                            // The image path is userDataDir followed directly by
                                            // the uri, with no separator added here.
                                            intent.putExtra("img_path",
                                                    MyApplication.userDataDir
                                                            + node.getUri());
                                            intent.putExtra("back_name", "返回");
                                            intent.putExtra("show_share", true);
                                            startActivity(intent);

                                        } else if (node.getImage() == R.drawable.file_txt) {
                                            Intent i = new Intent(MeetCloudsActivity.this,
                                                    MsgTextActivity.class);
                                            try {
                                                String filePath = MyApplication.userDataDir
                                                        + node.getUri();
                                                // The charset comes from the file's first two bytes
                                                // (see detectCharset). The file is read only if it
                                                // exists and is a regular file.
                                                String code = detectCharset(filePath);
                                                File textFile = new File(filePath);
                                                if (textFile.isFile() && textFile.exists()) {
                                                    InputStreamReader read = new InputStreamReader(
                                                            new FileInputStream(textFile), code);
                                                    BufferedReader reader = new BufferedReader(
                                                            read);
                                                    try {
                                                    String text = "";
                                                    String line = "";
                                                    // readLine strips line endings and the lines are
                                                    // joined with nothing between them, so the text is
                                                    // passed on as a single line.
                                                    while ((line = reader.readLine()) != null) {
                                                        text = text + line;
                                                    }
                                                    i.putExtra("msg", text);
                                                    startActivity(i);
                                                    } finally {
                                                        // Closing the reader in finally releases the file
                                                        // even if reading fails. Any exception, including an
                                                        // unsupported charset name, is printed and no
                                                        // activity starts.
                                                        read.close();
                                                    }
                                                } else {
                                                    Toast.makeText(MeetCloudsActivity.this,
                                                            "找不到指定的文件", Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else if (node.getImage() == R.drawable.file_video) {
                                            Intent videoIntent = new Intent(MeetCloudsActivity.this,
                                                    MyVideoActivity.class);
                                            String filePath = MyApplication.userDataDir
                                                    + "/" + node.getUri();
                                            // Nothing happens when the local video file is absent.
                                            if (new File(filePath).exists()) {
                                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                                mmr.setDataSource(filePath);
                                                // A frame from the video gives the picture size that
                                                // the player receives as width and height.
                                                Bitmap mBitmap = mmr.getFrameAtTime();
                                                try {
                                                    mmr.release();
                                                } catch (java.io.IOException e) {
                                                    // release() declares IOException from API 29
                                                }

                                                int iWidth = mBitmap.getWidth();
                                                int iHeight = mBitmap.getHeight();

                                                videoIntent.putExtra("width", iWidth);
                                                videoIntent.putExtra("height", iHeight);
                                                videoIntent.putExtra("path", filePath);
                                                // A 1920x1080 frame gives "W". A 720x1280 or a
                                                // square frame gives "H".
                                                if (iWidth > iHeight) {
                                                    videoIntent.putExtra("type", "W");
                                                } else {
                                                    videoIntent.putExtra("type", "H");
                                                }
                                                startActivity(videoIntent);
                                            }

                                        } else if (node.getImage() == R.drawable.file_music) {
                                            Intent musicIntent = new Intent(MeetCloudsActivity.this,
                                                    MusicActivity.class);
                                            String filePath = MyApplication.userDataDir
                                                    + "/" + node.getUri();
                                            musicIntent.putExtra("path", filePath);
                                            // "Dir" is the path with the node's name removed. For
                                            // example, "/d/attach/7/a.mp3" with name "a.mp3" gives
                                            // "/d/attach/7/". replace removes every occurrence of
                                            // the name.
                                            musicIntent.putExtra("Dir", filePath.replace(
                                                    node.getName(), ""));
                                            startActivity(musicIntent);
                                        } else {
                                            Toast.makeText(MeetCloudsActivity.this,
                                                    "未知的文件格式", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                            }
                        });

            } else if (msg.what == msgShowHeader) {
                // The header stays hidden while a load runs and appears only once this second
                // message arrives.
                t_head.setVisibility(View.VISIBLE);
            }
        }


    };

    /**
     * Reads only the first two bytes of the file and closes it right away, then maps that 16-bit
     * value to a charset name.
     */
    private String detectCharset(String filepath) throws IOException {

        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(
                filepath));
        // Bytes EF BB give (0xEF << 8) + 0xBB = 0xEFBB, which selects UTF-8. Bytes FF FE give
        // 0xFFFE and FE FF give 0xFEFF.
        int p = (bin.read() << 8) + bin.read();
        bin.close();
        String code = "GBK";
        switch (p) {
            case 0xefbb:
                code = "UTF-8";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            // Any other start, including an empty file where both reads return -1 and p is -257,
            // falls back to GBK.
            default:
                code = "GBK";
        }
        return code;
    }

    /**
     * The order matters. attachDir and nodes must exist before loadNodesAsync starts its thread,
     * and the receiver is registered before any download can report back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clouds);
        /**
         * 注册广播
         */
        registerCloudsReceiver();
        initAttachDir();
        nodes = new ArrayList<Node>();
        initViews();
        // Hidden until the first load posts msgShowHeader.
        t_head.setVisibility(View.GONE);
        this.loadNodesAsync();
        t_head.setBackgroundResource(R.drawable.contact_update);
        t_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                t_head.startAnimation(Util.createRotateAnimation(0, 360, 500));
                // The reload waits 500 ms, the length of the rotation. It clears nodes first,
                // and loadFileList replaces the list when the load finishes.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (nodes != null)
                                    nodes.clear();
                                loadNodesAsync();

                            }
                        }
                        , 500);
            }
        });
    }

    /**
     * Runs the socket request off the main thread, then sends the bind message and then the header
     * message, in that order.
     */
    private void loadNodesAsync() {
        // 获取data数据
        new Thread() {
            public void run() {
                loadFileList(attachDir);
                handler.sendEmptyMessage(msgDataLoaded);
                handler.sendEmptyMessage(msgShowHeader);
            }
        }.start();
    }

    private void initAttachDir() {
        String meetingRowid = getIntent().getStringExtra("meetingRowid1");
        attachDir = "Data/rows/MEETINGSET/attach/" + meetingRowid;
    }

    private void registerCloudsReceiver() {
        // These four actions are the ones CloudsReceiver tells apart. Any other broadcast is
        // ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.socket_getfiledirSucess");
        filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        filter.addAction("iHN.chng.com.cndel");
        filter.addAction("iHN.chng.com.cncloud_update");
        receiver = new CloudsReceiver();
        registerReceiver(receiver, filter);
    }

    private void initViews() {
        cloudsListView = (ListView) findViewById(R.id.lv_clouds);
        t_back_text.setText("会议资料");
    }

    /**
     * Depth-first search for the node whose uri equals path. When a match is found, its whole
     * subtree is reset by setNodeStsToUnDown instead of being searched further.
     */
    private void removeNodeByPath(Node node, String path) {
        if (node.getUri().equals(path)) {
            setNodeStsToUnDown(node);
        } else {
            for (Node child : node.getChildren())
                removeNodeByPath(child, path);
        }
    }

    private void setNodeStsToUnDown(Node node) {
        // Every node in the subtree is marked selected and loses its Shared.settings entry, so its
        // state lookup no longer finds a value.
        node.setSelected(true);
        if (Shared.settings.containsKey(node.getUri())) {
            Shared.settings.remove(node.getUri());
        }
        for (Node child : node.getChildren())
            setNodeStsToUnDown(child);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    /**
     * Sends one request and reads the whole reply over a new socket. It returns the reply text
     * after its first 32 bytes, or null if there is no such text or any IOException occurs.
     */
    public String requestFromServer(String data, InfoType infoType,
                                     PathType type, SocketObj localInfo, String serverAddress,
                                     int ServerPort) {
        String totalData = null;
        PkgHead pkgHead = new PkgHead();
        pkgHead.setMode((byte) 3);
        pkgHead.setClientId(localInfo.getClientId());
        pkgHead.setMac("00-00-00-00-00-00");
        pkgHead.setPath(type.value());
        pkgHead.setInfoType(infoType);
        Socket socket = null;
        try {
// 将数据包内容放到byte[]中
            byte[] datas = data.getBytes("utf-8"); // 操作数据
            // The body length counts UTF-8 bytes, not characters. For example, "会议" is 2
            // characters but 6 bytes.
            pkgHead.setBodyLength((long) datas.length);
            pkgHead.setTime(0L);
// 发送数据包到服务器
            socket = new Socket(serverAddress, ServerPort);
            OutputStream outStream;
// 先发送包头(消息头)，
            outStream = socket.getOutputStream();
            // The header bytes go out before the body, on the same stream.
            outStream.write(pkgHead.toBytes(), 0, pkgHead.toBytes().length);
// 再发送内容(消息体)
            outStream.write(datas, 0, datas.length);
            byte[] buffer = new byte[1024];
            int len = -1;
            InputStream inStream = socket.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads until the server closes its side. The call blocks until then, which is why
            // callers run it on a worker thread.
            while ((len = inStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] total = baos.toByteArray();
            baos.flush();
            baos.close();
            inStream.close();
            // The first 32 bytes are skipped. A 40-byte reply yields an 8-byte body decoded as
            // UTF-8. A reply of 32 bytes or less leaves totalData null.
            if (total.length > 32) {// 如果有返回内容
                byte[] top = new byte[total.length - 32];
                System.arraycopy(total, 32, top, 0, top.length);
                totalData = new String(top, "utf-8");
            }
            socket.close();
        } catch (IOException e) {
        } finally {
            // Closes the socket on every path. An IOException is swallowed, so callers see only a
            // null result.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        pkgHead.release();
        return totalData;
    }

    // 文件列表
    public void loadFileList(String path) {
        // Blocking call that the callers run on worker threads. The reply is a list of records,
        // and each record's first '§' field is a file name.
        String filesString = requestFromServer(path, InfoType.GetFileList, PathType.company,
                MyApplication.socketObj,
                MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort());
        // A missing reply or "0" becomes an empty string. That splits into a single empty record,
        // which matches no extension and gives an empty list.
        if (filesString == null || filesString.equals("0")) {
            filesString = "";
        }
        String[] paths = filesString.split("\u221D");
        final List<Node> loaded = new ArrayList<Node>();
        for (String p : paths) {
            // Names with a ".." path segment are dropped before any node is built.
            if (hasParentSegment(p.split("§")[0])) {
                continue;
            }
            // 只将文档类文件加到列表
            if (p.trim().split("§")[0].endsWith(".ppt") || p.trim().split("§")[0].endsWith(".pptx")
                    || p.trim().split("§")[0].endsWith(".pdf") || p.trim().split("§")[0].endsWith(".doc")
                    || p.trim().split("§")[0].endsWith(".docx") || p.trim().split("§")[0].endsWith(".xlsx")
                    || p.trim().split("§")[0].endsWith(".xls")) {
                Node node = new Node();
                node.setFile(true);
                node.setName(p.split("§")[0]);
                // Nodes are collected locally and replace the shared list on the main thread, so
                // repeated loads do not add duplicate entries.
                node.setUri(path + "/" + p.split("§")[0]);
                // Every loaded node is a top-level file at level 1.
                node.setLevel(1);
                loaded.add(node);
            }

        }
        // The swap runs on the handler's main thread, so the list the adapter reads is never
        // changed from the worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                nodes.clear();
                nodes.addAll(loaded);
                if (cloudsAdapter != null) {
                    cloudsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Splits on both '/' and '\'. For example, "a/../b" and "a\ ..\b" return true, while "..b" and
     * "a..b" return false.
     */
    private static boolean hasParentSegment(String name) {
        for (String seg : name.split("[/\\\\]")) {
            if (seg.trim().equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inner class, so it reads and changes the activity's nodes, adapter and header directly.
     */
    class CloudsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For a delete broadcast, each tree with the given path is reset to the not-downloaded
            // state. An empty or missing path is ignored.
            if ("iHN.chng.com.cndel".equals(action)) {
                String path = intent.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    for (Node node : nodes) {
                        removeNodeByPath(node, intent.getStringExtra("path"));
                    }
                    if (cloudsAdapter != null) {
                        cloudsAdapter.refresh();
                    }
                }
            } else if ("iHN.chng.com.cn.socket_getfiledirSucess".equals(action)) {
                String dirName = intent.getStringExtra("dirName");
                // Only a directory ending in ".vPdf\imgs" counts. For example, "x\a.ppt.vPdf\imgs"
                // becomes "x\a.ppt.vPdf" before it is passed to setFilter.
                if (dirName.endsWith(".vPdf\\imgs")) {
                    dirName = dirName.replace("\\imgs", "");
                    if (cloudsAdapter != null) {
                        cloudsAdapter.setFilter(dirName);
                    }
                }
            } else if ("iHN.chng.com.cn.socket_getfileSuccess".equals(action)) {
                // A finished single-file download only redraws the rows.
                if (cloudsAdapter != null) {
                    cloudsAdapter.notifyDataSetChanged();
                }
            } else if ("iHN.chng.com.cncloud_update".equals(action)) {
                // Does the same as the header's refresh, without the delay: it clears the list,
                // hides the header and reloads on a new thread.
                if (nodes != null)
                    nodes.clear();
                t_head.setVisibility(View.GONE);
                new Thread() {
                    public void run() {
                        loadFileList(attachDir);
                        handler.sendEmptyMessage(msgDataLoaded);
                        handler.sendEmptyMessage(msgShowHeader);
                    }
                }.start();
            }

        }

    }

}
