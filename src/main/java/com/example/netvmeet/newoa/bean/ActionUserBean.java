package com.example.netvmeet.newoa.bean;

import java.util.List;

/**
 * The users offered for a flow node, the selection type and the pass flag.
 */
public class ActionUserBean {
    private List<newOaBean> user;
    private String userType;
    private String pass;

    public void setUser(List<newOaBean> user) {
        this.user = user;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
