/*
 * Describes one side-bar entry by its title and position index, with a selected flag that starts
 * false and is the only field that can change after construction.
 */
package com.example.netvmeet.material.entity;

public class SideBarSectionObj {
    private String title;
    private Boolean selected;
    private int index;
    public SideBarSectionObj(String title, int index) {
        this.title = title;
        this.selected = false;
        this.index = index;
    }
    public Boolean getSelected() {
        return selected;
    }
    public void setSelected(Boolean select) {
        this.selected = select;
    }
    public String getTitle() {
        return title;
    }
    public int getIndex() {
        return index;
    }
}
