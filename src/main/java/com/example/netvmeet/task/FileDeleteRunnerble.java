/*
 * Runnable that deletes each listed path recursively, one after another, and then signals the
 * optional listener on the thread that ran it.
 */
package com.example.netvmeet.task;

import com.example.netvmeet.callback.VoidCallback;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;

/**
 * 删除文件，完成后通知监听器
 *
 */

public class FileDeleteRunnerble implements Runnable{

    private ArrayList<String> paths;
    private VoidCallback listener;

    public void setListener(VoidCallback listener){
        this.listener = listener;
    }

    public FileDeleteRunnerble(ArrayList<String> paths){
        this.paths = paths;
    }

    @Override
    public void run() {
        for(String path : paths){
            FileTool.deleteRecursive(new File(path));
        }
        // Called once after the loop regardless of how each deletion went, since deleteRecursive
        // reports nothing here.
        if(listener!=null) listener.onDone();
    }
}
