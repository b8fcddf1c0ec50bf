/*
 * Extends the base chart settings with line-and-bar data: a keyed map of float series, a key list,
 * optional separate bar and line maps, axis bounds and titles, and display flags. There are eight
 * constructors. Two of them assign the fields, and the other six fill in defaults and delegate.
 * Those without values or x bounds end in the first, leaving values, xMin, xMax, yAxisTitle and
 * lineData unset. Those with them end in the second. After construction only bar width, the bar
 * and line indices and the show flags have setters; data, bounds and titles have none.
 */
package com.example.netvmeet.BInew.Beans;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LineBarObj extends BIbaseObj {

    /**
     * A LinkedHashMap, so iterating it follows the order in which series were inserted.
     */
    private LinkedHashMap<String, Float[]> data;
    private ArrayList<String> keys;
    /**
     * barData is null from every constructor that passes null for it. lineData is assigned only by
     * the second full constructor and stays null otherwise.
     */
    private HashMap<String, Float[]> barData;
    private HashMap<String, Float[]> lineData;

    /**
     * Bounds are stored as given, with no check that a max exceeds its min. xMin and xMax stay 0
     * when the first full constructor is used.
     */
    private float yMax;
    private float yMin;
    private float xMin;
    private float xMax;
    /**
     * Holds -1 until setBarWidth assigns a width.
     */
    private float barWidth = -1;

    /**
     * Both indices start at 0 and change only through their setters.
     */
    private int barIndex = 0;
    private int lineIndex = 0;
    /**
     * Bars and lines start shown; points and labels start hidden.
     */
    private boolean showBars = true;
    private boolean showLines = true;
    private boolean showPoints = false;
    private boolean showLabels = false;

    private String xAxisTitle;
    private String yAxisTitle;

    /**
     * Full constructor without values, x bounds, y-axis title or line data. Those fields keep
     * their defaults of null or 0.
     */
    public LineBarObj(Paint paint, String[] categories, String[] legends, float yMax, float yMin,
                      String xAxisTitle, String title,boolean showLegend, LinkedHashMap<String, Float[]> data,
                      ArrayList<String> keys, HashMap<String, Float[]> barData) {
        super(paint, categories, legends, title, showLegend);
        this.yMax = yMax;
        this.yMin = yMin;
        this.xAxisTitle = xAxisTitle;
        this.data = data;
        this.keys = keys;
        this.barData = barData;
    }

    /**
     * Full constructor that sets every data field. Each other constructor that takes values and x
     * bounds delegates here.
     */
    public LineBarObj(Paint paint, String[] categories, String[] values, String[] legends, float yMax, float yMin,
                      float xMin, float xMax, String xAxisTitle, String yAxisTitle, String title,
                      boolean showLegend, LinkedHashMap<String, Float[]> data,
                      ArrayList<String> keys, HashMap<String, Float[]> barData, HashMap<String, Float[]> lineData) {
        super(paint, categories, values, legends, title, showLegend);
        this.yMax = yMax;
        this.yMin = yMin;
        this.xMin = xMin;
        this.xMax = xMax;
        this.xAxisTitle = xAxisTitle;
        this.yAxisTitle = yAxisTitle;
        this.data = data;
        this.keys = keys;
        this.barData = barData;
        this.lineData = lineData;
    }

    /**
     * Delegates to the ten-argument form below with barData null, which in turn passes showLegend
     * false to the first full constructor.
     */
    public LineBarObj(Paint paint, String[] categories, String[] legends,
                      float yMax, float yMin, String xAxisTitle, String title,
                      LinkedHashMap<String, Float[]> data, ArrayList<String> keys) {
        this(paint, categories, legends, yMax, yMin, xAxisTitle, title, data, keys, null);
    }

    /**
     * Same as the first full constructor, with barData null.
     */
    public LineBarObj(Paint paint, String[] categories, String[] legends, float yMax, float yMin,
                      String xAxisTitle, String title, boolean showLegend, LinkedHashMap<String, Float[]> data,
                      ArrayList<String> keys) {
        this(paint, categories, legends, yMax, yMin, xAxisTitle, title, showLegend, data, keys, null);
    }

    public LineBarObj(Paint paint, String[] categories, String[] legends,
                      float yMax, float yMin, String xAxisTitle, String title,
                      LinkedHashMap<String, Float[]> data, ArrayList<String> keys, HashMap<String, Float[]> barData) {
        this(paint, categories, legends, yMax, yMin, xAxisTitle, title, false, data, keys, barData);
    }

    /**
     * Passes showLegend false and null for both barData and lineData.
     */
    public LineBarObj(Paint paint, String[] categories, String[] values, String[] legends,
                      float yMax, float yMin, float xMin, float xMax,
                      String xAxisTitle, String yAxisTitle, String title,
                      LinkedHashMap<String, Float[]> data, ArrayList<String> keys) {
        this(paint, categories, values, legends, yMax, yMin, xMin, xMax,
                xAxisTitle, yAxisTitle, title, false, data, keys, null, null);
    }

    /**
     * Keeps the given showLegend and passes null for barData and lineData.
     */
    public LineBarObj(Paint paint, String[] categories, String[] values, String[] legends,
                      float yMax, float yMin, float xMin, float xMax,
                      String xAxisTitle, String yAxisTitle, String title, boolean showLegend,
                      LinkedHashMap<String, Float[]> data, ArrayList<String> keys) {
        this(paint, categories, values, legends, yMax, yMin, xMin, xMax,
                xAxisTitle, yAxisTitle, title, showLegend, data, keys, null, null);
    }


    /**
     * Passes showLegend false together with the given bar and line maps.
     */
    public LineBarObj(Paint paint, String[] categories, String[] values, String[] legends,
                      float yMax, float yMin, float xMin, float xMax,
                      String xAxisTitle, String yAxisTitle, String title,
                      LinkedHashMap<String, Float[]> data, ArrayList<String> keys,
                      HashMap<String, Float[]> barData, HashMap<String, Float[]> lineData) {
        this(paint, categories, values, legends, yMax, yMin, xMin, xMax,
                xAxisTitle, yAxisTitle, title, false, data, keys, barData, lineData);
    }

    public HashMap<String, Float[]> getBarData() {
        return barData;
    }

    public HashMap<String, Float[]> getLineData() {
        return lineData;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public int getBarIndex() {
        return barIndex;
    }

    public void setBarIndex(int barIndex) {
        this.barIndex = barIndex;
    }

    public LinkedHashMap<String, Float[]> getData() {
        return data;
    }

    public float getYMax() {
        return yMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public boolean isShowBars() {
        return showBars;
    }

    public void setShowBars(boolean showBars) {
        this.showBars = showBars;
    }

    public boolean isShowLines() {
        return showLines;
    }

    public void setShowLines(boolean showLines) {
        this.showLines = showLines;
    }

    public boolean isShowPoints() {
        return showPoints;
    }

    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public String getYAxisTitle() {
        return yAxisTitle;
    }

    public String getXAxisTitle() {
        return xAxisTitle;
    }
}
