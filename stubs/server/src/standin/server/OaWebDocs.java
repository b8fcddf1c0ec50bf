// The document side of the OA web server (OaWeb hands it the requests of a logged-in user that it
// does not serve itself): the form of a document (…/0/<unid>?OpenDocument), its attachment list
// (fomDownFile) and files (…/($All)/<unid>/$file/<name>, from files/OAWEB/<unid>/), the process
// (fomHistorys -> agtViewPosition -> viwHistorys), the next flow (Agent_GetNextFlow), the commit
// (…/0/<unid>?EditDocument&Seq=…: the handling is logged and the doc leaves the user's to-do box for
// the chosen users' one; a doc in progress (the doing box) is handled the same), the send-back lists (gopreflow, go2reject) and the typical comments
// (agtGetCommonYijians). Data: OAWEB/docs (node = current flow node, N1 when absent), nodes (name,
// type, actions, next nodes, users), history (doc, node, user, comment, time), words (user or all).
package standin.server;

import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OaWebDocs {
    private static final Charset GB = Charset.forName("GB18030");
    private static final Pattern DOC = Pattern.compile("^/.+\\.nsf/0/(\\w{32})\\?");
    private static final Pattern FILE = Pattern.compile("/\\(\\$All\\)/(\\w+)/\\$file/([^/]+)$");
    private final Store store;

    OaWebDocs(Store store) {
        this.store = store;
    }

    /** The reply to a document request, or null when path is none. */
    byte[] serve(Row user, String path, byte[] body) throws IOException {
        Map<String, String> q = query(path.contains("?") ? path.substring(path.indexOf('?') + 1) : "", "UTF-8");
        q.putAll(query(new String(body, StandardCharsets.ISO_8859_1).trim(), "GB18030"));
        String me = user.getValue("rowid1");
        Matcher m;
        if ((m = FILE.matcher(path)).find()) {
            String name = URLDecoder.decode(m.group(2), "UTF-8");
            File f = new File(store.dir, "files/OAWEB/" + m.group(1) + "/" + name);
            if (name.contains("/") || name.startsWith(".") || !f.isFile() || doc(m.group(1), me) == null)
                return reply("404 Not Found", "text/html", "no file".getBytes(GB));
            return reply("200 OK", "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
        if ((m = DOC.matcher(path)).find()) {
            Row doc = doc(m.group(1), me);
            if (doc == null)
                return html("404 Not Found", "<html><body>文档不存在</body></html>");
            return q.containsKey("Seq") ? commit(doc, user, q) : html("200 OK", form(doc, me));
        }
        if (path.contains("/fomDownFile?")) {
            StringBuilder names = new StringBuilder();
            String[] files = doc(q.get("QXXXID"), me) == null ? null
                    : new File(store.dir, "files/OAWEB/" + q.get("QXXXID")).list();
            Arrays.sort(files == null ? files = new String[0] : files);
            for (String f : files)
                names.append(names.length() > 0 ? "\n" : "").append(f.startsWith("zhengwen") ? f.replace("zhengwen", "正文：") : f);
            return html("200 OK", "<html><body><form><textarea name=\"fldInitAttachName\">" + names + "</textarea></form></body></html>");
        }
        if (path.contains("/fomHistorys?"))
            return html("200 OK", "<html><body><form>" + input("fldViewDb", "MoaWebLog.nsf") + input("fldView", "viwHistorys") + "</form></body></html>");
        if (path.contains("/agtViewPosition?")) {
            List<Row> all = history(null);
            int start = 0, total = 0;
            for (int i = 0; i < all.size(); i++)
                if (all.get(i).getValue("doc").equals(q.get("RestrictToCategory")) && total++ == 0)
                    start = i + 1;
            return reply("200 OK", "application/json", ("{\"start\":\"" + start + "\",\"total\":\"" + total + "\"}").getBytes(GB));
        }
        if (path.contains("/viwHistorys?")) {
            List<Row> all = history(null);
            int s = Integer.parseInt(q.getOrDefault("Start", "1")), c = Integer.parseInt(q.getOrDefault("Count", "0"));
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><viewentries>");
            for (int i = Math.max(s, 1) - 1; i < Math.min(s - 1 + c, all.size()); i++) {
                Row h = all.get(i);
                x.append("<viewentry position=\"").append(i + 1).append("\">")
                        .append(entry("$fldCompleteDate", h.getValue("time")))
                        .append(entry("$fldNodeUsers", node(h.getValue("node")).getValue("name") + " " + name(h.getValue("user"))))
                        .append(entry("$fldComment", h.getValue("comment"))).append("</viewentry>");
            }
            return reply("200 OK", "text/xml", x.append("</viewentries>").toString().getBytes(StandardCharsets.UTF_8));
        }
        if (path.contains("/Agent_GetNextFlow?"))
            return nextFlow(doc(q.get("fldadocid"), me), q);
        if (path.contains("/gopreflow?") || path.contains("/go2reject?")) {
            Row doc = doc(q.get("fldadocid"), me);
            List<Row> back = new ArrayList<>();
            for (Row h : doc == null ? new ArrayList<Row>() : history(doc.getValue("rowid1")))
                if (!h.getValue("user").equals(me))
                    back.add(h);
            if (path.contains("/go2reject?") && back.size() > 1)
                back = back.subList(back.size() - 1, back.size());
            String[] keys = path.contains("/gopreflow?") ? new String[]{"fldUsersList", "fldGroupList", "fldNodeList", "fldLogIDList"}
                    : new String[]{"fldPrevUser", "fldPrevGroup", "fldPrevNode", "fldPrevLogID"};
            String[] values = {"", "", "", ""};
            for (Row h : back) {
                String[] v = {name(h.getValue("user")), users().rowMap.get(h.getValue("user")).getValue("dept"),
                        node(h.getValue("node")).getValue("name"), h.getValue("rowid1")};
                for (int i = 0; i < 4; i++)
                    values[i] += (values[i].isEmpty() ? "" : ",") + v[i];
            }
            StringBuilder f = new StringBuilder("<html><body><form>");
            for (int i = 0; i < 4; i++)
                f.append(input(keys[i], values[i]));
            return html("200 OK", f + "</form></body></html>");
        }
        if (path.contains("/agtGetCommonYijians?")) {
            StringBuilder li = new StringBuilder();
            for (Row w : store.select(store.table("OAWEB", "words"), w -> w.getValue("user").isEmpty() || w.getValue("user").equals(me)))
                li.append("<li><a href='#' onclick='setYj(this)'>").append(w.getValue("text")).append("</a></li>");
            return reply("200 OK", "application/json", ("[{\"resuert\":\"1\",\"allyijian\":\"" + li + "\",\"commonyijian\":\"\"}]").getBytes(GB));
        }
        return null;
    }

    /** The doc's form: its fields as the handling screens read them; actions only in the user's to-do or doing box. */
    private String form(Row doc, String me) throws IOException {
        Row node = node(doc.getValue("node"));
        boolean todo = in(doc, "todo", me) || in(doc, "doing", me);
        List<Row> log = history(doc.getValue("rowid1"));
        String first = log.isEmpty() ? me : log.get(0).getValue("user");
        String[] date = doc.getValue("time").split("[- ]");
        String unid = doc.getValue("rowid1");
        StringBuilder f = new StringBuilder("<html><body><form>" + doc.getValue("title") + "\n")
                .append("<a href=\"#\" onclick=\"return _doClick('").append(unid).append("/$Body/0.1', this, null)\" id=\"RunWorkAgent\">提交</a>\n");
        String[][] fields = {{"fldProcShow", "发文流程"}, {"fldTitle", doc.getValue("title")}, {"fldWH", doc.getValue("number")},
                {"fldFirstDate", date[1] + "/" + date[2] + "/" + date[0] + " " + date[3]}, {"fldYWRQ", date[1] + "/" + date[2] + "/" + date[0]},
                {"Actions", todo ? node.getValue("actions") : ""}, {"fldNodeShow", node.getValue("name")},
                {"fldNodeName", node.getValue("name")}, {"fldZBBMShow", users().rowMap.get(first).getValue("dept")},
                {"fldFirstUserShow", name(first)}, {"fldQxxxDbName", "MoaWebOffice.nsf"}, {"fldQXXXID", unid},
                {"fldQbQXXXID", unid}, {"fldLogDbName", "MoaWebLog.nsf"}, {"fldCaseDocUNID", unid},
                {"fldActDocUNID", unid}, {"fldLogID", log.isEmpty() ? "" : log.get(log.size() - 1).getValue("rowid1")},
                {"fldRateBM", users().rowMap.get(me).getValue("dept")}, {"SfDbName", "WebOffice/MoaWebOffice.nsf"}};
        for (String[] field : fields)
            f.append(input(field[0], field[1]));
        if (todo)
            f.append("<textarea name=\"fldYijian\"></textarea>\n");
        return f + "</form></body></html>";
    }

    /** Without fldFlowSelected: the flows out of the doc's node, with the groups and users of the first; with it: that node. */
    private byte[] nextFlow(Row doc, Map<String, String> q) throws IOException {
        if (doc == null)
            return reply("200 OK", "text/xml", "<message type=\"error\"><文档不存在></message>".getBytes(GB));
        String selected = q.get("fldFlowSelected");
        List<String> next = selected != null ? Arrays.asList(selected)
                : Arrays.asList(node(doc.getValue("node")).getValue("next").split(","));
        StringBuilder x = new StringBuilder("<flows>");
        for (String id : next)
            if (!id.isEmpty())
                x.append("<flow nnt=\"").append(xml(node(id).getValue("type"))).append("\">")
                        .append(node(id).getValue("name")).append('|').append(id).append("</flow>");
        if (!next.get(0).isEmpty()) {
            LinkedHashSet<String> groups = new LinkedHashSet<>();
            StringBuilder users = new StringBuilder();
            for (String no : node(next.get(0)).getValue("users").split(","))
                if (!no.isEmpty()) {
                    String dept = users().rowMap.get(no).getValue("dept");
                    groups.add("<group>" + dept + "|" + dept + "</group>");
                    if (!q.containsKey("groupid") || q.get("groupid").equals(dept))
                        users.append("<user>").append(name(no)).append('|').append(name(no)).append("</user>");
                }
            x.append(String.join("", groups)).append(groups.isEmpty() ? "" : "<grouptype>1</grouptype>")
                    .append(users).append(users.length() == 0 ? "" : "<usertype>1</usertype>");
        }
        return reply("200 OK", "text/xml", x.append("</flows>").toString().getBytes(GB));
    }

    /** Logs the handling and moves the doc: 阅毕 leaves it, 完成 sends it to the chosen node's users, 退回 back to a logged one. */
    private byte[] commit(Row doc, Row user, Map<String, String> q) throws IOException {
        String me = user.getValue("rowid1"), action = q.getOrDefault("ActionName", "");
        if (!in(doc, "todo", me) && !in(doc, "doing", me))
            return html("400 Bad Request", "<html><body>表单已处理</body></html>");
        List<String> to = new ArrayList<>();
        String node = doc.getValue("node");
        if (action.equals("退回")) {
            Row back = store.table("OAWEB", "history").rowMap.get(q.getOrDefault("fldBackSelected", ""));
            if (back == null || !back.getValue("doc").equals(doc.getValue("rowid1")))
                return html("400 Bad Request", "<html><body>表单：退回节点不存在</body></html>");
            to.add(back.getValue("user"));
            node = back.getValue("node");
        } else if (action.equals("完成")) {
            Row target = store.table("OAWEB", "nodes").rowMap.get(q.getOrDefault("fldFlowSelected", ""));
            if (target == null || !Arrays.asList(node(node).getValue("next").split(",")).contains(target.getValue("rowid1")))
                return html("400 Bad Request", "<html><body>表单：流向不存在</body></html>");
            for (String name : q.getOrDefault("fldUserSelected", "").split("\\|"))
                for (String no : target.getValue("users").split(","))
                    if (!no.isEmpty() && name(no).equals(name))
                        to.add(no);
            if (to.isEmpty() && !target.getValue("users").isEmpty())
                return html("400 Bad Request", "<html><body>表单：请选择办理人</body></html>");
            node = target.getValue("rowid1");
        } else if (!action.equals("阅毕")) {
            return html("400 Bad Request", "<html><body>表单：未知操作</body></html>");
        }
        Tbl history = store.table("OAWEB", "history");
        Row h = new Row();
        h.setValue("rowid1", "L" + System.nanoTime());
        h.setValue("doc", doc.getValue("rowid1"));
        h.setValue("node", doc.getValue("node").isEmpty() ? "N1" : doc.getValue("node"));
        h.setValue("user", me);
        h.setValue("comment", q.getOrDefault("fldYijian", ""));
        h.setValue("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.put(history, h);
        synchronized (store) {
            set(doc, "todo", me, false);
            set(doc, "doing", me, false);
            set(doc, "handled", me, true);
            for (String no : to)
                set(doc, "todo", no, true);
            doc.setValue("node", node);
            store.table("OAWEB", "docs").save();
        }
        return html("200 OK", "<html><body>提交成功</body></html>");
    }

    /** The doc with this unid (any case) if the user has it in a box or has handled it, else null. */
    private Row doc(String unid, String me) throws IOException {
        Row doc = unid == null ? null : store.table("OAWEB", "docs").rowMap.get(unid.toUpperCase());
        if (doc == null)
            return null;
        for (String box : new String[]{"todo", "doing", "handled", "done"})
            if (in(doc, box, me))
                return doc;
        return null;
    }

    /** The doc's log (all docs' when null), by doc and time: the category order of viwHistorys. */
    private List<Row> history(String unid) throws IOException {
        List<Row> rows = store.select(store.table("OAWEB", "history"), h -> unid == null || h.getValue("doc").equals(unid));
        rows.sort((a, b) -> (a.getValue("doc") + a.getValue("time")).compareTo(b.getValue("doc") + b.getValue("time")));
        return rows;
    }

    private Row node(String id) throws IOException {
        Row n = store.table("OAWEB", "nodes").rowMap.get(id == null || id.isEmpty() ? "N1" : id);
        return n != null ? n : new Row();
    }

    private Tbl users() throws IOException {
        return store.table("OAWEB", "users");
    }

    private String name(String no) throws IOException {
        Row u = users().rowMap.get(no);
        return u == null ? no : u.getValue("name");
    }

    private static boolean in(Row doc, String box, String no) {
        return Arrays.asList(doc.getValue(box).split(",")).contains(no);
    }

    private static void set(Row doc, String box, String no, boolean in) {
        LinkedHashSet<String> nos = new LinkedHashSet<>(Arrays.asList(doc.getValue(box).split(",")));
        nos.remove("");
        if (in)
            nos.add(no);
        else
            nos.remove(no);
        doc.setValue(box, String.join(",", nos));
    }

    private static String input(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value.replace("\"", "&quot;") + "\">\n";
    }

    /** A view column; an empty one is left out, as the app reads a text child. */
    private static String entry(String name, String value) {
        return value.isEmpty() ? "" : "<entrydata name=\"" + name + "\"><text>" + xml(value) + "</text></entrydata>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] html(String status, String html) {
        return reply(status, "text/html", html.getBytes(GB));
    }

    private static byte[] reply(String status, String type, byte[] body) {
        byte[] head = ("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        byte[] all = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    private static Map<String, String> query(String text, String charset) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&"))
            if (pair.contains("="))
                map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), charset),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), charset));
        return map;
    }
}
