package com.example.netvmeet.BI.entities;

/**
 * One list row: title, trend or company marker, bar ratio (0..1), value text and bar color.
 */
public class ListViewCellObj {
    private String title;
    private Indicator indicator;
    private float ratio;
    private String valueText;
    private int color;

    public ListViewCellObj(String title, Indicator indicator, float ratio, String valueText) {
        this(title, indicator, ratio, valueText, 0);
    }

    public ListViewCellObj(String title, Indicator indicator, float ratio, String valueText, int color) {
        this.title = title;
        this.indicator = indicator;
        this.ratio = ratio;
        this.valueText = valueText;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    /** Boxed, since the lists group rows by it in Float-keyed maps. */
    public Float getRatio() {
        return ratio;
    }

    public String getValueText() {
        return valueText;
    }

    public int getColor() {
        return color;
    }
}
