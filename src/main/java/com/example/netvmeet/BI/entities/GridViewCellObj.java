/*
 * Immutable holder for one grid cell. The constructor sets every field once, with no validation or
 * derivation, so any of them may be null.
 */
package com.example.netvmeet.BI.entities;

/**
 * One grid cell: title, subtitle, trend marker, total amount and three comparison texts (amount,
 * rate and note) shown one at a time.
 */
public class GridViewCellObj {
    private String title;
    private String subtitle;
    private Indicator indicator;
    private String totalAmount;
    /**
     * The three compared texts are stored independently; none is computed from totalAmount or from
     * each other.
     */
    private String comparedAmount;
    private String comparedRate;
    private String comparedNote;

    /**
     * Arguments follow field order. The last four are all Strings, so the compiler cannot catch
     * them being swapped.
     */
    public GridViewCellObj(String title, String subtitle, Indicator indicator, String totalAmount,
                           String comparedAmount, String comparedRate, String comparedNote) {
        this.title = title;
        this.subtitle = subtitle;
        this.indicator = indicator;
        this.totalAmount = totalAmount;
        this.comparedAmount = comparedAmount;
        this.comparedRate = comparedRate;
        this.comparedNote = comparedNote;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getComparedAmount() {
        return comparedAmount;
    }

    public String getComparedRate() {
        return comparedRate;
    }

    public String getComparedNote() {
        return comparedNote;
    }
}
