package com.example.netvmeet.newoa.bean;

/**
 * A node the document can be sent back to: id, node name, its users and group.
 */
public class BackBean {
    private String id;
    private String node;
    private String user;
    private String group;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
