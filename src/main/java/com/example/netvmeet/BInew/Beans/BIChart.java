/*
 * Holds one chart's title, a LineBarObj with its line and bar settings, a list of float values and
 * a list of string labels. Every field starts null and is set and read only through its accessors,
 * with no check that the two lists match in length.
 */
package com.example.netvmeet.BInew.Beans;

import java.util.ArrayList;

public class BIChart {

    private String title;
    private LineBarObj lineBar;
    private ArrayList<Float> values;
    private ArrayList<String> labels;

    public ArrayList<Float> getValues() {
        return values;
    }

    public void setValues(ArrayList<Float> values) {
        this.values = values;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public LineBarObj getLineBar() {
        return lineBar;
    }

    public void setLineBar(LineBarObj lineBar) {
        this.lineBar = lineBar;
    }

}
