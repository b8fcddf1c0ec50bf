package com.dravevo.core.common;

/**
 * An error of the web runtime whose message is shown to the user as is.
 */
public class XCloudException extends Exception {
    public XCloudException(String message) {
        super(message);
    }
}
