/*
 * Plain holder for four strings, Node, FirstUser, Proc and ZBBM, each with a getter and setter
 * that read and write the field directly, with no validation or conversion.
 */
package com.example.netvmeet.newoa.bean;

public class EmailAttachBean {

    private String Node;

    private String FirstUser;
    private String Proc;
    private String ZBBM;

    public String getNode() {
        return Node;
    }

    public void setNode(String value) {
        Node = value;
    }

    public String getFirstUser() {
        return FirstUser;
    }

    public void setFirstUser(String value) {
        FirstUser = value;
    }

    public String getProc() {
        return Proc;
    }

    public void setProc(String value) {
        Proc = value;
    }

    public String getZBBM() {
        return ZBBM;
    }

    public void setZBBM(String value) {
        ZBBM = value;
    }

    /**
     * Each value is printed in single quotes, and a null field appears as null.
     */
    @Override
    public String toString() {
        return "EmailAttachBean{" +
                "Node='" + Node + '\'' +
                ", FirstUser='" + FirstUser + '\'' +
                ", Proc='" + Proc + '\'' +
                ", ZBBM='" + ZBBM + '\'' +
                '}';
    }
}
