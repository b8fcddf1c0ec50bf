/*
 * Runs Runnable tasks on one fixed-size thread pool shared by the whole process. The pool is sized
 * to the device's available CPU cores. Callers only use execute, which creates the singleton on
 * first use and then hands the task to its static executor.
 */
package com.example.netvmeet.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile TaskExecutor   instance = null;
    private static ThreadPoolExecutor executor = null;
    BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private int keepAliveSeconds = 4 ;  //空闲线程的存活时间，单位秒
    private int poolSize =   Runtime.getRuntime().availableProcessors(); //获得当前设备的可用cpu的核心数

    private TaskExecutor(){
        // Core and maximum sizes are equal and the queue is unbounded, so at most poolSize threads
        // run at once. Further tasks wait in the queue instead of being rejected.
        executor = new ThreadPoolExecutor(poolSize, poolSize, keepAliveSeconds, TimeUnit.SECONDS, queue);
    }

    private static TaskExecutor getInstance(){
        if(instance == null){
            synchronized (TaskExecutor.class){
                if(instance == null){
                    instance = new TaskExecutor();
                }
            }
        }
        return  instance;
    }

    public static void execute(Runnable task){
        // This call must come first: the constructor is the only place that assigns the static
        // executor, which is null until then.
        getInstance();
        executor.execute(task);
    }
}
