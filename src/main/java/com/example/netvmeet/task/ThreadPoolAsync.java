/*
 * Queues bitmap entities, compresses each one with CompressBitmapAsync on a static single-thread
 * executor, and on success sends the saved file to the entity's receiver as an image through the
 * socket. All state is static and shared by every caller, and the list is guarded by synchronizing
 * on the list itself. Compression failures go to an empty handler, so a failed entity is dropped.
 */
package com.example.netvmeet.task;

import android.text.TextUtils;

import com.example.netvmeet.entity.BitmapEntity;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.SocketUtil;
import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.SendFileInfo;
import com.fentara.netsocket.tool.ResultCallback;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 建立一个线程池 以队列的形式压缩/上传图片
 *
 */

public class ThreadPoolAsync {

    //压缩图片的线程
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();

    private static  ArrayList<BitmapEntity> bitmapEntities = new ArrayList<>();
    //将图片加入队列
    public static void enqueue(BitmapEntity entity){
        synchronized (bitmapEntities){
            bitmapEntities.add(entity);
        }
        // Each enqueue triggers one processNext call, which takes one entity from the head of the
        // list; the single-thread executor then runs the compression tasks in the order they were
        // submitted.
        processNext();
    }

    private static void processNext(){
        if(bitmapEntities.size()==0) return ;
         BitmapEntity entity=null;
        synchronized (bitmapEntities){
            entity = bitmapEntities.remove(0);
        }

        if(entity!=null){
            new CompressBitmapAsync(new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    sendFile((BitmapEntity) o);
                }
                @Override
                public void onFailure(Object o) {
                    onCompressed((BitmapEntity) o);
                }

                public void sendFile(BitmapEntity entity) {
                    // Entities without a receiver are only compressed and saved, not sent.
                    if(!TextUtils.isEmpty(entity.receiver)){
                        SocketUtil.sendFile(new SendFileInfo(entity.savePath, entity.fileName, entity.receiver, InfoType.img, entity.tag, entity.extra, 1, MyApplication.socketObj), null);
                    }
                }

                public void onCompressed(BitmapEntity entity) {
                }
            }).executeOnExecutor(executor,entity);
        }
    }
}
