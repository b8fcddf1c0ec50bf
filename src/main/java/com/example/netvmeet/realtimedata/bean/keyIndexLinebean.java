/*
 * Holds one dataset for a two-series line chart: primary and secondary value lists, x and y label
 * lists, a min and max value range, a point count and a left and right title. Setters only store
 * what they are given, lists by reference, and nothing here checks them against each other.
 */
package com.example.netvmeet.realtimedata.bean;

import java.util.List;

public class keyIndexLinebean {
    /**
     * The two series need not be the same length; in fadianFragment one dataset has 20 primary
     * values and 41 secondary values.
     */
    private List<Float> primaryValues;
    private List<Float> secondaryValues;
    private List<String> xLabels;
    private List<String> yLabels;
    /**
     * In fadianFragment the max and min match the last and first y labels, e.g. 95000 and 45000.
     */
    private float maxValue;
    private float minValue;
    /**
     * Set apart from the lists and never compared with them; fadianFragment uses the secondary
     * list's size, 41 or 31.
     */
    private int pointCount;
    private String rightTitle;
    private String leftTitle;

    public int getPointCount() {
        return this.pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public String getRightTitle() {
        return this.rightTitle;
    }

    public void setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
    }

    public String getLeftTitle() {
        return this.leftTitle;
    }

    public void setLeftTitle(String leftTitle) {
        this.leftTitle = leftTitle;
    }

    public List<String> getXLabels() {
        return this.xLabels;
    }

    public void setXLabels(List<String> xLabels) {
        this.xLabels = xLabels;
    }

    public List<String> getYLabels() {
        return this.yLabels;
    }

    public void setYLabels(List<String> yLabels) {
        this.yLabels = yLabels;
    }

    public List<Float> getPrimaryValues() {
        return this.primaryValues;
    }

    public void setPrimaryValues(List<Float> primaryValues) {
        this.primaryValues = primaryValues;
    }

    public List<Float> getSecondaryValues() {
        return this.secondaryValues;
    }

    public void setSecondaryValues(List<Float> secondaryValues) {
        this.secondaryValues = secondaryValues;
    }
}
