// Stands in for the company server's file store: folders and files under the data folder (listing,
// download, upload), and the row icons and photos kept beside the table files.
package standin.server;

import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.tool.DateTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

class FileStore {
    private final File root;

    FileStore(File root) {
        this.root = root;
    }

    /** The file at a client path ('\' or '/' separated, leading '/' ignored), kept inside the root. */
    File resolve(String path) throws IOException {
        File f = new File(root, path.replace('\\', '/').replaceFirst("^/+", ""));
        String r = root.getCanonicalPath(), c = f.getCanonicalPath();
        if (!c.equals(r) && !c.startsWith(r + File.separator))
            throw new IOException("outside the data folder: " + path);
        DocPages.ensure(this, path); // a converted document's folder is made on first use
        return f;
    }

    private static File[] list(File dir) {
        File[] all = dir.listFiles();
        if (all == null)
            return new File[0];
        Arrays.sort(all);
        return all;
    }

    /** Sub-folder names joined by ∝; "0" for none, "nil" when the folder is missing. */
    String dirList(String path) throws IOException {
        File dir = resolve(path);
        if (!dir.isDirectory())
            return "nil";
        StringBuilder sb = new StringBuilder();
        for (File f : list(dir))
            if (f.isDirectory())
                sb.append(sb.length() > 0 ? Separator.listSeparator : "").append(f.getName());
        return sb.length() > 0 ? sb.toString() : "0";
    }

    /** name§modtime§size entries joined by ∝; "nil" for none. */
    String fileList(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (File f : list(resolve(path)))
            if (f.isFile())
                sb.append(sb.length() > 0 ? Separator.listSeparator : "").append(f.getName())
                        .append('§').append(DateTool.formatTime(f.lastModified())).append('§').append(f.length());
        return sb.length() > 0 ? sb.toString() : "nil";
    }

    byte[] download(String path) throws IOException {
        File f = resolve(path);
        if (!f.isFile() && path.matches("/?Data/rows/[^/]+/[^/]+\\.txt")) // a table fetched as text (news.txt): its seed rows
            return String.join(Separator.row, Files.readAllLines(resolve(path.replaceFirst("^/?Data/rows/", "seed/")).toPath(),
                    StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        if (!f.isFile())
            throw new IOException("no such file: " + path);
        return Files.readAllBytes(f.toPath());
    }

    /** Body = headerLength bytes of path, then the file bytes: stores them under that path. */
    void upload(PkgHead h, InputStream in) throws IOException {
        long n = h.getHeaderLength(), size = h.getBodyLength() - n;
        if (n == 0 || n > 65536 || size < 0)
            throw new IOException("upload without a path");
        File f = resolve(new String(FrameServer.read(in, n), StandardCharsets.UTF_8));
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try {
            byte[] buf = new byte[8192];
            for (int len; size > 0; size -= len) {
                if ((len = in.read(buf, 0, (int) Math.min(buf.length, size))) < 0)
                    throw new IOException("upload cut short");
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }

    /** The icon image of a row: Data/rows/SET/tbl/<rowid1>.jpg. */
    byte[] icon(String set, String tbl, String rowid1) throws IOException {
        return download("Data/rows/" + set + "/" + tbl + "/" + rowid1 + ".jpg");
    }

    /** An employee photo, kept as Data/rows/BASE/epuserlist/<code>.jpg. */
    byte[] photo(String code) throws IOException {
        return icon("BASE", "epuserlist", code);
    }

    /**
     * For the client's icon files (rows rowid1≈file∫Size≈n): those whose server copy is missing
     * or of another size, as rows with the server size.
     */
    String changedIcons(String set, String tbl, String clientRows) throws IOException {
        StringBuilder sb = new StringBuilder(set + Separator.section + tbl + Separator.section);
        int start = sb.length();
        for (String text : clientRows.split(Separator.row)) {
            Row r = new Row(text);
            String name = r.getValue("rowid1");
            if (name.isEmpty())
                continue;
            File f = resolve("Data/rows/" + set + "/" + tbl + "/" + name);
            String size = f.isFile() ? String.valueOf(f.length()) : "0";
            if (!size.equals(r.getValue("Size")))
                sb.append(sb.length() > start ? Separator.row : "").append("rowid1").append(Separator.keyValue).append(name)
                        .append(Separator.field).append("Size").append(Separator.keyValue).append(size);
        }
        return sb.toString();
    }
}
