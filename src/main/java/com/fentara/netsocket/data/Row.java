package com.fentara.netsocket.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One table row. Its text is "k≈v∫k≈v"; values holds the parsed pairs. Assigning rowStr
 * re-parses it on the next read; setting a value rewrites rowStr. Rows are equal when their
 * rowid1 values are.
 */
public class Row {

    /** The row text "k≈v∫k≈v". */
    public String rowStr = "";
    /** Parsed pairs; may be shared with another row. */
    public LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    /** Owning table, set when the row is added to one; may be null. */
    public Tbl tbl;
    public String setName;
    public String tblName;
    /** The text values was parsed from. */
    private String parsed = rowStr;

    public Row() {
    }

    /** Parses text, dropping a leading "SET∈tbl∈". */
    public Row(String text) {
        rowStr = stripPath(text == null ? "" : text);
    }

    /** Drops a leading "SET∈tbl∈" path. */
    static String stripPath(String text) {
        int a = text.indexOf(Separator.section);
        int b = a < 0 ? -1 : text.indexOf(Separator.section, a + 1);
        return b >= 0 && text.lastIndexOf(Separator.keyValue, b) < 0 ? text.substring(b + 1) : text;
    }

    /** Re-parses values when rowStr was assigned since the last parse. */
    private void sync() {
        if (rowStr == parsed) return;
        parsed = rowStr;
        values.clear();
        if (rowStr == null) return;
        for (String pair : stripPath(rowStr).split(Separator.field)) {
            int i = pair.indexOf(Separator.keyValue);
            if (i > 0) values.put(pair.substring(0, i), pair.substring(i + 1));
            else if (pair.length() > 0) values.put(pair, "");
        }
    }

    /** Returns "" for a missing key. */
    public String getValue(String key) {
        sync();
        String v = values.get(key);
        return v == null ? "" : v;
    }

    public void setValue(String key, String value) {
        sync();
        values.put(key, value == null ? "" : value);
        rowStr = toString();
        parsed = rowStr;
    }

    /** Empties the row. */
    public void clear() {
        values.clear();
        rowStr = "";
        parsed = rowStr;
    }

    /** Removes the row from its table (memory only; the caller saves). */
    public void delete() {
        if (tbl == null) return;
        tbl.rows.remove(this);
        tbl.rowMap.remove(getValue("rowid1"));
    }

    /** Marks the row as changed by a push: unread again. */
    public void markUpdated() {
        setValue("isread", "0");
    }

    /** The row text built from values. */
    @Override
    public String toString() {
        sync();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) sb.append(Separator.field);
            sb.append(e.getKey()).append(Separator.keyValue).append(e.getValue());
        }
        // rows built to be sent (MsgData's group notices) carry "SET∈tbl∈" in front
        return setName == null ? sb.toString() : setName + Separator.section + tblName + Separator.section + sb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Row && getValue("rowid1").equals(((Row) o).getValue("rowid1"));
    }

    @Override
    public int hashCode() {
        return getValue("rowid1").hashCode();
    }
}
