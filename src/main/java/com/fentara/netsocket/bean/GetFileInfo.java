package com.fentara.netsocket.bean;

/**
 * A file or folder download for SocketUtil. For a folder, dirName is the server folder and baseDir
 * the local root; for a file, dirName is the folder as sent, baseDir the server folder and
 * localDir the local folder to save into.
 */
public class GetFileInfo {

    public String fileName;
    public String dirName;
    public String baseDir;
    public String localDir;
    public String serverHost;
    public int port;
    public int fileCount;
    /** The PathType value sent in the header's path byte. */
    public int requestId;
    /** Identifies the icon sync that queued this download. */
    public String key;
    /** Body of a getIcons request; set by SocketUtil. */
    public String iconNames;
    public SocketObj socketObj;

    public GetFileInfo(String fileName, String dirName, String baseDir, String localDir, String serverHost,
                       int port, int fileCount, int requestId, SocketObj socketObj) {
        this.fileName = fileName;
        this.dirName = dirName;
        this.baseDir = baseDir;
        this.localDir = localDir;
        this.serverHost = serverHost;
        this.port = port;
        this.fileCount = fileCount;
        this.requestId = requestId;
        this.socketObj = socketObj;
    }

    public GetFileInfo(String fileName, String dirName, String baseDir, String localDir, String serverHost,
                       int port, int fileCount, SocketObj socketObj) {
        this(fileName, dirName, baseDir, localDir, serverHost, port, fileCount, PathType.pub.value(), socketObj);
    }

    public GetFileInfo(String fileName, String dirName, String baseDir, String localDir, String serverHost,
                       int port, int fileCount, String key, SocketObj socketObj) {
        this(fileName, dirName, baseDir, localDir, serverHost, port, fileCount, PathType.pub.value(), socketObj);
        this.key = key;
    }
}
