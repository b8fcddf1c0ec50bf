/*
 * Runs the layer's network work on a shared thread pool: data requests and messages through
 * AsyncTasks, file downloads and uploads each over its own short-lived socket, and one long-lived
 * push socket read by a daemon thread. The exchanges built here start with a 32-byte PkgHead from
 * head(), and each reply is read as a header followed by exactly its body length. Results leave as
 * broadcasts on the SocketObj's Context. Multi-file jobs count down in the public maps, so one
 * completion broadcast fires when the last file of a folder or file key finishes. Push-socket
 * writes and connect() share the class lock.
 */
package com.fentara.netsocket;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentara.netsocket.bean.GetDataInfo;
import com.fentara.netsocket.bean.GetFileInfo;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.MessageObj;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SendFileInfo;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.task.GetDataAysnc;
import com.fentara.netsocket.task.SendMessageAysncTask;
import com.fentara.netsocket.tool.Constants;
import com.fentara.netsocket.tool.DateTool;
import com.fentara.netsocket.tool.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Entry point of the network layer: requests, messages, the push channel and file transfers.
 * The wire protocol is described in protocol.md.
 */
public class SocketUtil {

    /**
     * Shared pool for the tasks and runnables started here, so downloads, uploads and requests can
     * run side by side; only the push reader has its own thread.
     */
    private static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * Target MAC written into each header that head() builds.
     */
    private static final String NO_MAC = "00-00-00-00-00-00";

    /** Downloads still pending per folder (or file) name; at 0 socket_getfiledirSucess is sent. */
    public static final Map<String, Integer> iconCounts = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** Uploads still pending per folder (or file) name; at 0 socket_sendfiledirSucess is sent. */
    public static final Map<String, Integer> fileCountMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** Local path of the last OA attachment download. */
    public static final Map<String, String> downloadMap = Collections.synchronizedMap(new HashMap<String, String>());
    /** While true the push channel reconnects after it drops. */
    public static volatile boolean reconnectEnabled = true;

    /**
     * Socket and client id of the current push connection are set by the reader thread and read by
     * connect() and send(). pushObj is volatile, so each reconnect pass picks up the SocketObj
     * last given to connect().
     */
    private static Socket pushSocket;
    private static String pushMac;
    private static volatile SocketObj pushObj;

    /** Sends a GetDataInfo request; the reply reaches the info's callback. */
    public static void requestData(GetDataInfo info) {
        // All four callback fields are passed on; each GetDataInfo constructor sets only one, so
        // the task gets the other three as null.
        new GetDataAysnc(info.host, info.port, info.content, info.pathType, info.infoType, info.socketObj,
                info.stringCallback, info.rowCallback, info.getRowListener, info.resultCallback)
                .executeOnExecutor(EXECUTOR);
    }

    /** Sends one message to the message server (no reply). */
    public static void sendMessage(MessageObj message, ResultCallback<String> callback) {
        new SendMessageAysncTask(callback).executeOnExecutor(EXECUTOR, message);
    }

    /** Runs task on the shared pool with one parameter. */
    public static void runTask(AsyncTask<String, ?, ?> task, String param) {
        task.executeOnExecutor(EXECUTOR, param);
    }

    /**
     * Opens the push channel to the socketObj's server unless it is already open for the same mac.
     * The channel announces the mac, broadcasts each pushed frame and reconnects while reconnectEnabled.
     */
    public static synchronized void connect(final SocketObj socketObj) {
        // A null SocketObj is ignored, and any running channel stays as it is.
        if (socketObj == null) {
            return;
        }
        // Stored before the alive check, so a running reader whose socket gets closed reconnects
        // with this object on its next pass.
        pushObj = socketObj;
        if (Constants.socketThread != null && Constants.socketThread.isAlive()) {
            // Only a changed client id forces a reconnect; the same id leaves the open socket
            // alone.
            if (!TextUtils.equals(socketObj.getClientId(), pushMac)) {
                close(pushSocket); // the reader reconnects with the new mac
            }
            return;
        }
        // Each pass holds one connection until it ends or fails, waits 5 s, then opens again while
        // reconnectEnabled is true; an interrupt during the wait ends the thread.
        Constants.socketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    readPush(pushObj);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                } while (reconnectEnabled);
            }
        });
        Constants.socketThread.setDaemon(true);
        Constants.socketThread.start();
    }

    private static void readPush(SocketObj socketObj) {
        Socket socket = null;
        try {
            // Published before the first write, so connect() can close it and send() can write to
            // it while this thread blocks on reads.
            socket = open(socketObj.getHost(), socketObj.getPort());
            pushSocket = socket;
            pushMac = socketObj.getClientId();
            // The first frame announces this client's id with an empty body, before any push is
            // read.
            writeFrame(socket, InfoType.getUserStat, pushMac, "");
            InputStream in = socket.getInputStream();
            byte[] head;
            // A stream end inside either the header or the body ends this connection.
            while ((head = Tool.readBytes(32L, in)) != null) {
                PkgHead pkgHead = new PkgHead();
                pkgHead.parse(head);
                byte[] body = Tool.readBytes(pkgHead.getBodyLength(), in);
                if (body == null) {
                    break;
                }
                // The header's client id and target MAC become the message's sender and receiver,
                // and the body is decoded as UTF-8.
                MessageObj messageObj = new MessageObj(pkgHead.getInfoType(), pkgHead.getPath(), pkgHead.getTime(),
                        pkgHead.getClientId(), pkgHead.getMac(), new String(body, "UTF-8"),
                        socketObj.getHost(), socketObj.getPort(), socketObj);
                socketObj.getContext().sendBroadcast(new Intent("iHN.chng.com.cn.server").putExtra("MessageObj", messageObj));
            }
        } catch (Exception e) {
            // Any failure, including a socket closed by connect(), ends this pass; the loop in
            // connect() decides whether to reconnect.
            Tool.log("SocketUtil", "push channel: " + e);
        }
        close(socket);
    }

    /** Sends a user-state query on the push channel; the answer comes back as a getUserStat push. */
    public static void send(final String content, final SocketObj socketObj) {
        // Written from a pool thread, so the caller never blocks on the network.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writeFrame(pushSocket, InfoType.getUserStat, socketObj.getClientId(), content);
                } catch (Exception e) {
                    // A failed write calls connect(), and so does a channel not yet opened, whose
                    // null socket throws; connect() starts a new reader only when the old one has
                    // stopped.
                    connect(socketObj);
                }
            }
        });
    }

    /** Downloads one file: dirName + fileName on the server to localDir/baseDir/fileName. */
    public static void downloadFile(final GetFileInfo info, final ResultCallback<Object> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // fetchFile broadcasts the per-file result itself; the steps below add the count
                // and the callback.
                boolean ok = fetchFile(info);
                Map<String, Integer> counts = iconCounts;
                // A registered file name is used as the key first, else the folder name. Each
                // finished download counts one, whether it failed or not.
                countDown(counts, counts.containsKey(info.fileName) ? info.fileName : info.dirName,
                        "iHN.chng.com.cn.socket_getfiledirSucess", info.socketObj.getContext());
                // The callback runs on the pool thread.
                if (callback != null) {
                    if (ok) {
                        callback.onSuccess(info.fileName);
                    } else {
                        callback.onFailure(info.fileName);
                    }
                }
            }
        });
    }

    /** Brings the server directory dirName (with its sub-directories) into baseDir. */
    public static void downloadDirectory(final GetFileInfo info) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The whole recursive sync runs on one pool thread, one request after another.
                syncDirectory(info, info.dirName);
            }
        });
    }

    private static void syncDirectory(GetFileInfo info, String dir) {
        // Sub-folders are handled first, depth first, so every nested folder is synced before this
        // folder's own files.
        String dirs = requestText(info, InfoType.GetDirList, dir);
        // A "0" reply skips recursion; an empty list splits into one blank entry, which
        // isPlainName rejects.
        if (dirs != null && !dirs.equals("0")) {
            for (String sub : dirs.split("\u221D")) {
                if (isPlainName(sub)) {
                    // Server paths are built with backslashes, e.g. dir "docs" and sub "img" give
                    // "docs\img".
                    syncDirectory(info, join(dir, sub, "\\"));
                }
            }
        }
        String files = requestText(info, InfoType.GetFileList, dir);
        // If the file list can't be fetched, the method returns without the folder broadcast
        // below.
        if (files == null) {
            return;
        }
        for (String entry : files.split("\u221D")) {
            // Each entry holds a name and a server time; entries without a time or with a
            // non-plain name are skipped.
            String[] parts = entry.split("\u00A7");
            if (parts.length < 2 || !isPlainName(parts[0])) {
                continue;
            }
            // The server folder, with backslashes turned into slashes, becomes the local
            // sub-folder under info.baseDir, which acts as the local root. E.g. "docs\img" and
            // "a.png" are saved as baseDir/docs/img/a.png.
            GetFileInfo fileInfo = new GetFileInfo(parts[0], dir, dir.replace("\\", "/"), info.baseDir,
                    info.serverHost, info.port, 1, info.requestId, info.socketObj);
            File file = localFile(fileInfo);
            long time = DateTool.toMillis(parts[1]);
            // A local copy that already carries the server time is not fetched again. After a
            // successful fetch the file gets the server time, so the next sync skips it.
            if (!(file.exists() && file.lastModified() == time) && fetchFile(fileInfo)) {
                file.setLastModified(time);
            }
        }
        // One broadcast per folder, sub-folders included, sent after its files were tried.
        info.socketObj.getContext().sendBroadcast(
                new Intent("iHN.chng.com.cn.socket_getfiledirSucess").putExtra("dirName", dir));
    }

    /** Uploads one file to dirName on the server. */
    public static void sendFile(final SendFileInfo info, final ResultCallback<Object> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(info.filePath);
                boolean ok = storeFile(info, file);
                Context context = info.socketObj.getContext();
                // Trailing slashes and backslashes are stripped, and the last segment after '/'
                // becomes the key. E.g. "up/photos/" gives "photos"; a name without '/' is used
                // whole.
                String dirName = info.dirName.replaceAll("[/\\\\]+$", "");
                if (ok) {
                    context.sendBroadcast(new Intent("iHN.chng.com.cn.socket_sendfileSuccess")
                            .putExtra("dirName", info.dirName).putExtra("fileName", file.getName()));
                }
                Map<String, Integer> counts = fileCountMap;
                // As with downloads, a registered file name wins over the folder key, and a failed
                // upload also counts down.
                countDown(counts, counts.containsKey(file.getName()) ? file.getName()
                        : dirName.substring(dirName.lastIndexOf('/') + 1), "iHN.chng.com.cn.socket_sendfiledirSucess", context);
                if (callback != null) {
                    if (ok) {
                        callback.onSuccess(file.getName());
                    } else {
                        callback.onFailure(file.getName());
                    }
                }
            }
        });
    }

    /** Uploads every file of localDir to remoteDir. */
    public static void sendFolder(String localDir, String remoteDir, String host, int port, SocketObj socketObj) {
        // Only files directly inside localDir are sent, not sub-folders; listFiles gives null when
        // localDir can't be listed as a directory.
        File[] files = new File(localDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // Each file becomes its own pool task with no callback, so the uploads may finish
                // in any order.
                sendFile(new SendFileInfo(file.getAbsolutePath(), remoteDir, null, InfoType.img, host, port, 1, socketObj), null);
            }
        }
    }

    private static boolean storeFile(SendFileInfo info, File file) {
        Socket socket = null;
        try {
            byte[] path = join(info.dirName, file.getName(), "/").getBytes("UTF-8");
            socket = open(info.host, info.port);
            OutputStream os = socket.getOutputStream();
            // The remote path leads the body, and headerLength marks it: an 8-byte path and a
            // 1000-byte file give headerLength 8 and bodyLength 1008.
            os.write(head(info.infoType, info.pathType, info.socketObj.getClientId(), path.length, path.length + file.length()));
            os.write(path);
            InputStream fis = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                // Streamed in 8 KB pieces, so the file is never held in memory whole.
                while ((len = fis.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
            } finally {
                fis.close();
            }
            // Only the reply header is read; success means its error flag is clear.
            byte[] reply = Tool.readBytes(32L, socket.getInputStream());
            if (reply == null) {
                return false;
            }
            PkgHead pkgHead = new PkgHead();
            pkgHead.parse(reply);
            return pkgHead.getError() == null;
        } catch (IOException e) {
            return false;
        } finally {
            close(socket);
        }
    }

    /** Downloads one file and broadcasts the result. */
    private static boolean fetchFile(GetFileInfo info) {
        // The body names the file by its server path, joined with '/'.
        byte[] data = request(info, InfoType.FileUpdate, join(info.dirName, info.fileName, "/"));
        boolean ok = false;
        if (data != null) {
            File file = localFile(info);
            // Missing local folders are created before writing.
            file.getParentFile().mkdirs();
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    os.write(data);
                } finally {
                    os.close();
                }
                ok = true;
            } catch (IOException e) {
                Tool.log("SocketUtil", "save " + file + ": " + e);
            }
        }
        // Sent on failure as well, with the failure action when either the request or the save
        // failed.
        Intent intent = new Intent(ok ? "iHN.chng.com.cn.socket_getfileSuccess" : "iHN.chng.com.cn.DOWNLOADFAIL");
        intent.putExtra("iHN.chng.com.cn.DOWNLOADSUCCESS", info.fileName);
        intent.putExtra("iHN.chng.com.cn.DOWNLOAE_FILE_FULLPATH", info.baseDir);
        // The node path joins dirName and fileName with no separator.
        intent.putExtra("iHN.chng.com.cn.DOWNLOAE_FILE_NODEPATH", info.dirName + info.fileName);
        info.socketObj.getContext().sendBroadcast(intent);
        return ok;
    }

    private static File localFile(GetFileInfo info) {
        // A null baseDir adds no sub-folder, so the file sits directly in localDir.
        return new File(new File(info.localDir, info.baseDir == null ? "" : info.baseDir), info.fileName);
    }

    /** A list request; "" for an empty list ("nil"), null when the server is not reached. */
    private static String requestText(GetFileInfo info, InfoType infoType, String body) {
        byte[] data = request(info, infoType, body);
        if (data == null) {
            return null;
        }
        try {
            String text = new String(data, "UTF-8");
            // "nil" means an empty list and is turned into "" for callers that split it.
            return text.equals("nil") ? "" : text;
        } catch (IOException e) {
            return null;
        }
    }

    /** One request on a new connection; the reply body, or null on failure or an error reply. */
    private static byte[] request(GetFileInfo info, InfoType infoType, String body) {
        Socket socket = null;
        try {
            byte[] data = body.getBytes("UTF-8");
            socket = open(info.serverHost, info.port);
            OutputStream os = socket.getOutputStream();
            // requestId goes into the header's path byte; headerLength is 0 because the body has
            // no leading part.
            os.write(head(infoType, info.requestId, info.socketObj.getClientId(), 0, data.length));
            os.write(data);
            InputStream in = socket.getInputStream();
            byte[] head = Tool.readBytes(32L, in);
            if (head == null) {
                return null;
            }
            PkgHead pkgHead = new PkgHead();
            pkgHead.parse(head);
            // An error reply returns null without reading its body. Otherwise the full body is
            // read, or null comes back if the stream ends early.
            return pkgHead.getError() != null ? null : Tool.readBytes(pkgHead.getBodyLength(), in);
        } catch (IOException e) {
            return null;
        } finally {
            close(socket);
        }
    }

    private static void countDown(Map<String, Integer> counts, String key, String action, Context context) {
        // Locking the synchronized map makes read, decrement and remove one step, so two tasks
        // finishing together can't both see 1.
        synchronized (counts) {
            Integer count = counts.get(key);
            // A key never registered, or one that already reached zero, sends nothing.
            if (count == null) {
                return;
            }
            // E.g. 3 becomes 2 with no broadcast. A count of 1 is removed, and the completion
            // broadcast goes out with the key as dirName.
            if (count > 1) {
                counts.put(key, count - 1);
                return;
            }
            counts.remove(key);
        }
        // Broadcast after the map lock is released.
        context.sendBroadcast(new Intent(action).putExtra("dirName", key));
    }

    private static byte[] head(InfoType infoType, int path, String mac, long headerLength, long bodyLength) {
        PkgHead pkgHead = new PkgHead();
        pkgHead.setMode((byte) 3);
        pkgHead.setInfoType(infoType);
        pkgHead.setPath(path);
        pkgHead.setClientId(mac);
        pkgHead.setMac(NO_MAC);
        pkgHead.setHeaderLength(headerLength);
        pkgHead.setBodyLength(bodyLength);
        pkgHead.setTime(System.currentTimeMillis());
        return pkgHead.toBytes();
    }

    private static void writeFrame(Socket socket, InfoType infoType, String mac, String content) throws IOException {
        byte[] body = content.getBytes("UTF-8");
        // The class lock keeps each header with its body when several threads write to the push
        // socket; connect() holds the same lock.
        synchronized (SocketUtil.class) {
            OutputStream os = socket.getOutputStream();
            os.write(head(infoType, PathType.pub.value(), mac, 0, body.length));
            os.write(body);
        }
    }

    private static Socket open(String host, int port) throws IOException {
        Socket socket = new Socket();
        // The connect waits at most 2000 ms; no read timeout is set here.
        socket.connect(new InetSocketAddress(host, port), 2000);
        return socket;
    }

    /**
     * Null-tolerant and silent, so the finally blocks can pass sockets that never opened.
     */
    public static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }

    private static String join(String dir, String name, String separator) {
        // The separator is skipped when dir is empty, null or already ends in one: join("a/", "b",
        // "/") gives "a/b", join(null, "b", "/") gives "b", and join("a", "b", "/") gives "a/b".
        if (dir == null || dir.isEmpty() || dir.endsWith("/") || dir.endsWith("\\")) {
            return (dir == null ? "" : dir) + name;
        }
        return dir + separator + name;
    }

    /** A single-level name (no separators, not "." or ".."). */
    private static boolean isPlainName(String name) {
        // Keeps each server-given name one level below its local folder.
        return !name.trim().isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }
}
