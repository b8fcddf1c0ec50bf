/*
 * Client kinds with numeric codes; value() returns 1 for Android.
 */
package com.fentara.netsocket.bean;

public enum ClientType {
    Android(1);

    private final int value;

    ClientType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
