package com.fentara.netsocket.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A table of rows kept in memory and stored in <root>/rows/<dbName>/<tableName>.dat as gzip
 * UTF-8 text "SET∈tbl∈row∮row…".
 */
public class Tbl {

    /** Name of the owning set, e.g. "BASE". */
    public String dbName;
    public String tableName;
    public ArrayList<Row> rows = new ArrayList<Row>();
    /** Rows by rowid1. */
    public HashMap<String, Row> rowMap = new HashMap<String, Row>();
    /** <userDataDir>Data of the owning set; null uses the last set created. */
    String rootPath;

    public Tbl() {
    }

    public Tbl(String tableName) {
        this.tableName = tableName;
    }

    private File file(String ext) {
        return new File((rootPath != null ? rootPath : Set.lastRoot) + "/rows/" + dbName + "/" + tableName + ext);
    }

    /**
     * Re-reads the stored rows, replacing those in memory. Reads <tableName>.dat (gzip), else a
     * plain <tableName>.txt (copied seed files); neither gives no rows.
     */
    public synchronized void load() {
        String text;
        FileInputStream raw = null;
        try {
            File f = file(".dat");
            InputStream in;
            if (f.exists()) in = new GZIPInputStream(raw = new FileInputStream(f));
            else if ((f = file(".txt")).exists()) in = raw = new FileInputStream(f);
            else {
                clear();
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            in.close();
            text = Row.stripPath(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (raw != null) try { raw.close(); } catch (Exception e) { }
        }
        clear();
        for (String s : text.split(Separator.row)) {
            if (s.trim().length() > 0) addRow(new Row(s));
        }
    }

    /** Writes all rows to the table file, creating its folder. */
    public synchronized void save() {
        StringBuilder sb = new StringBuilder(dbName + Separator.section + tableName + Separator.section);
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) sb.append(Separator.row);
            sb.append(rows.get(i).toString());
        }
        File f = file(".dat");
        f.getParentFile().mkdirs();
        FileOutputStream raw = null;
        try {
            OutputStream out = new GZIPOutputStream(raw = new FileOutputStream(f));
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raw != null) try { raw.close(); } catch (Exception e) { }
        }
    }

    /** Adds the row, or replaces in place the row with the same rowid1. */
    public synchronized void addRow(Row row) {
        row.tbl = this;
        Row old = rowMap.put(row.getValue("rowid1"), row);
        int i = old == null ? -1 : rows.indexOf(old);
        if (i >= 0) rows.set(i, row);
        else rows.add(row);
    }

    public synchronized void addRows(ArrayList<Row> list) {
        for (Row r : list) addRow(r);
    }

    /** Replaces all rows by the given ones. */
    public synchronized void setRows(ArrayList<Row> list) {
        clear();
        addRows(list);
    }

    public synchronized void deleteRows(ArrayList<Row> list) {
        for (Row r : list) r.delete();
    }

    /** Empties the table in memory. */
    public synchronized void clear() {
        rows.clear();
        rowMap.clear();
    }

    /**
     * Rows matching the "key≈value" conditions: all of them when all is set, else any of them.
     */
    public synchronized ArrayList<Row> query(String[] conds, boolean all) {
        ArrayList<Row> list = new ArrayList<Row>();
        for (Row r : rows) {
            int n = 0;
            for (String c : conds) {
                int i = c.indexOf(Separator.keyValue);
                if (i >= 0 && r.getValue(c.substring(0, i)).equals(c.substring(i + 1))) n++;
            }
            if (all ? n == conds.length : n > 0) list.add(r);
        }
        return list;
    }

    /** Rows of list whose values contain every "key≈text" condition. */
    public ArrayList<Row> filterRows(String[] conds, ArrayList<Row> list) {
        ArrayList<Row> found = new ArrayList<Row>();
        for (Row r : list) {
            boolean ok = true;
            for (String c : conds) {
                int i = c.indexOf(Separator.keyValue);
                if (i >= 0 && !r.getValue(c.substring(0, i)).contains(c.substring(i + 1))) ok = false;
            }
            if (ok) found.add(r);
        }
        return found;
    }

    /**
     * Sets column to value on the row named by the "key≈value" pair idPair, then saves. Nothing
     * happens when no row matches.
     */
    public synchronized void mergeRow(String idPair, String column, String value) {
        if (rows.size() == 0) load();
        ArrayList<Row> found = query(new String[]{idPair}, true);
        if (found.size() == 0) return;
        found.get(0).setValue(column, value);
        save();
    }
}
