/*
 * Carries the settings of one file upload in public fields that the constructors fill and that any
 * holder of the object can read or change afterwards.
 */
package com.fentara.netsocket.bean;

/** A file upload for SocketUtil.sendFile. */
public class SendFileInfo {

    public String filePath;
    public String dirName;
    public String receiver;
    public InfoType infoType;
    public String host;
    public int port;
    public int fileCount;
    public int pathType;
    public SocketObj socketObj;

    public SendFileInfo(String filePath, String dirName, String receiver, InfoType infoType, String host,
                        int port, int fileCount, int pathType, SocketObj socketObj) {
        this.filePath = filePath;
        this.dirName = dirName;
        this.receiver = receiver;
        this.infoType = infoType;
        this.host = host;
        this.port = port;
        this.fileCount = fileCount;
        this.pathType = pathType;
        this.socketObj = socketObj;
    }

    public SendFileInfo(String filePath, String dirName, String receiver, InfoType infoType, String host,
                        int port, int fileCount, SocketObj socketObj) {
        // Callers that name no path type get PathType.pub's value; every other argument passes
        // through unchanged and in the same order.
        this(filePath, dirName, receiver, infoType, host, port, fileCount, PathType.pub.value(), socketObj);
    }
}
