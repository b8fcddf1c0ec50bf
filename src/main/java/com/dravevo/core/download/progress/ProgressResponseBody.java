/*
 * Wraps an OkHttp response body so that reading it reports cumulative progress to a
 * ProgressListener. Length and media type pass straight through. source() wraps the inner source
 * once and caches it, so all reads of the body share one byte counter.
 */
package com.dravevo.core.download.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 自己实现的控制进度的流响应体
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    /**
     * 包装Source，读取时回调下载进度
     *
     * @param source okhttp3.ResponseBody对应的Source
     * @return 返回一个封装后的ForwardingSource
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // The counter lives in this wrapper; because source() builds the wrapper only once, it
            // counts the whole body.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // At end of stream readLen is -1, so nothing is added and done is reported with
                // the last total. For example, reads of 8192, 8000 and then -1 report 8192, 16192,
                // and finally 16192 with done true.
                long readLen = super.read(sink, byteCount);
                totalBytesRead += readLen != -1 ? readLen : 0;

                if (progressListener != null) {
                    // Called on every read, including the final one; the total is -1 when the
                    // length is unknown.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), readLen == -1);
                }

                return readLen;
            }
        };
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Created lazily so the inner source is wrapped once; later calls return the same buffered
        // source instead of starting a new count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }
}
