package com.example.netvmeet.newerp;

/**
 * One step of an approval flow: id and its text.
 */
public class ERPFlowBean {
    private String id;
    private String strs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStrs() {
        return strs;
    }

    public void setStrs(String strs) {
        this.strs = strs;
    }
}
