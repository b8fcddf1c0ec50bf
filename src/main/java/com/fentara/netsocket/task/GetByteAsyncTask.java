/*
 * Sends one request over a new TCP socket off the main thread and hands the reply to a
 * ByteResultListener as gzip-decompressed bytes. doInBackground forwards to runInBackground, which
 * calls requestBytes. requestBytes builds a PkgHead, writes the head and the UTF-8 body, reads a
 * 32-byte reply head, then reads the body until the head's declared length has arrived.
 * onPostExecute forwards to deliverBytes on the main thread. Host and port fall back to the
 * SocketObj when left null or zero, and any connect or I/O failure yields null, which is still
 * passed to the listener.
 */
package com.fentara.netsocket.task;

import android.os.AsyncTask;

import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.callback.ByteResultListener;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.tool.GzipTool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class GetByteAsyncTask extends AsyncTask<java.lang.String, java.lang.Integer, byte[]> {

    /**
     * Null means the SocketObj's host is used at connect time.
     */
    private String host;
    /**
     * Zero means the SocketObj's port is used at connect time.
     */
    private int port;
    private String data;
    private InfoType infoType;
    private PathType pathType;
    private SocketObj socketObj;
    /**
     * May be null, in which case the result is dropped.
     */
    private ByteResultListener callback;

    @Override
    protected byte[] doInBackground(String[] params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        deliverBytes(result);
    }

    /***
     * 与 GetDataAysnc类似，只是该类用于获取字节数组而非 字符串。
     */
    public GetByteAsyncTask(String host, int port, String data, PathType pathType, InfoType infoType, SocketObj socketObj, ByteResultListener callback) {
        this.host = host;
        this.port = port;
        this.data = data;
        this.infoType = infoType;
        this.pathType = pathType;
        this.socketObj = socketObj;
        this.callback = callback;
    }

    /**
     * The params are ignored; every input comes from the fields set in the constructor.
     */
    protected byte[] runInBackground(String... params) {
        return requestBytes();
    }

    /**
     * Runs on the main thread; result is null after any connect or read failure.
     */
    protected void deliverBytes(byte[] result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }

        super.onPostExecute(result);
    }

    /***
     * 网络请求
     */
    private byte[] requestBytes() {
        PkgHead pkg = new PkgHead();
        // 基本包头的数据结构
        pkg.setClientId(this.socketObj.getClientId());
        // The same fixed MAC text is sent with every request from this class.
        pkg.setMac("FF-0F-29-CB-AF-C7");
        pkg.setInfoType(this.infoType);
        pkg.setPath(pathType.value());
        String mainbody = this.data;
        pkg.setTime(System.currentTimeMillis());
        byte[] bodyBytes = null;
        try {
            bodyBytes = mainbody.getBytes("utf-8");
            // The head declares the byte length of the UTF-8 body, not its char count, so a
            // character that takes three bytes in UTF-8 adds 3.
            pkg.setBodyLength((long) bodyBytes.length);
        } catch (UnsupportedEncodingException e2) {

        }

        Socket socket = null;

        try {
            socket = new Socket();
            // Each value falls back on its own: a non-null host with port 0 connects to this host
            // on the SocketObj's port.
            SocketAddress socketaddr = new InetSocketAddress(this.host == null ? this.socketObj.getHost() : this.host, this.port == 0 ? this.socketObj.getPort() : this.port);
            // Connecting times out after 2000 ms; on failure the socket is closed here and null is
            // returned.
            socket.connect(socketaddr, 2000); // 连接Socket
        } catch (Exception e) {
            SocketUtil.close(socket);
            return null;
        }

        OutputStream os = null;
        // 拼接请求数据
        try {
            os = socket.getOutputStream();
            // The head goes first, then the body whose length it declares.
            os.write(pkg.toBytes(), 0, pkg.toBytes().length);
            os.write(bodyBytes, 0, bodyBytes.length);
            // 获取返回的数据流

            {
                byte[] head = new byte[32];
                InputStream inputStream = socket.getInputStream();

                // readFully blocks until all 32 head bytes arrive, since a single read may return
                // fewer.
                new DataInputStream(inputStream).readFully(head);
                PkgHead pkgHead = new PkgHead();
                pkgHead.parse(head); // 将获取到的数据解析为包头
                int received = 0;
                byte[] buffer = new byte[1024];
                OutputStream bodyOut = new ByteArrayOutputStream();
                // Reads 1024-byte chunks until end of stream or until at least the declared body
                // length has arrived; e.g. a 2500-byte body takes reads of up to 1024, 1024 and
                // 452 bytes. Stopping on the length lets it return while the server keeps the
                // connection open.
                while (true) {
                    int readCount = inputStream.read(buffer);

                    if (readCount <= 0)
                        break;
                    received += readCount;
                    bodyOut.write(buffer, 0, readCount);
                    if (received >= pkgHead.getBodyLength())
                        break;
                }

                // The reply body is gzip data; the decompressed bytes are what the listener
                // receives.
                byte[] byteContent = GzipTool.decompressBytes(((ByteArrayOutputStream) bodyOut).toByteArray());

                String realString = new String(byteContent);

                return byteContent;
            }


        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // Runs on both the success and the failure path, after the return value has been
            // computed.
            SocketUtil.close(socket);
        }
        return null;
    }


}
