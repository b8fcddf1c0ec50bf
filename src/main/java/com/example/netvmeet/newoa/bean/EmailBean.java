package com.example.netvmeet.newoa.bean;

/**
 * One entry of an OA or ERP to-do list: document unid, title, document number (wenhao), time, open link, process id and state.
 */
public class EmailBean {
    private String unid;
    private String name;
    private String wenhao;
    private String time;
    private String content;
    private String pro;
    private String state;

    public String getUnid() {
        return unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWenhao() {
        return wenhao;
    }

    public void setWenhao(String wenhao) {
        this.wenhao = wenhao;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public void setState(String state) {
        this.state = state;
    }
}
