package com.fentara.netsocket.data;

import com.fentara.netsocket.bean.Msgobj;

/** A file to fetch: its name, the folder to save it in and the request sent for it. */
public class FileBean1 {
    public Msgobj info;
    public String path;
    private String name;

    public FileBean1(String name, String path, Msgobj info) {
        this.name = name;
        this.path = path;
        this.info = info;
    }

    public String getName() {
        return name;
    }
}
