package com.dravevo.core.common;

import com.dravevo.core.common.bridge.inter.JsCallback;

/**
 * Answers a page's getLocation request through the callback.
 */
public interface PageLocationListener {
    void locationBegin(JsCallback callback);
}
