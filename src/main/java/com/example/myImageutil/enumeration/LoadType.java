/*
 * Ordering choices that NetImgRunable.compareTo reads to sort queued tasks.
 */
package com.example.myImageutil.enumeration;

public enum LoadType {

    /**
     * 队列策略：先进先出，按任务创建时间先后执行
     */
    FIFO,
    /**
     * "栈"策略：后进先出，最新加入的任务最先执行
     */
    LIFO
}
