// Stands in for the mail part of the Domino web server; OaWeb hands it the logged-in user's mail
// requests. Data: MAIL/mails (rowid1 = unid, owner = the mailbox's user No, from, to, subject, time,
// body, files, unread) and the attachments under files/MAIL/<unid>/. Serves the inbox as
// agent_CustomViewGetData JSON (start is 1-based, newest first), a message page (reading marks it
// read: date, body, attachment links, reply/forward buttons), attachments, the reply/forward form and
// its multipart POST (Seq=1), which puts a new message in each recipient's inbox. Pages are GB18030.
package standin.server;

import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OaMail {
    private static final Charset GB = Charset.forName("GB18030");
    /** The message page's buttons: id, label, mode, with the original text, with the attachments. */
    private static final String[][] BUTTONS = {{"HX", "答复", "Reply", "0", "0"}, {"HXDYW", "答复（附带原文）", "Reply", "1", "1"},
            {"HXBDFJ", "答复（不带附件）", "Reply", "1", "0"}, {"HXSYR", "答复所有人", "ReplyAll", "0", "0"},
            {"HXDYWSYR", "答复所有人（附带原文）", "ReplyAll", "1", "1"}, {"HXBDFJSYR", "答复所有人（不带附件）", "ReplyAll", "1", "0"},
            {"ZF", "转发", "Forward", "1", "1"}, {"ZFBDFJ", "转发（不带附件）", "Forward", "1", "0"}};
    private final Store store;

    OaMail(Store store) {
        this.store = store;
    }

    /** The inbox agent or a path in a mail file. */
    boolean serves(String path) throws IOException {
        String p = URLDecoder.decode(path, "UTF-8");
        return p.startsWith("/afmail.nsf/agent_CustomViewGetData") || p.startsWith("/mail/");
    }

    /** The whole HTTP reply to a request of the logged-in user. */
    byte[] answer(Row user, String method, String path, byte[] body) throws IOException {
        String p = URLDecoder.decode(path, "UTF-8");
        Map<String, String> q = params(p.contains("?") ? p.substring(p.indexOf('?') + 1) : "", "&");
        Tbl mails = store.table("MAIL", "mails");
        String no = user.getValue("rowid1"), file = "/" + user.getValue("mailfile") + "/";
        if (p.startsWith("/afmail.nsf/")) {
            Map<String, String> form = params(URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8"), "&");
            return user.getValue("mailfile").equals(form.get("dbName")) && "($Inbox)".equals(form.get("viewName"))
                    ? reply("200 OK", "application/json", inbox(no, form).getBytes(GB)) : page("404 Not Found", "no view");
        }
        if (!p.startsWith(file))
            return page("403 Forbidden", "您无权访问此数据库");
        String[] part = p.substring(file.length()).split("[/?]");
        Row m = mails.rowMap.get(part.length < 2 ? "" : part[0].equals("0") || part[0].equals("($Inbox)") ? part[1] : q.get("ParentUNID"));
        if (m == null || !no.equals(m.getValue("owner")))
            return page("404 Not Found", "文档不存在");
        if (part[0].equals("($Inbox)")) {
            m.setValue("unread", "0");
            store.put(mails, m);
            return page("200 OK", message(m, file, q.get("LinkTarget")));
        }
        if (part[0].equals("0") && part.length > 3 && part[2].equals("$FILE")) {
            File f = new File(store.dir, "files/MAIL/" + m.getValue("rowid1") + "/" + part[3]);
            return names(m).contains(part[3]) && f.isFile()
                    ? reply("200 OK", "application/octet-stream", Files.readAllBytes(f.toPath())) : page("404 Not Found", "附件不存在");
        }
        if (!part[0].equals("Memo"))
            return page("404 Not Found", "not served");
        if (method.equals("POST") && "1".equals(q.get("Seq")))
            return page("200 OK", send(user, m, "1".equals(q.get("Attach")), multipart(body)));
        return page("200 OK", compose(user, m, q.get("Mode"), "1".equals(q.get("History"))));
    }

    /** Entries start..start+limit-1 (1-based) of the user's inbox, newest first. */
    private String inbox(String no, Map<String, String> form) throws IOException {
        List<Row> box = store.select(store.table("MAIL", "mails"), m -> no.equals(m.getValue("owner")));
        box.sort((a, b) -> b.getValue("time").compareTo(a.getValue("time")));
        int start = Math.max(1, Integer.parseInt(form.get("start"))), end = Math.min(box.size(), start - 1 + Integer.parseInt(form.get("limit")));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Row m : box.subList(Math.min(start - 1, end), end)) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("SID", m.getValue("rowid1"));
            e.put("发件人", m.getValue("from"));
            e.put("日期", m.getValue("time").substring(0, 10));
            e.put("时间", m.getValue("time").substring(11));
            e.put("主题", m.getValue("subject"));
            e.put("大小", (m.getValue("body").length() + 1023) / 1024 + "K");
            e.put("hasAttachment", m.getValue("files").isEmpty() ? "" : "1");
            e.put("SametimeInfo", m.getValue("to"));
            e.put("isUnread", "1".equals(m.getValue("unread")));
            e.put("_is_leaf", true);
            data.add(e);
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("totalCount", box.size());
        view.put("ViewData", data);
        return new Gson().toJson(view);
    }

    private static String message(Row m, String file, String linkTarget) throws IOException {
        StringBuilder b = new StringBuilder("<html><head><title>" + esc(m.getValue("subject")) + "</title></head><body><form>\n"
                + "<input type=\"hidden\" name=\"LinkTarget\" value=\"" + esc(linkTarget) + "\">\n"
                + "<input type=\"hidden\" name=\"PostedDate\" value=\"" + m.getValue("time") + "\">\n"
                + "<input type=\"hidden\" name=\"Body\" value=\"" + esc(m.getValue("body")) + "\">\n");
        for (String name : names(m))
            b.append("<a href=\"#\" onclick=\"openFile('").append(file).append("0/").append(m.getValue("rowid1")).append("/$FILE/")
                    .append(URLEncoder.encode(name, "UTF-8")).append("')\">").append(esc(name)).append("</a>\n");
        for (String[] button : BUTTONS)
            b.append("<input type=\"button\" id=\"").append(button[0]).append("\" value=\"").append(button[1])
                    .append("\" onclick=\"openForm('").append(file).append("Memo?OpenForm&amp;ParentUNID=").append(m.getValue("rowid1"))
                    .append("&amp;Mode=").append(button[2]).append("&amp;History=").append(button[3]).append("&amp;Attach=")
                    .append(button[4]).append("')\">\n");
        return b.append("</form></body></html>").toString();
    }

    /** The reply/forward form: subject, recipients and (with History) the original text. */
    private String compose(Row user, Row m, String mode, boolean history) throws IOException {
        String to = "Forward".equals(mode) ? "" : m.getValue("from");
        if ("ReplyAll".equals(mode))
            for (Row r : recipients(m.getValue("to")))
                if (!r.getValue("rowid1").equals(user.getValue("rowid1")))
                    to += ";" + r.getValue("name");
        String subject = ("Forward".equals(mode) ? "转发：" : "回复：") + m.getValue("subject");
        String original = history ? "\n----- 原邮件 -----\n发件人：" + m.getValue("from") + "\n时间：" + m.getValue("time")
                + "\n主题：" + m.getValue("subject") + "\n" + m.getValue("body") : "";
        return "<html><body><form method=\"post\" enctype=\"multipart/form-data\">\n"
                + "<input type=\"hidden\" name=\"Subject1\" value=\"" + esc(subject) + "\">\n"
                + "<input type=\"hidden\" name=\"ParentUNID\" value=\"" + m.getValue("rowid1") + "\">\n"
                + "<input type=\"text\" name=\"SendTo\" value=\"" + esc(to) + "\">\n"
                + "<textarea name=\"Body\" rows=\"20\">" + esc(original) + "</textarea>\n</form></body></html>";
    }

    /** A new message in each known recipient's inbox; with attach, copies of the parent's files. */
    private String send(Row user, Row parent, boolean attach, Map<String, String> form) throws IOException {
        List<Row> to = recipients(form.getOrDefault("SendTo", ""));
        if (to.isEmpty())
            return "<html><body>收件人不存在：" + esc(form.getOrDefault("SendTo", "")) + "</body></html>";
        StringBuilder names = new StringBuilder();
        for (Row r : to)
            names.append(names.length() == 0 ? "" : ";").append(r.getValue("name"));
        for (Row r : to) {
            Row m = new Row();
            m.setValue("rowid1", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            m.setValue("owner", r.getValue("rowid1"));
            m.setValue("from", user.getValue("name"));
            m.setValue("to", names.toString());
            m.setValue("subject", form.getOrDefault("WebSubject", form.getOrDefault("Subject1", "")));
            m.setValue("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            m.setValue("body", form.getOrDefault("Body", "").trim());
            m.setValue("files", attach ? parent.getValue("files") : "");
            m.setValue("unread", "1");
            for (String name : names(m)) {
                File dir = new File(store.dir, "files/MAIL/" + m.getValue("rowid1"));
                dir.mkdirs();
                Files.copy(new File(store.dir, "files/MAIL/" + parent.getValue("rowid1") + "/" + name).toPath(), new File(dir, name).toPath());
            }
            store.put(store.table("MAIL", "mails"), m);
        }
        return "<html><body>邮件已发送：" + esc(names.toString()) + "</body></html>";
    }

    /** The users named in a list like "李四/EXAMPLEORG;10003" (names or Nos). */
    private List<Row> recipients(String list) throws IOException {
        List<Row> found = new ArrayList<>();
        for (String each : list.split("[;,]")) {
            String key = each.replaceAll("/.*", "").trim();
            for (Row u : store.table("OAWEB", "users").rows)
                if (!key.isEmpty() && (key.equals(u.getValue("name")) || key.equals(u.getValue("rowid1"))) && !found.contains(u))
                    found.add(u);
        }
        return found;
    }

    private static List<String> names(Row m) {
        List<String> names = new ArrayList<>();
        for (String n : m.getValue("files").split(","))
            if (!n.isEmpty())
                names.add(n);
        return names;
    }

    /** The fields of a multipart/form-data body; its first line is the boundary. */
    private static Map<String, String> multipart(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        if (text.indexOf('\n') < 0)
            return form;
        Pattern name = Pattern.compile("(?s)^\\s*Content-Disposition: form-data; name=\"([^\"]*)\"\r?\n\r?\n(.*?)(\r?\n)?$");
        for (String part : text.split(Pattern.quote(text.substring(0, text.indexOf('\n')).trim()))) {
            Matcher m = name.matcher(part);
            if (m.find())
                form.put(m.group(1), m.group(2));
        }
        return form;
    }

    private static Map<String, String> params(String text, String separator) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(separator))
            if (pair.contains("="))
                map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return map;
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] page(String status, String html) {
        return reply(status, "text/html", html.getBytes(GB));
    }

    private static byte[] reply(String status, String type, byte[] body) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] head = ("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        b.write(head, 0, head.length);
        b.write(body, 0, body.length);
        return b.toByteArray();
    }
}
