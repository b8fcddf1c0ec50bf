package com.fentara.netsocket.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.Tool;
import com.fentara.netsocket.callback.GetRowListener;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.callback.StringCallback;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.bean.SocketObj;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.GzipTool;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

/***
 * 请求网络，并返回字符串数据。
 */
public class GetDataAysnc extends AsyncTask<java.lang.String, java.lang.Integer, java.lang.String> {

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
     * Any mix of these four may be set, and each non-null one is called in deliverResult with its
     * own view of the same reply.
     */
    private StringCallback stringCallback;
    private GetRowListener parsedRowCallback;
    private ResultCallback rowListCallback;
    private RowCallback rowCallback;

    @Override
    protected String doInBackground(String[] params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /***
     * 构造方法。
     */
    public GetDataAysnc(String host, int port, String data, InfoType infoType, SocketObj socketObj, StringCallback stringCallback) {
        // Fixes the path to PathType.pub and sets only the string listener.
        this(host, port, data, PathType.pub, infoType, socketObj, stringCallback, null, null, null);
    }

    /***
     * rowsResultCallback
     */
    public GetDataAysnc(String host, int port, String data, InfoType infoType, SocketObj socketObj, ResultCallback rowsResultCallback) {
        // Fixes the path to PathType.pub and sets only the row-list listener.
        this(host, port, data, PathType.pub, infoType, socketObj, null, null, null, rowsResultCallback);
    }

    /***
     * 这里集成不同的接口，只是为了便于同一调用方法。
     */
    public GetDataAysnc(String host, int port, String data, PathType pathType, InfoType
            infoType, SocketObj socketObj, StringCallback stringCallback, RowCallback rowCallback, GetRowListener parsedRowCallback, ResultCallback rowListCallback) {
        this.host = host;
        this.port = port;
        this.data = data;
        this.infoType = infoType;
        this.pathType = pathType;
        this.socketObj = socketObj;
        this.stringCallback = stringCallback;
        this.rowCallback = rowCallback;
        this.parsedRowCallback = parsedRowCallback;
        this.rowListCallback = rowListCallback;
    }


    protected String runInBackground(String... params) {
        return requestString();
    }

    /***
     * 用于解析返回的字符串等
     *
     * @param result
     */
    protected void deliverResult(String result) {

        // StringCallback 数据回调
        if (stringCallback != null) {

            stringCallback.onResult(result);
        }

        // 解析 Row 列表
        if (rowListCallback != null) {

            rowListCallback.onResult(parseRows(result));
        }

        // 解析 Row
        if (rowCallback != null) {

            rowCallback.onResult(parseRow(result));
        }

        // 解析 第三段数据为 Row
        if (parsedRowCallback != null) {

            parsedRowCallback.onGetRow(parseLastRow(result));
        }


        // The broadcast is sent only after every callback above has returned; null or empty extra
        // info sends nothing.
        String extraInfo = this.socketObj.getExtraInfo();
        if (!TextUtils.isEmpty(extraInfo)) {
            Intent intent = new Intent("iHN.chng.com.cnAction_getData_Finish");
            intent.putExtra("extraInfo", extraInfo);
            socketObj.getContext().sendBroadcast(intent);
        }

        super.onPostExecute(result);
    }

    /***
     * 数据请求方法。
     *
     * @return 网络请求到的字符串
     */
    private String requestString() {

        // Returned as-is on connect failure or a missing head, so callers get an empty string
        // rather than null.
        String result = "";


        PkgHead pkg = new PkgHead();
        // 基本包头的数据结构
        pkg.setMode((byte) 0x03);
        pkg.setClientId(this.socketObj.getClientId());
        pkg.setMac("00-00-00-00-00-00");
        pkg.setInfoType(this.infoType);
        pkg.setPath(pathType.value());
        String mainbody = this.data;
        pkg.setTime(System.currentTimeMillis());
        byte[] bodyBytes = null;
        try {
            bodyBytes = mainbody.getBytes("utf-8");
            pkg.setBodyLength((long) bodyBytes.length);
        } catch (UnsupportedEncodingException e2) {


        }

        Socket socket = null;

        try {
            socket = new Socket();
            // Each value falls back to the SocketObj on its own, as in GetByteAsyncTask.
            SocketAddress socketaddr = new InetSocketAddress(this.host == null ? this.socketObj.getHost() : this.host, this.port == 0 ? this.socketObj.getPort() : this.port);
            socket.connect(socketaddr, 2000); // 连接Socket
        } catch (Exception e) {

            SocketUtil.close(socket);
            return result;
        }

        OutputStream os = null;
        // 拼接请求数据
        try {
            os = socket.getOutputStream();
            os.write(pkg.toBytes(), 0, pkg.toBytes().length);
            os.write(bodyBytes, 0, bodyBytes.length);


            byte[] body = null;

            // 获取返回的数据流
            InputStream inputStream = socket.getInputStream();

            byte[] head = Tool.readBytes(32L, inputStream);
            PkgHead pkgHead = new PkgHead();
            // A null head from Tool.readBytes ends the request with the empty string.
            if (head == null) {
                return result;
            }
            pkgHead.parse(head);

            // ZSearchRowsLike replies are decompressed from the stream by GzipTool instead of
            // being read by the head's body length. All other types read exactly the declared
            // number of uncompressed bytes.
            if (this.infoType == InfoType.ZSearchRowsLike) {

                body = GzipTool.decompressStream(inputStream).getBytes();
            } else {

                body = Tool.readBytes(pkgHead.getBodyLength(), inputStream);
            }
            if (body == null) {
                return result;
            } else {

                // Decoded as UTF-8, the same charset used to encode the request body.
                return new String(body, "utf-8");
            }

        } catch (Exception ex) {

            // Any I/O error after connecting also yields an empty string.
            return "";
        } finally {
            SocketUtil.close(socket);
        }
    }

    /***
     * 解析 getData返回数据，转换为 Row数组。
     *
     * @param result getData返回数据
     * @return 解析后的Row数组
     */
    private ArrayList<Row> parseRows(String result) {

        ArrayList<Row> res = new ArrayList<>(); // 解析后的Row数组

        // 返回为空的处理
        if (TextUtils.isEmpty(result)) {

            return res;
        }

        // 不是返回的正确数据
        if (result.split("\u2208").length <= 2) {

            return res;
        }

        // 按行分隔符拆分，形成 Row 数据格式。
        String[] rows = (result.split("\u2208")[2]).split(Separator.row);

        for (String rowString : rows) {

            // Empty pieces, e.g. from two row separators in a row or one at the start, are
            // skipped.
            if (!TextUtils.isEmpty(rowString)) {

                Row row = new Row(rowString);
                row.rowStr = rowString;
                res.add(row);
            }

        }

        return res;

    }

    /***
     * 将 getData返回数据的第一行转换为 Row对象。
     */
    private Row parseRow(String result) {

        Row res = null;

        // 返回为空的处理
        if (TextUtils.isEmpty(result)) {

            return res;
        }

        // 不是返回的正确数据
        if (result.split("\u2208").length <= 2) {

            return res;
        }
        // 转换为ROW
        res = new Row();
        // Only the first row of the third field is kept, as raw text in rowStr. If that field
        // starts with the row separator, this first row is an empty string.
        res.rowStr = result.split("\u2208")[2].split(Separator.row)[0];
        return res;
    }

    private Row parseLastRow(String result) {

        Row res = null;

        // 返回为空的处理
        if (TextUtils.isEmpty(result)) {

            return res;
        }

        String[] nodes = result.split("\u2208");


        // 不是返回的正确数据
        if (nodes.length <= 2) {

            return res;
        }
        // 转换为ROW
        res = new Row();
        res.rowStr = (result.split("\u2208")[2]);
        return res;
    }

}
