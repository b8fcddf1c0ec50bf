package com.dravevo.core.common.bridge.inter;

/**
 * Carries a bridge method's result back to the page.
 */
public interface JsCallback {
    void onCallback(String data);
}
