/*
 * Four public constructors differ only in the callback type they take. Each delegates to the
 * private constructor for the shared request fields and then sets its own callback, leaving the
 * other three null.
 */
package com.fentara.netsocket.bean;

import com.fentara.netsocket.callback.GetRowListener;
import com.fentara.netsocket.callback.ResultCallback;
import com.fentara.netsocket.callback.RowCallback;
import com.fentara.netsocket.callback.StringCallback;

/** A data request for SocketUtil: the body, where to send it, and the one callback for the reply. */
public class GetDataInfo {

    /**
     * The fields are public and mutable, so a caller can still set another callback after
     * construction; requestData passes all four on.
     */
    public String content;
    public InfoType infoType;
    public PathType pathType;
    public String host;
    public int port;
    public SocketObj socketObj;
    public StringCallback stringCallback;
    public RowCallback rowCallback;
    public GetRowListener getRowListener;
    public ResultCallback resultCallback;

    /**
     * Fills the shared request fields and leaves every callback null.
     */
    private GetDataInfo(String content, InfoType infoType, PathType pathType, String host, int port,
                        SocketObj socketObj) {
        this.content = content;
        this.infoType = infoType;
        this.pathType = pathType;
        this.host = host;
        this.port = port;
        this.socketObj = socketObj;
    }

    /**
     * A bare null callback matches all four overloads and won't compile; cast it to the wanted
     * callback type.
     */
    public GetDataInfo(String content, InfoType infoType, PathType pathType, String host, int port,
                       SocketObj socketObj, StringCallback callback) {
        this(content, infoType, pathType, host, port, socketObj);
        this.stringCallback = callback;
    }

    public GetDataInfo(String content, InfoType infoType, PathType pathType, String host, int port,
                       SocketObj socketObj, RowCallback callback) {
        this(content, infoType, pathType, host, port, socketObj);
        this.rowCallback = callback;
    }

    public GetDataInfo(String content, InfoType infoType, PathType pathType, String host, int port,
                       SocketObj socketObj, GetRowListener callback) {
        this(content, infoType, pathType, host, port, socketObj);
        this.getRowListener = callback;
    }

    public GetDataInfo(String content, InfoType infoType, PathType pathType, String host, int port,
                       SocketObj socketObj, ResultCallback callback) {
        this(content, infoType, pathType, host, port, socketObj);
        this.resultCallback = callback;
    }
}
