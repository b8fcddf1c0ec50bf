/*
 * Base chart settings: a Paint, arrays of categories, values and legends, a title, and legend and
 * visibility flags. The constructors fill these and getters read them; only visibility can change
 * afterwards. The static fields hold sizes and tick counts shared by every instance and by any
 * code that reads them, so writing one affects all charts. LineBarObj extends this class.
 */
package com.example.netvmeet.BInew.Beans;

import android.graphics.Color;
import android.graphics.Paint;

public class BIbaseObj {

    public static float unit;
    /**
     * Evaluated once at class initialization, when unit still holds its default 0, so it starts at
     * 0 and does not follow later assignments to unit.
     */
    public static float offsetUnit = unit*3/2;

    /**
     * These counts are mutable statics, not constants, so any assignment changes them for every
     * chart.
     */
    public static int largeCount = 5;
    public static int mediumCount = 4;
    public static int smallCount = 3;
    /**
     * Has no initializer, so it reads 0 until some code assigns it.
     */
    public static int tickCount;
    public static final int gridColor = Color.parseColor("#aaaaaa");

    private Paint paint;
    private String[] categories;
    private String[] values;
    private String[] legends;
    private String title;
    private boolean showLegend = false;
    private boolean visible = true;

    public BIbaseObj(Paint paint, String[] categories, String[] values, String[] legends, String title,
                     boolean showLegend) {
        this.paint = paint;
        this.categories = categories;
        this.values = values;
        this.legends = legends;
        this.title = title;
        this.showLegend = showLegend;
    }

    /**
     * Leaves values null, so getValues returns null for objects built with this constructor or
     * with the four-argument form that delegates to it.
     */
    public BIbaseObj(Paint paint, String[] categories, String[] legends, String title, boolean showLegend) {
        this.paint = paint;
        this.categories = categories;
        this.legends = legends;
        this.title = title;
        this.showLegend = showLegend;
    }

    public BIbaseObj(Paint paint, String[] categories, String[] legends, String title) {
        this(paint, categories, legends, title, false);
    }

    public BIbaseObj(Paint paint, String[] categories, String[] values, String[] legends, String title) {
        this(paint, categories, values, legends, title, false);
    }

    public String[] getCategories() {
        return categories;
    }

    public String[] getValues() {
        return values;
    }

    public String[] getLegends() {
        return legends;
    }

    public Paint getPaint() {
        return paint;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
