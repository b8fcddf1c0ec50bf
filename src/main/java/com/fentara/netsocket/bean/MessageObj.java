/*
 * Holds one message with its type, area, time, sender and target ids, body and source server. It
 * is Serializable so it can travel in a broadcast Intent, and its text form acts as its identity.
 */
package com.fentara.netsocket.bean;

import java.io.Serializable;

/** A pushed or sent message; broadcast in an Intent under the extra "MessageObj". */
public class MessageObj implements Serializable {

    private static final long serialVersionUID = 1L;

    public InfoType msgType;
    public int pathType;
    public long timeTicks;
    public String macfrom;
    public String macto;
    public String content;
    public String host;
    public int port;
    /**
     * Java serialization skips transient fields, so a copy read back from an Intent has a null
     * socketObj.
     */
    public transient SocketObj socketObj;

    public MessageObj(InfoType msgType, int pathType, long timeTicks, String macfrom, String macto,
                      String content, String host, int port, SocketObj socketObj) {
        this.msgType = msgType;
        this.pathType = pathType;
        this.timeTicks = timeTicks;
        this.macfrom = macfrom;
        this.macto = macto;
        this.content = content;
        this.host = host;
        this.port = port;
        this.socketObj = socketObj;
    }

    /**
     * Shorter form that puts the message in the pub area.
     */
    public MessageObj(InfoType msgType, long timeTicks, String macfrom, String macto,
                      String content, String host, int port, SocketObj socketObj) {
        this(msgType, PathType.pub.value(), timeTicks, macfrom, macto, content, host, port, socketObj);
    }

    /** Equal texts mean the same message (used to drop a repeated push). */
    @Override
    public String toString() {
        // Host, port and socketObj are left out, so the same message from another server still
        // matches.
        return msgType + "\u2208" + pathType + "\u2208" + timeTicks + "\u2208" + macfrom + "\u2208" + macto
                + "\u2208" + content;
    }
}
