package com.fentara.netsocket.data;

/** Separators of the row and message texts. */
public class Separator {
    /** Between set, table and payload: "SET∈tbl∈row". */
    public static final String section = "\u2208";
    /** Between key and value. */
    public static final String keyValue = "\u2248";
    /** Between key≈value pairs. */
    public static final String field = "\u222B";
    /** Between rows. */
    public static final String row = "\u222E";
    /** Between list items. */
    public static final String item = "\u22A5";
    /** Between list entries and in recipient lists. */
    public static final String listSeparator = "\u221D";
}
