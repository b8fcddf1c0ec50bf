package com.dravevo.core.common;

/**
 * No adapter matched the URL; the page is then loaded plainly.
 */
public class AdapterMatchException extends Exception {
    public AdapterMatchException(String message) {
        super(message);
    }
}
