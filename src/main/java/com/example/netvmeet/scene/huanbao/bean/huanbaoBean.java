/*
 * Bean for one list row. The two- and three-argument constructors chain, so a row built with a
 * number also gets its name and text, and colors or a histogram are added afterwards through
 * setters.
 */
package com.example.netvmeet.scene.huanbao.bean;

/**
 * One row of the environment lists: a name, a number and its display text, bar colors, or a
 * nested histogram for chart rows.
 */
public class huanbaoBean {
    private String name;
    private String numberText;
    /**
     * The numeric value behind numberText. It has no setter, so it is set only by the
     * three-argument constructor and stays 0 otherwise.
     */
    private float number;
    private int backgroundColor;
    private int barColor;
    private histogramBean histogram;

    public huanbaoBean() {
    }

    public huanbaoBean(String name, String numberText) {
        this.name = name;
        this.numberText = numberText;
    }

    public huanbaoBean(String name, String numberText, float number) {
        this(name, numberText);
        this.number = number;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumberText() { return numberText; }
    public void setNumberText(String numberText) { this.numberText = numberText; }
    public float getNumber() { return number; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public int getBarColor() { return barColor; }
    public void setBarColor(int barColor) { this.barColor = barColor; }
    public histogramBean getHistogram() { return histogram; }
    public void setHistogram(histogramBean histogram) { this.histogram = histogram; }
}
