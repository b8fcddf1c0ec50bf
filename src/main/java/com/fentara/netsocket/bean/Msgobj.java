package com.fentara.netsocket.bean;

/** A request: its type and its text body. */
public class Msgobj {
    public InfoType type;
    public String content;
}
