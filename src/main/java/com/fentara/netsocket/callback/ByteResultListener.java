package com.fentara.netsocket.callback;

/** Gets a reply as bytes, or null on failure. */
public interface ByteResultListener {
    void onResult(byte[] result);
}
