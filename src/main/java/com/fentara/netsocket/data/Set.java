package com.fentara.netsocket.data;

import java.io.File;
import java.util.ArrayList;

/** A named group of tables stored under <userDataDir>Data/rows/<name>/. */
public class Set {

    /** Root of the last set created, used by tables made without a set. */
    static String lastRoot;

    public String name;
    /** <userDataDir>Data */
    public String rootPath;
    public ArrayList<Tbl> tables = new ArrayList<Tbl>();

    public Set(String name, String userDataDir) {
        this.name = name;
        this.rootPath = userDataDir + "Data";
        lastRoot = rootPath;
    }

    /** The table of that name; an absent one is created empty (not loaded) and added. */
    public synchronized Tbl getTable(String tableName) {
        for (Tbl t : tables) {
            if (tableName.equals(t.tableName)) return t;
        }
        Tbl t = new Tbl(tableName);
        addTbl(t);
        return t;
    }

    public synchronized void addTbl(Tbl tbl) {
        tbl.dbName = name;
        tbl.rootPath = rootPath;
        tables.add(tbl);
    }

    /** Adds a table for every stored table file, then loads every table. */
    public synchronized void load() {
        File[] files = new File(rootPath + "/rows/" + name).listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (f.isFile() && n.endsWith(".dat")) getTable(n.substring(0, n.length() - 4));
            }
        }
        for (Tbl t : tables) t.load();
    }

    public synchronized void save() {
        for (Tbl t : tables) t.save();
    }

    /** Drops the rows of every table from memory; stored files stay. */
    public synchronized void close() {
        for (Tbl t : tables) t.clear();
    }

    /** Empties every table and deletes its stored file. */
    public synchronized void clear() {
        close();
        for (Tbl t : tables) new File(rootPath + "/rows/" + name + "/" + t.tableName + ".dat").delete();
    }
}
