package com.fentara.netsocket.bean;

/** A request with a binary body. */
public class Msgobj12 {
    public InfoType type;
    public byte[] data;
}
