package com.example.netvmeet.BI.BIReport;

/**
 * One row of the two-colored list: a title and a signed value (positive and negative bars differ in
 * color).
 */
public class DoubleColoredListCellObj {
    private String title;
    private Float value;

    public DoubleColoredListCellObj(String title, Float value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public Float getValue() {
        return value;
    }
}
