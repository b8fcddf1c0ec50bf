/*
 * Serializable carrier of the lists and strings that MyActivity reads from its actionBean intent
 * extra. Every field is read and written only through its getter and setter, and lists are stored
 * and returned exactly as given, with no copying or checks.
 */
package com.example.netvmeet.newoa.bean;

import java.io.Serializable;
import java.util.List;

public class ActionBean implements Serializable {
    private List<String> list;
    /**
     * MyActivity takes the part after the first "|" of the first entry and sends it with every
     * user request.
     */
    private List<String> nnt;
    private List<String> flowVlue;
    private String nnt1;
    /**
     * Entries are group titles; MyActivity lists those not containing 公司 and uses the part after
     * the first "|" as the group name.
     */
    private List<String> group;
    private String grouptype;
    private List<String> user;
    private String pass;


    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    private String userType;
    public String getUserType() {
        return userType;
    }

    public List<String> getFlowVlue() {
        return flowVlue;
    }

    public void setFlowVlue(List<String> flowVlue) {
        this.flowVlue = flowVlue;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getNnt1() {
        return nnt1;
    }

    public void setNnt1(String nnt1) {
        this.nnt1 = nnt1;
    }

    public List<String> getNnt() {
        return nnt;
    }

    public void setNnt(List<String> nnt) {
        this.nnt = nnt;
    }

    public List<String> getGroup() {
        return group;
    }

    public void setGroup(List<String> group) {
        this.group = group;
    }

    public String getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(String grouptype) {
        this.grouptype = grouptype;
    }

    public List<String> getUser() {
        return user;
    }

    /**
     * Covers every field except list; a null field prints as null.
     */
    @Override
    public String toString() {
        return "ActionBean{" +
                "nnt=" + nnt +
                ", flowVlue=" + flowVlue +
                ", nnt1='" + nnt1 + '\'' +
                ", group='" + group + '\'' +
                ", grouptype='" + grouptype + '\'' +
                ", user=" + user +
                ", pass='" + pass + '\'' +
                ", userType='" + userType + '\'' +
                '}';
    }

    public void setUser(List<String> user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

}
