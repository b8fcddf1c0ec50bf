// Stands in for the company's OA and mail web server (Lotus Domino) that the gateway relays to: login
// with a session cookie (a wrong password or no session gives the login page), the portal and mail
// forms naming the user's web-office path and mail file, and the agtViewSearchByLoginID views of each
// box, paged. Data: OAWEB/users (rowid1 = login No), docs (rowid1 = unid) and views (one per box:
// db, box = the doc field listing the users who have the doc in that box, and its columns as
// templates filled from doc fields). Pages are GB18030. One request per connection. Document
// detail and handling go to OaWebDocs, mail requests to OaMail.
package standin.server;

import com.fentara.netsocket.data.Row;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OaWeb extends FrameServer {
    private static final Charset GB = Charset.forName("GB18030");
    private static final String COOKIE = "DomAuthSessId";
    private final Store store;
    private final OaMail mail;
    private final OaWebDocs docs;
    /** session id -> user No; a restarted server has none, so old cookies have expired. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    OaWeb(Store store) {
        this.store = store;
        this.mail = new OaMail(store);
        this.docs = new OaWebDocs(store);
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] request = line(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h; !(h = line(in)).isEmpty(); )
            if (h.indexOf(':') > 0)
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
        String path = request.length > 1 ? request[1] : "/";
        String reply;
        byte[] raw;
        if (path.startsWith("/names.nsf?Login")) {
            reply = login(query(new String(body(in, headers.get("content-length")), StandardCharsets.UTF_8)));
        } else {
            String no = sessions.get(cookie(headers.get("cookie")));
            Row user = no == null ? null : store.table("OAWEB", "users").rowMap.get(no);
            if (user == null)
                reply = page("200 OK", loginPage(""));
            else if (path.equals("/") || path.endsWith("/fomLogin?OpenForm"))
                reply = page("200 OK", form(user.getValue("name"), "fldWebOfficeList", user.getValue("webOffice")));
            else if (path.startsWith("/afmail.nsf/frmWebMailExt_HNMail?OpenForm"))
                reply = page("200 OK", form(user.getValue("name"), "mailfilename", user.getValue("mailfile")));
            else if (path.contains("/agtViewSearchByLoginID?"))
                reply = view(user, path);
            else if (mail.serves(path)) {
                socket.getOutputStream().write(mail.answer(user, request[0], path, body(in, headers.get("content-length"))));
                return;
            }
            else if ((raw = docs.serve(user, path, body(in, headers.get("content-length")))) != null) {
                socket.getOutputStream().write(raw);
                return;
            }
            else
                reply = page("404 Not Found", "<html><body>not served: " + path + "</body></html>");
        }
        OutputStream out = socket.getOutputStream();
        out.write(reply.getBytes(GB));
        out.flush();
    }

    private String login(Map<String, String> form) {
        Row user = null;
        try {
            user = store.table("OAWEB", "users").rowMap.get(form.get("Username"));
        } catch (IOException e) {
            // no users
        }
        if (user == null || !user.getValue("pwd").equals(form.get("Password")))
            return page("200 OK", loginPage("您的账号或密码填写错误"));
        String id = new java.math.BigInteger(64, random).toString(16).toUpperCase();
        sessions.put(id, user.getValue("rowid1"));
        return "HTTP/1.1 302 Found\r\nSet-Cookie: " + COOKIE + "=" + id + "; path=/; HttpOnly\r\nLocation: /\r\n"
                + "Content-Length: 0\r\nConnection: close\r\n\r\n";
    }

    /** The user's docs in the view's box, newest first, entries s..s+c-1 (s from 0) of them. */
    private String view(Row user, String path) throws IOException {
        Map<String, String> q = query(path.substring(path.indexOf('?') + 1));
        Row view = store.table("OAWEB", "views").rowMap.get(q.get("v"));
        if (view == null || !path.startsWith("/" + user.getValue("webOffice") + "/" + view.getValue("db") + "/"))
            return page("404 Not Found", "<html><body>no view " + q.get("v") + "</body></html>");
        String no = user.getValue("rowid1");
        List<Row> docs = store.select(store.table("OAWEB", "docs"),
                d -> Arrays.asList(d.getValue(view.getValue("box")).split(",")).contains(no));
        docs.sort((a, b) -> b.getValue("time").compareTo(a.getValue("time")));
        int s = Integer.parseInt(q.getOrDefault("s", "0")), c = Integer.parseInt(q.getOrDefault("c", "20"));
        StringBuilder x = new StringBuilder("<viewentries total=\"" + docs.size() + "\">");
        for (int i = s; i < Math.min(s + c, docs.size()); i++) {
            Row d = docs.get(i);
            x.append("<viewentry position=\"").append(i + 1).append("\" unid=\"").append(d.getValue("rowid1")).append("\">");
            for (Map.Entry<String, String> col : view.values.entrySet())
                if (!Arrays.asList("rowid1", "db", "box").contains(col.getKey()))
                    x.append("<entrydata name=\"").append(col.getKey()).append("\"><text>")
                            .append(xml(fill(col.getValue(), d))).append("</text></entrydata>");
            x.append("</viewentry>");
        }
        return "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nConnection: close\r\n\r\n" + x.append("</viewentries>");
    }

    /** The column template with each {field} replaced by the doc's value. */
    private static String fill(String template, Row doc) {
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
        StringBuffer b = new StringBuffer();
        while (m.find())
            m.appendReplacement(b, Matcher.quoteReplacement(doc.getValue(m.group(1))));
        return m.appendTail(b).toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String page(String status, String html) {
        return "HTTP/1.1 " + status + "\r\nContent-Type: text/html\r\nConnection: close\r\n\r\n" + html;
    }

    private static String loginPage(String message) {
        return "<html><head><title>欢迎登录</title></head><body><form method=\"post\" action=\"/names.nsf?Login\">" + message
                + "<input name=\"Username\"><input type=\"password\" name=\"Password\"></form></body></html>";
    }

    private static String form(String title, String field, String value) {
        return "<html><body><form>" + title + "\n<input type=\"hidden\" name=\"" + field + "\" value=\"" + value
                + "\"></form></body></html>";
    }

    private static String cookie(String header) {
        for (String pair : header == null ? new String[0] : header.split(";"))
            if (pair.trim().startsWith(COOKIE + "="))
                return pair.trim().substring(COOKIE.length() + 1);
        return "";
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&"))
            if (pair.contains("="))
                map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        return map;
    }

    /** Content-Length bytes, or fewer when the request ends first. */
    private static byte[] body(InputStream in, String length) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n = length == null ? 0 : Integer.parseInt(length), c; n > 0 && (c = in.read()) >= 0; n--)
            b.write(c);
        return b.toByteArray();
    }

    /** One header line without its CRLF. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; )
            if (c != '\r')
                b.write(c);
        return b.toString("UTF-8");
    }
}
