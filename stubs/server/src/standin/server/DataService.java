// Stands in for the company server's data port 30003: row queries and updates, registration codes,
// the org tree, files and icons (an account's own under users/<mac>: its old OA list, made and
// ordered fetched as it comes online), and messages passed on over the push channel. One request per
// connection, answered and closed; a connection opened with getUserStat is a push channel.
package standin.server;

import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class DataService extends FrameServer {
    private static final long MAX_BODY = 64 << 20;

    private final Store store;
    private final FileStore files;
    private final Push push;
    private final SecureRandom random = new SecureRandom();

    DataService(Store store) {
        this.store = store;
        files = new FileStore(store.dir);
        push = new Push(store);
    }

    @Override
    void serve(Socket socket) throws IOException {
        socket.setSoTimeout(30000);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        PkgHead h = readHead(in);
        if (h == null)
            return;
        InfoType type = h.getInfoType();
        if (type == InfoType.getUserStat) {
            socket.setSoTimeout(0);
            oaListOnline(h.getClientId());
            push.run(h, in, out);
            return;
        }
        byte[] body;
        boolean error = false;
        try {
            if (type == InfoType.img || type == InfoType.vedio || type == InfoType.voice) {
                files.upload(h, in);
                body = new byte[0];
            } else {
                if (h.getBodyLength() > MAX_BODY)
                    throw new IOException("body too long");
                body = answer(h, new String(read(in, h.getBodyLength()), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            System.err.println("stand-in server: " + type + ": " + e.getMessage());
            body = new byte[0];
            error = true;
        }
        reply(out, h, body, error);
    }

    private byte[] answer(PkgHead h, String text) throws IOException {
        InfoType type = h.getInfoType();
        if (type == null)
            throw new IOException("no request type");
        switch (type) {
            case SearchRows:
            case getApplist:
                return utf8(search(text, false));
            case SearchRowsLike:
                return utf8(search(text, true));
            case ZSearchRowsLike:
                return gzip(search(text, true));
            case SearchRowsIn:
                return utf8(searchIn(text));
            case GetRowById:
                return utf8(rowsById(text));
            case GetRowByMac:
                return utf8(rowByMac(text, h.getClientId()));
            case updateById: {
                String stored = update(text);
                pushToMembers(h, stored);
                return utf8(stored);
            }
            case delById:
                return utf8(delete(text));
            case Reg:
                return utf8(register(text));
            case updateRowIcon: {
                String[] p = parts(text);
                return utf8(files.changedIcons(p[0], p[1], p[2]));
            }
            case getIcons: {
                String[] p = text.split("[" + Separator.section + Separator.field + "]");
                if (p.length != 3)
                    throw new IOException("icon list requests are not served");
                return files.icon(p[0], p[1], p[2]);
            }
            case GetPhoto:
                return files.photo(text);
            case GetSexAndPostion:
                return utf8(sexAndPosition(text));
            case getH14:
                return gzip(orgTree(h.getClientId()));
            case GetDzb:
                return utf8(units());
            case GetDirList:
                return utf8(files(h, text).dirList(text));
            case GetFileList:
                return utf8(files(h, text).fileList(text));
            case FileUpdate:
                SeatPlan.ensure(store, files, text);
                return files(h, text).download(text);
            case Msg:
            case DataObj:
            case Line:
            case Page:
                return utf8(passOn(h, text));
            default:
                throw new IOException("not served on this port");
        }
    }

    /** The sender's own folder users/<mac> for a file or a folder of files it holds there, else the shared one. */
    private FileStore files(PkgHead h, String path) throws IOException {
        FileStore own = new FileStore(new File(store.dir, "users/" + h.getClientId()));
        return Push.MAC.matcher(h.getClientId()).matches() && (own.resolve(path).isFile() || !own.fileList(path).equals("nil")) ? own : files;
    }

    /**
     * An old OA user coming online gets its to-do list (OaOld's OAList answer) as its own
     * Data/rows/OASET/oalist.txt and the order to fetch that folder.
     */
    private void oaListOnline(String mac) throws IOException {
        List<Row> me = store.select(store.table("BASE", "userlist"), r -> r.getValue("rowid1").equals(mac));
        if (me.isEmpty() || !store.table("OADOC", "users").rowMap.containsKey(me.get(0).getValue("No")))
            return;
        File f = new File(store.dir, "users/" + mac + "/Data/rows/OASET/oalist.txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), utf8(OaOld.list(store, me.get(0).getValue("No"))));
        PkgHead order = new PkgHead();
        order.setInfoType(InfoType.Msg);
        order.setClientId(SERVER_MAC);
        order.setTime(System.currentTimeMillis());
        push.deliver(order, "updatedir@Data/rows/OASET", Collections.singleton(mac));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] gzip(String s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream z = new GZIPOutputStream(bytes);
        z.write(utf8(s));
        z.close();
        return bytes.toByteArray();
    }

    /** SET, tbl and payload of "SET∈tbl∈payload" (or with ∫ between them); the payload may be absent. */
    private static String[] parts(String text) throws IOException {
        String[] p = text.split(Separator.section, 3);
        if (p.length < 2)
            p = text.split(Separator.field, 3);
        if (p.length < 2)
            throw new IOException("no SET and table in: " + text);
        return new String[]{p[0], p[1], p.length > 2 ? p[2] : ""};
    }

    private static String rowsText(String set, String tbl, List<Row> rows) {
        StringBuilder sb = new StringBuilder(set + Separator.section + tbl + Separator.section);
        for (int i = 0; i < rows.size(); i++)
            sb.append(i > 0 ? Separator.row : "").append(rows.get(i));
        return sb.toString();
    }

    /** Rows whose fields equal (or contain) every k≈v of the payload; all rows for none. */
    private String search(String text, boolean like) throws IOException {
        String[] p = parts(text);
        final String[] conds = p[2].split(Separator.field);
        return rowsText(p[0], p[1], store.select(store.table(p[0], p[1]), r -> {
            for (String c : conds) {
                int i = c.indexOf(Separator.keyValue);
                if (i >= 0) {
                    String v = r.getValue(c.substring(0, i)), want = c.substring(i + 1);
                    if (like ? !v.contains(want) : !v.equals(want))
                        return false;
                }
            }
            return true;
        }));
    }

    /** Payload k≈v1,v2,…: rows whose field k is one of the values. */
    private String searchIn(String text) throws IOException {
        String[] p = parts(text);
        int i = p[2].indexOf(Separator.keyValue);
        if (i < 0)
            throw new IOException("no k≈values in: " + text);
        String key = p[2].substring(0, i);
        List<String> values = Arrays.asList(p[2].substring(i + 1).split(","));
        return rowsText(p[0], p[1], store.select(store.table(p[0], p[1]), r -> values.contains(r.getValue(key))));
    }

    /** Payload: rowid1 values (optionally as rowid1≈id), separated by , ⊥ or ∝. */
    private String rowsById(String text) throws IOException {
        String[] p = parts(text);
        List<String> ids = Arrays.asList(p[2].replace("rowid1" + Separator.keyValue, "").split("[,\u22A5\u221D]"));
        return rowsText(p[0], p[1], store.select(store.table(p[0], p[1]), r -> ids.contains(r.getValue("rowid1"))));
    }

    /** The row of the sender's mac. */
    private String rowByMac(String text, String mac) throws IOException {
        String[] p = parts(text);
        return rowsText(p[0], p[1], store.select(store.table(p[0], p[1]), r -> r.getValue("rowid1").equals(mac)));
    }

    /** Upserts the payload rows (separated by ∮) by rowid1 and answers them. */
    private String update(String text) throws IOException {
        String[] p = parts(text);
        List<Row> rows = new ArrayList<>();
        for (String s : p[2].split(Separator.row)) {
            Row row = new Row(s);
            if (row.getValue("rowid1").isEmpty())
                throw new IOException("row without rowid1: " + text);
            rows.add(row);
        }
        for (Row row : rows)
            store.put(store.table(p[0], p[1]), row);
        return rowsText(p[0], p[1], rows);
    }

    /**
     * Meetings and appraisals come from the organisers' side (no app screen sends them on): once
     * stored, each row is pushed as DataObj to the macs of its members field, as the company server does.
     */
    private void pushToMembers(PkgHead h, String stored) {
        String[] p = stored.split(Separator.section, 3);
        if (!(p[0] + "/" + p[1]).matches("MEETINGSET/meetinglist|APPRAISESET/appraiselist"))
            return;
        PkgHead dataObj = new PkgHead();
        dataObj.setInfoType(InfoType.DataObj);
        dataObj.setPath(h.getPath());
        dataObj.setClientId(h.getClientId());
        dataObj.setTime(h.getTime());
        for (String row : p[2].split(Separator.row)) {
            LinkedHashSet<String> to = Push.macs(new Row(row).getValue("members"));
            to.remove(h.getClientId());
            push.deliver(dataObj, p[0] + Separator.section + p[1] + Separator.section + row, to);
        }
    }

    private String delete(String text) throws IOException {
        String[] p = parts(text);
        String id = p[2].replace("rowid1" + Separator.keyValue, "");
        if (!store.delete(store.table(p[0], p[1]), id))
            throw new IOException("no row " + id + " in " + p[0] + "/" + p[1]);
        return p[0] + Separator.section + p[1] + Separator.section + id;
    }

    /**
     * Payload rowid1≈<id>∫deviceId≈…: for a user of BASE/userlist (ids compared without '-'), makes
     * a code, keeps it in the request's table with the request row, and answers it; else 000000.
     */
    private String register(String text) throws IOException {
        String[] p = parts(text);
        Row row = new Row(p[2]);
        String id = row.getValue("rowid1").replace("-", "");
        if (id.isEmpty() || store.select(store.table("BASE", "userlist"),
                r -> r.getValue("rowid1").replace("-", "").equalsIgnoreCase(id)).isEmpty())
            return "000000";
        String code = String.format("%06d", 1 + random.nextInt(999999));
        row.setValue("code", code);
        row.setValue("time", DateTool.formatTime(System.currentTimeMillis()));
        store.put(store.table(p[0], p[1]), row);
        return code;
    }

    /** "sex,position" of the employee with that No in H14/h14. */
    private String sexAndPosition(String no) throws IOException {
        List<Row> rows = store.select(store.table("H14", "h14"), r -> r.getValue("No").equals(no));
        if (rows.isEmpty())
            throw new IOException("no employee " + no);
        return rows.get(0).getValue("sex") + "," + rows.get(0).getValue("position");
    }

    /**
     * The org tree from H14/h14, one line per person: No,name,comCode,unitCode,dep,mac,py. A known
     * sender sees the people of its own company.
     */
    private String orgTree(String mac) throws IOException {
        Tbl t = store.table("H14", "h14");
        List<Row> me = store.select(t, r -> r.getValue("rowid1").equals(mac));
        String com = me.isEmpty() ? null : me.get(0).getValue("comCode");
        StringBuilder sb = new StringBuilder();
        for (Row r : store.select(t, r -> com == null || com.equals(r.getValue("comCode"))))
            sb.append(String.join(",", r.getValue("No"), r.getValue("name"), r.getValue("comCode"),
                    r.getValue("unitCode"), r.getValue("dep"), r.getValue("rowid1"), r.getValue("py"))).append('\n');
        return sb.toString();
    }

    /**
     * The units of H14/h14, one line each: unitCode,unit,comCode,company, after a first line for
     * the first company (clients key the first line as "0000").
     */
    private String units() throws IOException {
        Map<String, String> lines = new LinkedHashMap<>();
        for (Row r : store.select(store.table("H14", "h14"), r -> true)) {
            String com = r.getValue("comCode") + "," + r.getValue("company");
            if (lines.isEmpty())
                lines.put("0000", "0000," + r.getValue("company") + "," + com);
            lines.put(r.getValue("unitCode"), r.getValue("unitCode") + "," + r.getValue("unit") + "," + com);
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines.values())
            sb.append(line).append('\n');
        return sb.toString();
    }

    /**
     * Pushes the content to its recipients: the macs of a trailing "∝mac,mac" list (which is cut
     * off), else the header's mac, plus the macs of a row's recs field; never back to the sender.
     * Answers the recipients reached now, joined by ∝.
     */
    private String passOn(PkgHead h, String text) {
        String content = text;
        LinkedHashSet<String> to = new LinkedHashSet<>();
        int i = text.lastIndexOf(Separator.listSeparator);
        String tail = i < 0 ? "" : text.substring(i + 1);
        if (!Push.macs(tail).isEmpty() && Push.MAC.matcher(tail).replaceAll("").replace(",", "").trim().isEmpty()) {
            to.addAll(Push.macs(tail));
            content = text.substring(0, i);
        } else {
            to.add(h.getMac());
        }
        if (content.contains("recs" + Separator.keyValue))
            to.addAll(Push.macs(new Row(content).getValue("recs")));
        to.remove(SERVER_MAC);
        to.remove(h.getClientId());
        if (h.getInfoType() == InfoType.Line || h.getInfoType() == InfoType.Page)
            content += Separator.row + h.getClientId(); // a viewer's stroke or page reaches the others with its sender after ∮
        return String.join(Separator.listSeparator, push.deliver(h, content, to));
    }
}
