/*
 * Bean holding four string fields: txt, userData, key and sap_wd_secure_id. The fields have
 * package access, so classes in this package can read them directly as well as through the getters
 * and setters. toString prints all four in braces with quoted values.
 */
package com.example.netvmeet.newerp;

public class ListBean {
    String txt;
    String userData;
    String key;
    String sap_wd_secure_id;

    @Override
    public String toString() {
        return "ListBean{" +
                "txt='" + txt + '\'' +
                ", userData='" + userData + '\'' +
                ", key='" + key + '\'' +
                ", sap_wd_secure_id='" + sap_wd_secure_id + '\'' +
                '}';
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSap_wd_secure_id() {
        return sap_wd_secure_id;
    }

    public void setSap_wd_secure_id(String sap_wd_secure_id) {
        this.sap_wd_secure_id = sap_wd_secure_id;
    }
}
