package com.fentara.netsocket.callback;

/** Gets a reply as text. */
public interface StringCallback {
    void onResult(String result);
}
