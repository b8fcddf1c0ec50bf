package com.example.netvmeet.newoa.erji;

import com.example.netvmeet.newoa.bean.newOaBean;

import java.util.List;

/**
 * A group of the expandable user list: its title and its users.
 */
public class FatherData {
    private String title;
    private List<newOaBean> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<newOaBean> getList() {
        return list;
    }

    public void setList(List<newOaBean> list) {
        this.list = list;
    }
}
