/*
 * Holds the state of one calendar grid cell: the label to draw, its Date, an index, and the
 * selected, in-month and has-event flags. CalendarGridViewAdapter reads these flags when binding
 * the cell. All three flags start false, and the class does no checks of its own, so callers must
 * keep the values consistent with one another.
 */
package com.example.netvmeet.meetingcalendar.entity;

import java.util.Date;

/**
 * 日期实体类
 *
 */
public class DateObj {
    private String text;
    private Date date;
    private int index;
    private boolean selected = false;
    private boolean inMonth = false;
    private boolean hasEvent = false;
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public Date getDate() {
        return date;
    }
    public void setDate(Date date) {
        this.date = date;
    }
    public int getIndex(){
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public boolean isInMonth() {
        return inMonth;
    }
    public void setInMonth(boolean inMonth) {
        this.inMonth = inMonth;
    }
    public boolean hasEvent() {
        return hasEvent;
    }
    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }



}
