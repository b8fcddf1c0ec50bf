package com.example.netvmeet.BIDemo.map;

/**
 * One legend entry of the heat map: a color and the range name it stands for.
 */
public class MycolorArea {
    private int color;
    private String name;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
