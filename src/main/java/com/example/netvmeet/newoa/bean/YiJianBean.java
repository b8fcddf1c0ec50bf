/*
 * Plain holder for three strings, resuert, allyijian and commonyijian, each exposed through a
 * getter and setter with no checks or conversion.
 */
package com.example.netvmeet.newoa.bean;

public class YiJianBean {
    private String resuert;
    private String allyijian;
    private String commonyijian;
    public String getResuert() {
        return resuert;
    }

    public void setResuert(String resuert) {
        this.resuert = resuert;
    }

    public String getAllyijian() {
        return allyijian;
    }

    public void setAllyijian(String allyijian) {
        this.allyijian = allyijian;
    }

    public String getCommonyijian() {
        return commonyijian;
    }

    public void setCommonyijian(String commonyijian) {
        this.commonyijian = commonyijian;
    }
}
