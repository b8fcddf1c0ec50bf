package com.example.netvmeet.realtimedata.newDashboard.bean;

/**
 * One colored band of a dial: it starts at startAngle (degrees, clockwise from 3 o'clock) and
 * spans sweepAngle degrees.
 */
public class HighlightCR {
    private int startAngle;
    private int sweepAngle;
    private int color;

    public HighlightCR(int startAngle, int sweepAngle, int color) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.color = color;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    public int getColor() {
        return color;
    }
}
