// Stands in for the SAP NetWeaver portal behind the OA gateway's relay (ERP approval): the salted
// logon form and its cookies (MYSAPSSO2 ticket), the inner page naming the PageBuilder, the UWL list
// of the user's open work items (10 a page, scrolled by index), Link_Activate launching an item, the
// task window (contentarea, then ATaskExecution) with history, attachments, fields and the 确定/驳回
// buttons, and the button press that completes the item. Work items: seed ERPPORTAL (users, items,
// hist, attach); a press changes the item's status and adds a history row. Sessions live in memory.
// Legal approvals (newfawu) are answered by LegalPortal with the same logon.
// Shapes: /work/tools/requests/portal.md.
package standin.server;

import com.fentara.netsocket.data.Row;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SapPortal extends FrameServer {
    static final int PORT = 30050;
    private static final int PAGE = 10;
    private static final String APPROVE = "TaskView.BtnApprove", REJECT = "TaskView.BtnReject";
    private final Store store;
    private final LegalPortal legal;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> salts = new ConcurrentHashMap<>();   // logon JSESSIONID -> j_salt
    private final Map<String, String> tickets = new ConcurrentHashMap<>(); // MYSAPSSO2 -> user
    private final Map<String, Map<String, String>> windows = new ConcurrentHashMap<>(); // sap-ext-sid -> window

    SapPortal(Store store) {
        this.store = store;
        this.legal = new LegalPortal(store);
    }

    /** True for a raw HTTP request to one of the portal's paths (the relay sends those here). */
    static boolean serves(String request) {
        return request.matches("(?s)[A-Z]+ /(irj|webdynpro|sap)/.*");
    }

    @Override
    void serve(Socket socket) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[8192];
        // The request is read until the client closes its sending side, so a client must
        // half-close its socket after writing. A standard HTTP/1.1 server frames the request body
        // by its Content-Length header (or chunked encoding) instead, and answers without waiting
        // for end of stream. A client that keeps its output open while waiting for the reply would
        // block here.
        for (int n; (n = in.read(buf)) > 0; )
            b.write(buf, 0, n);
        String request = b.toString("UTF-8");
        int end = request.indexOf("\r\n\r\n");
        String head = end < 0 ? request : request.substring(0, end);
        String target = head.split(" ")[1];
        Map<String, String> form = query(end < 0 ? "" : request.substring(end + 4));
        form.putAll(query(target.contains("?") ? target.substring(target.indexOf('?') + 1) : ""));
        Map<String, String> cookies = new HashMap<>();
        Matcher c = Pattern.compile("(?im)^Cookie:(.*)$").matcher(head);
        if (c.find())
            for (String pair : c.group(1).split(";"))
                if (pair.contains("="))
                    cookies.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
        String path = target.split("[?;]")[0];
        String user = tickets.get(String.valueOf(cookies.get("MYSAPSSO2")));
        String reply;
        if (path.equals("/irj/portal") && head.startsWith("POST"))
            reply = logon(form, cookies.get("JSESSIONID"));
        else if (user == null)
            reply = logonPage("");
        else if ((reply = legal.answer(user, target, end < 0 ? "" : request.substring(end + 4))) != null)
            ; // the legal approvals' pages and items
        else if (path.equals("/sap/ZATTACH")) {
            Row a = store.table("ERPPORTAL", "attach").rowMap.get(form.get("doc"));
            Row item = a == null ? null : item(user, a.getValue("wi"));
            reply = item == null ? http("404 Not Found", "", "no document")
                    : http("200 OK", "Content-Type: application/octet-stream\r\n", a.getValue("text"));
        } else if (path.endsWith("com.sap.portal.innerpage"))
            reply = html("<form id=\"wdForm\" method=\"post\" action=\"/webdynpro/resources/sap.com/pb/PageBuilder;jsessionid="
                    + id() + "\">\n<input type=\"hidden\" name=\"PagePath\" value=\"pcd:portal_content/every_user/general/Worklist\"/>\n"
                    + "<input type=\"hidden\" name=\"sap-locale\" value=\"zh_CN\"/>\n</form>");
        else if (path.endsWith("com.sap.portal.contentarea"))
            reply = launch(user, form);
        else if (path.startsWith("/webdynpro/"))
            reply = webDynpro(user, form, head.replaceAll("(?ism).*^Host:\\s*(\\S+).*", "$1"));
        else
            reply = logonPage("");
        socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
    }

    /** The logon POST: the salt must be the one given with the logon page to this JSESSIONID. */
    private String logon(Map<String, String> form, String jsession) throws IOException {
        Row u = store.table("ERPPORTAL", "users").rowMap.get(form.get("j_username"));
        String salt = jsession == null ? null : salts.remove(jsession);
        if (u == null || salt == null || !salt.equals(form.get("j_salt")) || !u.getValue("pwd").equals(form.get("j_password")))
            return logonPage("用户认证失败");
        String ticket = id() + id();
        tickets.put(ticket, u.getValue("rowid1"));
        return http("200 OK", "set-cookie: MYSAPSSO2=" + ticket + "; path=/\r\nset-cookie: JSESSIONID=" + id()
                + "; path=/\r\nset-cookie: PortalAlias=portal; path=/\r\n", "<html><body>portal</body></html>");
    }

    private String logonPage(String error) {
        String jsession = id(), salt = Base64.getEncoder().encodeToString(random.generateSeed(12));
        salts.put(jsession, salt);
        return http("200 OK", "set-cookie: saplb_*=(J2EE204)20400; path=/\r\nset-cookie: sap-usercontext=sap-client=100; path=/\r\n"
                + "set-cookie: JSESSIONID=" + jsession + "; path=/\r\n", "<html><body>" + error
                + "\n<input type=\"hidden\" name=\"sap-logon-code\" value=\"db9\">"
                + "\n<FORM  AUTOCOMPLETE=\"on\" method=\"post\" action=\"/irj/portal\">\n<input type=\"hidden\" name=\"j_salt\" value=\""
                + salt + "\" />\n<input name=\"j_username\"><input type=\"password\" name=\"j_password\"></FORM></body></html>");
    }

    /** contentarea: opens a task window for the open item named by taskId in DynamicParameter. */
    private String launch(String user, Map<String, String> form) throws IOException {
        Matcher t = Pattern.compile("taskId=([^&]+)").matcher(String.valueOf(form.get("DynamicParameter")));
        if (!t.find() || item(user, t.group(1)) == null)
            return html("任务已处理或不存在");
        Map<String, String> w = window(user, t.group(1), form.get("windowId"));
        w.put("tstamp", String.valueOf(System.currentTimeMillis()));
        return html("<form id=\"wdForm\" method=\"post\" action=\"/webdynpro/dispatcher/sap.com/tc~bpem~wdui~taskinstance/ATaskExecution\">\n"
                + hidden("sap-ext-sid", w.get("sid")) + hidden("sap-wd-cltwndid", w.get("cltwndid")) + hidden("sap-wd-tstamp", w.get("tstamp")) + "</form>");
    }

    /** PageBuilder, UWL and ATaskExecution: a new window, or an event (or the task's start) in one. */
    private String webDynpro(String user, Map<String, String> form, String host) throws IOException {
        String events = form.getOrDefault("SAPEVENTQUEUE", "");
        Map<String, String> w = windows.get(String.valueOf(form.get("sap-ext-sid")));
        if (w == null && events.isEmpty() && !form.containsKey("taskId"))
            return uwl(window(user, null, null), 0);
        if (w == null || !user.equals(w.get("user")) || !w.get("cltwndid").equals(form.get("sap-wd-cltwndid")))
            return html("任务已处理或不存在");
        if (form.containsKey("taskId")) {
            if (!w.get("wi").equals(form.get("taskId")) || !w.get("tstamp").equals(form.get("sap-wd-tstamp")))
                return html("任务已处理或不存在");
            w.put("css", form.getOrDefault("sap-cssurl", ""));
            w.put("host", host);
            return task(w);
        }
        if (!w.get("secure").equals(form.get("sap-wd-secure-id")))
            return html("任务已处理或不存在");
        Matcher m;
        if ((m = event(events, "SapTable_VerticalScroll", "FirstVisibleItemIndex")).find())
            return uwl(w, Integer.parseInt(m.group(1)));
        if ((m = event(events, "Link_Activate", "ContextPath")).find() && item(user, m.group(1)) != null)
            return html("<script>parent.navigate(\"/irj/servlet/prt/portal/prteventname/Navigate/prtroot/pcd!3aportal_content"
                    + "?NavigationTarget=ROLES%3A%2F%2Fportal_content%2Fevery_user%2Fgeneral%2Fuwl%2Fcom.sap.netweaver.bc.uwl.uwlSapWebDynproLaunch"
                    + "&System=SAP_LocalSystem&wi_id=" + m.group(1) + "&isSubstituted=false\");</script>");
        if ((m = event(events, "Button_Press", "Id")).find() && w.get("wi") != null)
            return complete(user, w, m.group(1), events);
        return html("任务已处理或不存在");
    }

    /** The UWL page: the user's open items from index first, newest first. */
    private String uwl(Map<String, String> w, int first) throws IOException {
        String user = w.get("user");
        List<Row> items = store.select(store.table("ERPPORTAL", "items"),
                r -> r.getValue("user").equals(user) && r.getValue("status").equals("open"));
        items.sort((a, b) -> b.getValue("created").compareTo(a.getValue("created")));
        StringBuilder s = new StringBuilder(form(w)).append("<table id=\"GMLJ.UWLMainView.DefaultView\" class=\"urST3Bd\" lsdata=\"{1:'")
                .append(items.size()).append("'}\">\n");
        for (Row r : items.subList(Math.min(first, items.size()), Math.min(first + PAGE, items.size()))) {
            String wi = r.getValue("rowid1");
            s.append("<tr rr=\"").append(wi).append("\" userData=\"").append(wi).append("\" lsdata=\"{1:'ROW'}\"><td><a class=\"urLnkFunction urTxtStd\" id=\"GMLJ.UWLMainView.Subject.")
                    .append(wi).append("\" lsdata=\"{1:'").append(r.getValue("subject")).append("'}\">").append(r.getValue("subject"))
                    .append("</a></td><td><span id=\"GMLJ.UWLMainView.createDate_editor.").append(wi).append("\" class=\"urTxtStd\">")
                    .append(r.getValue("created")).append("</span></td></tr>\n");
        }
        return html(s.append("</table>").toString());
    }

    /** The task page of the window's item; it gets a secure id that the button press must send. */
    private String task(Map<String, String> w) throws IOException {
        Row item = item(w.get("user"), w.get("wi"));
        if (item == null)
            return html("任务已处理或不存在");
        w.put("secure", id());
        StringBuilder s = new StringBuilder(form(w)).append("<span class=\"urTxtStd\">").append(item.getValue("subject")).append("</span>\n")
                .append(button(APPROVE, "确定")).append(button(REJECT, "驳回"));
        String[] fields = item.getValue("fields").split(";");
        for (int i = 0; i < fields.length; i++) {
            String f = String.format("TaskView.F%02d", i), kv[] = fields[i].split(":", 2);
            s.append("<label id=\"").append(f).append("_lbl\">").append(kv[0]).append("</label><input id=\"").append(f)
                    .append("_fld\" class=\"urEdf2TxtRo\" value=\"").append(kv.length > 1 ? kv[1] : "").append("\" readonly>\n");
        }
        s.append("<table class=\"urST3Bd\" id=\"TaskView.Lines\"><tr><th>物料</th><th>数量</th></tr>\n");
        String[] lines = item.getValue("lines").split(";");
        for (int i = 0; i < lines.length; i++)
            s.append("<tr rr=\"").append(i + 1).append("\"><td>").append(lines[i].replace(":", "</td><td>")).append("</td></tr>\n");
        s.append("</table>\n<table class=\"urST3Bd\" id=\"ApproveComment.ApproveHistory\"><tr><th>审批人</th><th>时间</th><th>意见</th></tr>\n");
        List<Row> hist = store.select(store.table("ERPPORTAL", "hist"), r -> r.getValue("wi").equals(w.get("wi")));
        hist.sort((a, b) -> a.getValue("time").compareTo(b.getValue("time")));
        for (int i = 0; i < hist.size(); i++) {
            s.append("<tr userData=\"ApproveComment.ApproveHistory").append(i + 1).append("\">");
            for (String k : new String[]{"who", "time", "note"})
                s.append("<td><span class=\"urTxtStd urTxtColor\">").append(hist.get(i).getValue(k)).append("</span></td>");
            s.append("</tr>\n");
        }
        s.append("</table>\n<table class=\"urST3Bd\" id=\"AttachCompView.Table\"><tr><th>附件</th></tr>\n");
        for (Row a : store.select(store.table("ERPPORTAL", "attach"), r -> r.getValue("wi").equals(w.get("wi"))))
            s.append("<tr><td><a class=\"urLnk urTxtStd\" id=\"AttachCompView.Link.").append(a.getValue("rowid1"))
                    .append("\" href=\"http://").append(w.get("host")).append("/sap/ZATTACH?doc=").append(a.getValue("rowid1"))
                    .append("\" target=\"_blank\">").append(a.getValue("name")).append("</a></td></tr>\n");
        return html(s.append("</table>\n<textarea id=\"ApproveComment.Text\" class=\"urTxtStd\"></textarea>").toString());
    }

    /** The button press: the item becomes 确定/驳回 with a history row (comment from TextEdit_Change). */
    private String complete(String user, Map<String, String> w, String button, String events) throws IOException {
        Row item = item(user, w.get("wi"));
        if (item == null || !(button.equals(APPROVE) || button.equals(REJECT)))
            return html("任务已处理或不存在");
        Matcher text = event(events, "TextEdit_Change", "Value");
        String step = button.equals(APPROVE) ? "确定" : "驳回", note = text.find() ? text.group(1).trim() : "";
        item.setValue("status", step);
        store.put(store.table("ERPPORTAL", "items"), item);
        Row h = new Row();
        h.setValue("rowid1", w.get("wi") + "." + System.nanoTime());
        h.setValue("wi", w.get("wi"));
        h.setValue("who", store.table("ERPPORTAL", "users").rowMap.get(user).getValue("name"));
        h.setValue("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        h.setValue("note", note.isEmpty() ? step : note);
        store.put(store.table("ERPPORTAL", "hist"), h);
        windows.remove(w.get("sid"));
        // the follow-up page loads the theme the client named (sap-cssurl)
        return html("<link rel=\"stylesheet\" href=\"" + w.get("css") + "\">\n<span class=\"urTxtStd\">任务已" + step + "</span>");
    }

    private Row item(String user, String wi) throws IOException {
        Row r = store.table("ERPPORTAL", "items").rowMap.get(wi);
        return r != null && r.getValue("user").equals(user) && r.getValue("status").equals("open") ? r : null;
    }

    private Map<String, String> window(String user, String wi, String cltwndid) {
        Map<String, String> w = new ConcurrentHashMap<>();
        w.put("user", user);
        w.put("sid", id());
        w.put("cltwndid", cltwndid == null ? "WID" + System.currentTimeMillis() : cltwndid);
        w.put("secure", id());
        if (wi != null)
            w.put("wi", wi);
        windows.put(w.get("sid"), w);
        return w;
    }

    /** The parameter's value in the first event of that name (events: \uE001, params: \uE002..\uE003). */
    private static Matcher event(String events, String name, String param) {
        return Pattern.compile(name + "\uE002[^\uE001]*?" + param + "\uE004([^\uE003\uE005]*)").matcher(events);
    }

    private static String form(Map<String, String> w) {
        return "<form id=\"sap.client.SsrClient.form\" method=\"post\">\n" + hidden("sap-ext-sid", w.get("sid"))
                + hidden("sap-wd-cltwndid", w.get("cltwndid")) + hidden("sap-wd-norefresh", "")
                + hidden("sap-wd-secure-id", w.get("secure")) + "</form>\n";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\"/>\n";
    }

    private static String button(String id, String text) {
        return "<a id=\"" + id + "\" ct=\"B\" class=\"urBtnStd\" href=\"#\"><span class=\"lsButton-text\">" + text + "</span></a>\n";
    }

    private String id() {
        return new java.math.BigInteger(64, random).toString(16).toUpperCase();
    }

    private static String html(String body) {
        return http("200 OK", "", "<html><body>\n" + body + "\n</body></html>");
    }

    /**
     * Every reply carries Connection: close, and serve returns after one answer, so each request
     * needs a new connection. A standard HTTP/1.1 server keeps connections open by default unless
     * either side asks to close.
     */
    private static String http(String status, String headers, String body) {
        return "HTTP/1.1 " + status + "\r\n" + (headers.contains("Content-Type") ? "" : "Content-Type: text/html; charset=utf-8\r\n")
                + headers + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\nConnection: close\r\n\r\n" + body;
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&"))
            if (pair.contains("="))
                try {
                    map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                } catch (IllegalArgumentException e) {
                    map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1)); // a stray "%"
                }
        return map;
    }
}
