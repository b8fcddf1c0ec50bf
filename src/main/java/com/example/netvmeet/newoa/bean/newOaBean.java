package com.example.netvmeet.newoa.bean;

/**
 * A selectable item (flow node or user) with its checked state.
 */
public class newOaBean {
    private String name;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
