package com.dravevo.core.model;

/**
 * An event from the native side, passed to the adapter page's _yspNativeEventHandler.
 */
public class NativeEvent {
    private String action;

    public NativeEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
