/*
 * Forces a fresh download of one row file. The constructor deletes the local copy at
 * DataTool.getRowFilePath(folder, fileName), then calls startSearch, which requests the file
 * through DataTool.downloadRowFile. Of the stored fields, only fileName, folder and pathType feed
 * that request.
 */
package com.example.netvmeet.service;

import android.content.Context;

import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;

public class DownloadSearch {
    private           String   fileName;
    private           String   folder;
    private           PathType pathType;
    private           String[] fileTypes;
    private           Context  context;
    private           boolean  recursive = false;
    public DownloadSearch(String fileName, String folder, PathType pathType, String[] fileTypes,
                    boolean recursive, Context context) {
        this.fileName = fileName;
        this.folder = folder;
        this.pathType = pathType;
        this.fileTypes = fileTypes;
        this.context = context;
        this.recursive = recursive;
        FileTool.deleteRecursive(new File(DataTool.getRowFilePath(folder, fileName)));
        startSearch();
    }

    public void startSearch() {
        DataTool.downloadRowFile(fileName, folder, pathType, false);
    }
}
