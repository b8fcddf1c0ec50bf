package com.example.netvmeet.sdp;

/**
 * Settings of the local proxy server (MySocketServer).
 */
public class WebConfig {
    private int port;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
