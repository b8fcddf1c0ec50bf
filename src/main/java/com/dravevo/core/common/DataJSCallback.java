package com.dravevo.core.common;

/**
 * Like Callback, with the result data as JSON text.
 */
public interface DataJSCallback {
    void success(String data);

    void error(String message);
}
