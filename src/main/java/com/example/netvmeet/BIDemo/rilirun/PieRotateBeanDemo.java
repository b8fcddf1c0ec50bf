package com.example.netvmeet.BIDemo.rilirun;

import com.example.netvmeet.BInew.Beans.PieRotateBean;

/**
 * Pie data of the demo chart list: the pie plus a title, a label text color and whether the labels
 * are drawn on the slices.
 */
public class PieRotateBeanDemo extends PieRotateBean {
    private String title;
    private int textColor;
    private boolean showLabels;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }
}
