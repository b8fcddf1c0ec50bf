// Stands in for the company server's table storage: the app's own Set/Tbl files under
// <dir>/Data/rows/<SET>/<tbl>.dat. A table with no .dat yet is seeded from <dir>/seed/<SET>/<tbl>.txt
// (one row text k≈v∫k≈v per line) and saved in the app's format.
package standin.server;

import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store {
    final File dir;
    private final Map<String, Set> sets = new HashMap<>();
    private final Map<String, Tbl> tables = new HashMap<>();

    /** Seeds every table of <dir>/seed that has no .dat yet, so its file can be downloaded too. */
    Store(File dir) throws IOException {
        this.dir = dir;
        File[] dirs = new File(dir, "seed").listFiles(File::isDirectory);
        for (File s : dirs == null ? new File[0] : dirs)
            for (String f : s.list())
                if (f.endsWith(".txt"))
                    table(s.getName(), f.substring(0, f.length() - 4));
    }

    /** The table, loaded (or seeded) on first use. Names must be plain words. */
    synchronized Tbl table(String set, String name) throws IOException {
        if (!set.matches("[\\w-]+") || !name.matches("[\\w-]+"))
            throw new IOException("bad table name " + set + "/" + name);
        String key = set + "/" + name;
        Tbl t = tables.get(key);
        if (t != null)
            return t;
        Set s = sets.get(set);
        if (s == null)
            sets.put(set, s = new Set(set, dir.getPath() + "/"));
        t = s.getTable(name);
        File dat = new File(dir, "Data/rows/" + set + "/" + name + ".dat");
        File seed = new File(dir, "seed/" + set + "/" + name + ".txt");
        if (dat.exists()) {
            t.load();
        } else if (seed.exists()) {
            for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8))
                if (!line.trim().isEmpty())
                    t.addRow(new Row(line.trim()));
            t.save();
        }
        tables.put(key, t);
        return t;
    }

    /** The rows of t that pass the test, in table order. */
    synchronized List<Row> select(Tbl t, Predicate<Row> test) {
        List<Row> out = new ArrayList<>();
        for (Row r : t.rows)
            if (test.test(r))
                out.add(r);
        return out;
    }

    synchronized void put(Tbl t, Row r) {
        t.addRow(r);
        t.save();
    }

    synchronized boolean delete(Tbl t, String id) {
        Row r = t.rowMap.remove(id);
        if (r == null)
            return false;
        t.rows.remove(r);
        t.save();
        return true;
    }
}
