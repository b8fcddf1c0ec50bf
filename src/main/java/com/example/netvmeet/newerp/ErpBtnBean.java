/*
 * Plain bean pairing a button id with its label text, both read and set through accessors;
 * toString renders them as ErpBtnBean{btnId='…', btnStr='…'}.
 */
package com.example.netvmeet.newerp;

public class ErpBtnBean {
    private String btnId;
    private String btnStr;

    @Override
    public String toString() {
        return "ErpBtnBean{" +
                "btnId='" + btnId + '\'' +
                ", btnStr='" + btnStr + '\'' +
                '}';
    }

    public String getBtnId() {
        return btnId;
    }

    public void setBtnId(String btnId) {
        this.btnId = btnId;
    }

    public String getBtnStr() {
        return btnStr;
    }

    public void setBtnStr(String btnStr) {
        this.btnStr = btnStr;
    }
}
