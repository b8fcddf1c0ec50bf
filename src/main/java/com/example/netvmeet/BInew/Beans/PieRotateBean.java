/*
 * Plain holder for a pie chart: labels, values and colors as separate lists, a rotation and start
 * angle, a total, a selected slice index, and animated, clockwise and rotatable flags. Every field
 * is private and changes only through its setter. No method computes anything or checks one field
 * against another.
 */
package com.example.netvmeet.BInew.Beans;

import java.util.List;

public class PieRotateBean {

    /**
     * The three lists are independent. Nothing here checks that they are non-null or of equal
     * length, so pairing them by index is left to whoever reads them.
     */
    private List<String> labels;
    private List<Float> values;
    private List<Integer> colors;
    /**
     * rotation is a float and startAngle an int. Both start at 0 and are stored as given, with no
     * wrapping into a 0–360 range.
     */
    private float rotation;
    private int startAngle;
    /**
     * These flags, like rotatable, start false until set.
     */
    private boolean clockwise;
    private boolean animated;
    private float total;
    private int selectedIndex = -1;
    private boolean rotatable;

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public List<Float> getValues() {
        return values;
    }

    public void setValues(List<Float> values) {
        this.values = values;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    /** Sum the shares are taken of; 0 means the sum of the values. */
    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    /** Index of the highlighted slice, -1 for none. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isRotatable() {
        return rotatable;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }
}
