/*
 * Builds the tree of remote folders and files on a worker thread. loadRootTree lists the files and
 * then the folders under rootPath, sending one socket request per list through requestServer, and
 * adds level-1 nodes to the nodes list. loadNodeChildren recurses into each folder in the same
 * way, attaching children to their parent node. Each file node also triggers requestFileInfo,
 * which downloads the node's uri plus ".vPdf" into the user data directory. An IOException in any
 * request sets failed, which run checks after the walk ends.
 */
package com.example.netvmeet.clouds.thread;

import android.os.Handler;
import android.widget.Toast;

import com.example.netvmeet.clouds.DataActivity;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SocketObj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * Loads the remote folder tree into nodes on a worker thread, then tells the handler to refresh
 * and show the header. When a request could not reach the server, the network error is shown.
 */
public class getServiceRunnable implements Runnable {

    private String rootPath;
    private Handler handler;
    private List<Node> nodes;
    /**
     * Passed as the order argument of requestServer, where setPath writes it into the packet
     * header. It is also passed as a GetFileInfo argument.
     */
    private int port;
    /**
     * Set by any request that throws IOException and never reset, so one failure anywhere in the
     * walk makes run show the error.
     */
    private boolean failed;

    public getServiceRunnable(Handler handler, String rootPath, List<Node> nodes, int port) {
        this.handler = handler;
        this.rootPath = rootPath;
        this.nodes = nodes;
        this.port = port;
    }

    @Override
    public void run() {
        loadRootTree(this.rootPath);
        if (failed) {
            // Posted through the handler so that the Toast is created on the handler's thread
            // rather than on this worker thread.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.appContext, "网络异常,请检查当前的网络连接", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Both messages are sent even after a failure, so the screen redraws with whatever nodes
        // were added before the error.
        this.handler.sendEmptyMessage(DataActivity.MSG_REFRESH);
        this.handler.sendEmptyMessage(DataActivity.MSG_SHOW_HEAD);
    }


    public void loadNodeChildren(Node parentNode) {

        // Sends a refresh as each level-1 folder starts loading, so the screen can redraw folder
        // by folder rather than only at the end.
        if (parentNode.getLevel() == 1) {
            this.handler.sendEmptyMessage(DataActivity.MSG_REFRESH);
        }

        String resultStr = requestServer(parentNode.getUri(),
                InfoType.GetDirList, MyApplication.socketObj,
                MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(),
                this.port);
        // A null result (I/O error, reply too short, or "nil") and "0" are both treated as an
        // empty listing; run shows the network error after an I/O error.
        if (resultStr == null || resultStr.equals("0")) {
            resultStr = "";
        }
        String[] folderArray = resultStr.split("\u221d");
        for (String content : folderArray) {
            if (content.trim().length() == 0) {
                continue;
            }
            // .vPdf entries are left out of the tree; requestFileInfo fetches the uri + ".vPdf"
            // for each file instead.
            if (content.endsWith(".vPdf")) {
                continue;
            }
            Node child = new Node();
            child.setName(content);
            child.setParent(parentNode);
            child.setLevel(child.getParent().getLevel() + 1);
            // A child's uri is the parent uri plus "/" plus the entry name. Example: parent
            // "/root/docs" and entry "x" give "/root/docs/x".
            child.setUri(parentNode.getUri() + "/" + content);
            parentNode.getChildren().add(child);
            // Recursion is depth-first: a folder's whole subtree is loaded before its next
            // sibling, and before this node's file list is requested.
            loadNodeChildren(child);
        }
        // files under this node
        String rootFileStr = requestServer(parentNode.getUri(),
                InfoType.GetFileList, MyApplication.socketObj,
                MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), this.port);
        if (rootFileStr == null || rootFileStr.equals("0")) {
            rootFileStr = "";
        }

        String[] fileArray = rootFileStr.split("\u221d");
        for (Object content : fileArray) {
            if (((String) content).trim().length() == 0) {
                continue;
            }
            Node child = new Node();
            child.setFile(true);
            child.setName(((String) content).split("\u00a7")[0]);
            child.setFileTime(((String) content).split("\u00a7")[1]);
            child.setUri(parentNode.getUri() + "/" + ((String) content).split("\u00a7")[0]);
            child.setParent(parentNode);
            parentNode.getChildren().add(child);
            child.setLevel(child.getParent().getLevel() + 1);
            requestFileInfo(child);
        }
    }

    /**
     * Root files are requested and added before root folders, so all level-1 file nodes come ahead
     * of level-1 folder nodes in nodes. Root nodes get no parent.
     */
    public void loadRootTree(String path) {
        String rootFileStr = requestServer(path, InfoType.GetFileList, MyApplication.socketObj, MyApplication.socketObj.getHost(), MyApplication.socketObj.getPort(), this.port);
        if (rootFileStr == null || rootFileStr.equals("0")) {
            rootFileStr = "";
        }
        String[] rootFileArray = rootFileStr.split("\u221d");
        Node rootNode = null;
        for (Object content : rootFileArray) {
            if (((String) content).trim().length() == 0) {
                continue;
            }
            rootNode = new Node();
            rootNode.setFile(true);
            rootNode.setName(((String) content).split("\u00a7")[0]);
            rootNode.setFileTime(((String) content).split("\u00a7")[1]);
            rootNode.setUri(path + "/" + ((String) content).split("\u00a7")[0]);
            rootNode.setLevel(1);
            this.nodes.add(rootNode);
            requestFileInfo(rootNode);
        }


        String resultStr = requestServer(path,
                InfoType.GetDirList, MyApplication.socketObj,
                MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(), this.port);

        if (resultStr == null || resultStr.equals("0")) {
            resultStr = "";
        }

        rootNode = null;
        try {
            String[] folderArray = resultStr.split("\u221d");
            for (Object content : folderArray) {
                // Thread.interrupted clears the interrupt flag as it reads it. Checking once per
                // top-level folder stops the walk between folders, and the thrown exception lands
                // in the catch below. Nodes added so far are kept, and a folder already being
                // walked by loadNodeChildren finishes first.
                if (Thread.interrupted()) {
                    System.out.println("The Thread had alreday stop,exit!");
                    throw new Exception();
                }
                if (((String) content).trim().length() == 0) {
                    continue;
                }
                if (((String) content).endsWith(".vPdf")) {
                    continue;
                }
                rootNode = new Node();
                rootNode.setName(((String) content));
                rootNode.setUri(path + "/" + ((String) content));
                rootNode.setLevel(1);
                this.nodes.add(rootNode);
                loadNodeChildren(rootNode);
            }

        } catch (Exception e) {
            System.out.println("TestThread Catch ");
            e.printStackTrace();
        }

    }

    /**
     * Null nodes and folder nodes return without any request.
     */
    private void requestFileInfo(Node node) {
        if (node == null)
            return;
        if (!node.isFile()) {
            return;
        }
        // Only nodes marked through setFile(true) (file entries) reach this request.
        GetFileInfo info = new GetFileInfo(null, node.getUri() + ".vPdf",
                MyApplication.userDataDir, null, MyApplication.socketObj.getHost(),
                MyApplication.socketObj.getPort(), 1,
                this.port, MyApplication.socketObj);
        SocketUtil.downloadDirectory(info);

    }

    /**
     * Sends one request per socket. A PkgHead header carries mode 3, the client id, the order
     * value as path, the info type and the body length, and the path bytes follow it. The reply is
     * read until the server closes the stream. Returns the reply body after the header as UTF-8.
     * Returns null when the reply is 32 bytes or shorter, when the body is "nil", or when an
     * IOException occurs.
     */
    public String requestServer(String path,
                                InfoType infoType,
                                SocketObj mySendObj,
                                String dst_ip,
                                int dst_port, int order) {
        PkgHead pkg = new PkgHead();
        pkg.setMode((byte) 3);
        pkg.setClientId(mySendObj.getClientId());
        pkg.setMac("00-00-00-00-00-00");
        pkg.setPath(order);
        pkg.setInfoType(infoType);
        String str = null;
        Socket socket = null;
        try {
            byte[] data = path.getBytes("utf-8");
            // The body length counts UTF-8 bytes, not characters, and must match the data written
            // next. Example: a path of three Chinese characters is 9 bytes.
            pkg.setBodyLength((long) data.length);
            pkg.setTime((long) 0);
            socket = new Socket(dst_ip, dst_port);
            OutputStream writer = socket.getOutputStream();
            writer.write(pkg.toBytes(), 0, pkg.toBytes().length);
            writer.write(data, 0, data.length);
            InputStream reader = socket.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int length = -1;
            // Reads until -1, so the call blocks until the server closes its side of the
            // connection.
            while ((length = reader.read(buf)) != -1) {
                bos.write(buf, 0, length);
            }
            byte[] clouldFileBytes = bos.toByteArray();
            bos.flush();
            bos.close();
            reader.close();
            // skip the 32-byte response header; "nil" means no result
            if (clouldFileBytes.length > 32) {
                // Example: a 40-byte reply leaves an 8-byte body. A reply of exactly 32 bytes
                // leaves str null.
                byte[] pkgResbuf = new byte[clouldFileBytes.length - 32];
                System.arraycopy(clouldFileBytes, 32, pkgResbuf, 0, pkgResbuf.length);
                String resStr = new String(pkgResbuf, "utf-8");
                if (!"nil".equals(resStr)) {
                    str = resStr;
                }
                System.out.println("str==" + str);
            }
            socket.close();
        } catch (IOException e) {
            // Records the failure for run and closes any socket that was opened. str stays null,
            // which callers treat as an empty listing.
            failed = true;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached on both the success path and the failure path, since the IOException is caught
        // above.
        pkg.release();
        return str;
    }
}
