/*
 * Holds the settings for one dial: angles, value range, tick count, label step, colors and
 * highlight arcs. It has plain getters and setters and checks no value.
 */
package com.example.netvmeet.BIDemo.yibiaopan;

import com.example.netvmeet.realtimedata.newDashboard.bean.HighlightCR;

import java.util.List;

public class DashboradBeanDemo {
    /**
     * Colors are packed ARGB ints like those from Color.parseColor; networkDial's bean sets no
     * colors, so all four of its colors stay 0.
     */
    private int startAngle, sweepAngle, maxValue, minValue, tickCount,labelStep,borderColor,tickColor,faceColor,needleColor;
    /**
     * Stored and returned as the same list instance, so beans given one list share any later
     * change to it.
     */
    private List<HighlightCR> highlights;
    private boolean showLabels;

    public int getTickColor() {
        return tickColor;
    }

    public void setTickColor(int tickColor) {
        this.tickColor = tickColor;
    }

    public int getFaceColor() {
        return faceColor;
    }

    public void setFaceColor(int faceColor) {
        this.faceColor = faceColor;
    }

    public int getNeedleColor() {
        return needleColor;
    }

    public void setNeedleColor(int needleColor) {
        this.needleColor = needleColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public DashboradBeanDemo(){

    }
    public int getMaxValue() {
        return maxValue;
    }

    public int getStartAngle() {
        return startAngle;
    }

    /**
     * The step is kept in labelStep; getStepValue and setStepValue are its only accessors.
     */
    public int getStepValue() {
        return labelStep;
    }

    public void setStepValue(int step) {
        this.labelStep = step;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    /**
     * Sets six fields, leaving labelStep and the colors at 0 and showLabels false; the no-arg
     * constructor leaves every field at 0, false or null.
     */
    public DashboradBeanDemo(int startAngle, int sweepAngle, int maxValue, int minValue, int tickCount,
                             List<HighlightCR> highlights){
        this.startAngle=startAngle;
        this.sweepAngle=sweepAngle;
        this.maxValue=maxValue;
        this.minValue=minValue;
        this.tickCount=tickCount;
        this.highlights=highlights;

    }


    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    public List<HighlightCR> getHighlights() {
        return highlights;
    }

    public void setHighlights(List<HighlightCR> highlights) {
        this.highlights = highlights;
    }

}
