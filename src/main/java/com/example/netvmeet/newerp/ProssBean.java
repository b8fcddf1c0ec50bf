package com.example.netvmeet.newerp;

/**
 * One step of an ERP approval history: id and its text.
 */
public class ProssBean {
    private String id;
    private String str;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
