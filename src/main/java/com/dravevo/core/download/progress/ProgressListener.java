/*
 * Callback that receives the cumulative bytes read, the total length and an end-of-stream flag.
 */
package com.dravevo.core.download.progress;

/**
 * 下载展示进度的监听器
 */
public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
