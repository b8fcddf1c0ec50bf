package com.example.netvmeet.BIDemo;

/**
 * One entry of the analysis menu: icon resource, title and divider flag.
 */
public class AnalyzeBean {
    private int icon;
    private String title;
    private int dividerFlag;

    public AnalyzeBean(int icon, String title, int dividerFlag) {
        this.icon = icon;
        this.title = title;
        this.dividerFlag = dividerFlag;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getDividerFlag() {
        return dividerFlag;
    }
}
