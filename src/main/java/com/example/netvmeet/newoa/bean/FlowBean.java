package com.example.netvmeet.newoa.bean;

/**
 * Position of a case in the history view (JSON from agtViewPosition): first entry and entry count.
 */
public class FlowBean {
    private String start;
    private String total;

    public String getStart() {
        return start;
    }

    public String getTotal() {
        return total;
    }
}
