/*
 * Holds the texts of one indicator card, set once in the constructor and only read afterwards.
 * Both numbers stay strings exactly as they were split from the node name.
 */
package com.example.netvmeet.scene.keyindex.bean;

/**
 * One key indicator: name, unit, current and previous value (as text).
 */
public class KeyIndex {
    private String name;
    private String unit;
    private String nowNumber;
    private String lastNumber;

    public KeyIndex(String name, String unit, String nowNumber, String lastNumber) {
        this.name = name;
        this.unit = unit;
        this.nowNumber = nowNumber;
        this.lastNumber = lastNumber;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getNowNumber() {
        return nowNumber;
    }

    public String getLastNumber() {
        return lastNumber;
    }
}
