/*
 * Replies to an unmatched bridge call with an error text naming the url, when a callback exists.
 */
package com.dravevo.core.common.bridge;

import com.dravevo.core.common.bridge.inter.JsCallback;

public class BridgeFallback {

    public void respondUnknownMethod(String url, String args, JsCallback callback) {
        if (callback != null)
            callback.onCallback(String.format("{'error':'未找到 %1$s方法'}", url));
    }

}
