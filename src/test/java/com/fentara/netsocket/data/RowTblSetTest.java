/*
 * Plain JUnit tests, without Robolectric, of the row format and of table storage inside a
 * TemporaryFolder. A row is text of name≈value fields joined by ∫, optionally prefixed by
 * set∈table∈; a table keeps rows unique by rowid1 and saves them gzip-compressed under
 * Data/rows/<set>/<table>.dat, from where a new Set can load them again.
 */
package com.fentara.netsocket.data;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RowTblSetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rowTextParsesWithoutItsPathAndIsRewrittenOnSet() {
        // The set∈table∈ prefix is dropped when the text is parsed.
        Row row = new Row("BASE∈userlist∈rowid1≈F0-01∫name≈张三");
        assertEquals("张三", row.getValue("name"));
        // A field the row lacks reads as "", not null.
        assertEquals("", row.getValue("phone"));

        row.setValue("name", "李四");
        // rowStr is rebuilt without the prefix.
        assertEquals("rowid1≈F0-01∫name≈李四", row.rowStr);

        // getValue follows a direct write to rowStr.
        row.rowStr = "rowid1≈F0-02∫name≈王五";
        assertEquals("王五", row.getValue("name"));
        // Rows are equal when rowid1 matches, even when other fields differ; a different rowid1
        // makes them unequal.
        assertEquals(new Row("rowid1≈F0-02∫name≈other"), row);
        assertNotEquals(new Row("rowid1≈F0-01∫name≈王五"), row);
    }

    @Test
    public void tableUpsertsByRowid1AndSurvivesSaveAndLoad() throws Exception {
        // The trailing slash is needed because the storage paths are built by appending to dir.
        String dir = folder.getRoot().getPath() + "/";
        Set set = new Set("BASE", dir);
        Tbl tbl = set.getTable("userlist");
        tbl.addRow(new Row("rowid1≈A∫name≈one"));
        tbl.addRow(new Row("rowid1≈B∫name≈two"));
        // A row with an existing rowid1 replaces the old one, so the count stays 2.
        tbl.addRow(new Row("rowid1≈A∫name≈uno"));
        assertEquals(2, tbl.rows.size());
        assertEquals("uno", tbl.rowMap.get("A").getValue("name"));
        tbl.save();

        File file = new File(dir + "Data/rows/BASE/userlist.dat");
        // The saved file is gzip text that begins with the set∈table∈ prefix.
        GZIPInputStream in = new GZIPInputStream(new FileInputStream(file));
        String text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(text, text.startsWith("BASE∈userlist∈"));

        Tbl loaded = new Set("BASE", dir).getTable("userlist");
        loaded.load();
        assertEquals(2, loaded.rows.size());
        assertEquals("two", loaded.rowMap.get("B").getValue("name"));
        // The replaced row kept the first position, and that order survives save and load.
        assertEquals("uno", loaded.rows.get(0).getValue("name"));
    }

    /** A stored file cut short keeps the rows already read, so a later save does not lose them; a missing file empties. */
    @Test
    public void reloadOfACutFileKeepsTheRows() throws Exception {
        String dir = folder.getRoot().getPath() + "/";
        Tbl tbl = new Set("BASE", dir).getTable("userlist");
        tbl.addRow(new Row("rowid1≈A∫name≈one"));
        tbl.save();
        File file = new File(dir + "Data/rows/BASE/userlist.dat");
        byte[] stored = Files.readAllBytes(file.toPath());
        // Keeping half the bytes leaves a gzip stream that ends early.
        Files.write(file.toPath(), Arrays.copyOf(stored, stored.length / 2));
        // The row read before the cut stays in the table.
        tbl.load();
        assertEquals(1, tbl.rows.size());

        assertTrue(file.delete());
        tbl.load();
        assertEquals(0, tbl.rows.size());
    }
}
