package com.dravevo.core.common;

import com.dravevo.core.common.bridge.inter.JsCallback;

/**
 * Answers a page's scan request with the decoded text through the callback.
 */
public interface QRCodeDecoderListener {
    void scanQRCode(JsCallback callback);
}
