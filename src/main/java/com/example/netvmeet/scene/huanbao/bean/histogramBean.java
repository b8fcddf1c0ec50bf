/*
 * Holds the settings and data of one histogram row. histogramView reads values, count, maxValue
 * and color to draw the bars, while name, unit, time and number are plain text for labels.
 */
package com.example.netvmeet.scene.huanbao.bean;

import java.util.List;

/**
 * Data of one histogram row: name, unit, period text, current number text, bar color, bar count,
 * scale maximum and the bar values.
 */
public class histogramBean {
    private String name;
    private String unit;
    private String time;
    private String number;
    private int color;
    /**
     * Minimum number of bar slots. histogramView uses the larger of this and the size of values,
     * so a count of 12 with 5 values leaves 7 empty slots on the right.
     */
    private int count;
    /**
     * Lower bound of the drawing scale; any entry in values that is larger raises the scale to
     * that entry.
     */
    private float maxValue;
    private List<Float> values;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public float getMaxValue() { return maxValue; }
    public void setMaxValue(float maxValue) { this.maxValue = maxValue; }
    public List<Float> getValues() { return values; }
    public void setValues(List<Float> values) { this.values = values; }
}
