/*
 * Runnable that copies one file from the source path to the destination with FileTool and then
 * calls the optional listener's onDone on the same thread, so the listener must be set before the
 * runnable is started.
 */
package com.example.netvmeet.task;

import com.example.netvmeet.callback.VoidCallback;
import com.fentara.netsocket.tool.FileTool;

/**
 * 拷贝文件
 *
 */

public class FileCopyRunnerble implements Runnable{
    private String source;
    private String destination;
    private VoidCallback listener;
    public FileCopyRunnerble(String source,String destination){
        this.source = source;
        this.destination = destination;
    }

    public void setListener(VoidCallback listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        FileTool.copyFile(source,destination);
        if(listener!=null) listener.onDone();
    }
}
