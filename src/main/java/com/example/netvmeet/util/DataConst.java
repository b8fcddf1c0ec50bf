package com.example.netvmeet.util;

/**
 * Fixed values shared by the app.
 */
public class DataConst {
    /** MAC of a device with no registered user (also set when the account is signed in elsewhere). */
    public static final String DEFAULT_MAC = "FF-FF-FF-FF-FF-FF";
}
