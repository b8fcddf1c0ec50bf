/*
 * Holds one food's number, category and name, plus confirmed and pending totals that start at
 * zero. Callers raise the totals by reading and then setting them, as MaterialFoodAlltFragment
 * does for each order line.
 */
package com.example.netvmeet.material.entity;

//食物统计
public class FoodStatistics {
    private String foodNo;
    private String category;
    private String name;
    private int confirmedCount;
    private int pendingCount;
    public FoodStatistics(String foodNo, String category, String name) {
        this.foodNo = foodNo;
        this.category = category;
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getConfirmedCount() {
        return confirmedCount;
    }

    public void setConfirmedCount(int confirmedCount) {
        this.confirmedCount = confirmedCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }
}
