/*
 * Holds two floats, a maximum and a minimum, each readable and settable. The constructor takes max
 * first, then min.
 */
package com.example.netvmeet.BITree.util;

/**
 * A value range: largest and smallest value.
 */
public class MaxMin {
    private float max;
    private float min;

    public MaxMin(float max, float min) {
        this.max = max;
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }
}
