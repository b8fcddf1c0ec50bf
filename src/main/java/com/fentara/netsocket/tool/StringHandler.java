/*
 * Single-method callback that receives one text message.
 */
package com.fentara.netsocket.tool;

public interface StringHandler {
    void handle(String msg);
}
