package com.fentara.netsocket;

/** Gets a SocketClient reply on the UI thread: bytes, or a text for a failure. */
public interface BytesResponseCallback<T> {
    void onSuccess(T result);
}
