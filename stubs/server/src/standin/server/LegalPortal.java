// Stands in for the legal-approval (法务审批) part of the SAP portal that the newfawu screens use; SapPortal
// hands it each request of a logged-in user first. It serves the legal work list (the Navigate page whose
// form posts the list's PagePath to PageBuilder, then the list: one uDat row a work item, with its level,
// subject and open link), Link_Activate on a row (the task launch URL with wi_id), the launch page (the task
// window's ext sid and time stamp), the task page (the item's fields as titled inputs, its attachments) and,
// on the history button, the approval steps. The list's secure id and the task window's ext sid, time stamp
// and secure id are checked. Data: FAWU/items (rowid1 = work item id, owner = j_username, level, zhuti, files
// "name,name", steps "post/name/time,..."; every other field is shown as a titled input). No commit.
package standin.server;

import com.fentara.netsocket.data.Row;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LegalPortal {
    static final String TARGET = "navurl://8d72fb7880f92cb06904865c5e918ff2";
    private static final String PAGE_PATH = "pcd:portal_content/every_user/general/fawu/FWWorklist";
    private static final List<String> OWN = Arrays.asList("rowid1", "owner", "level", "zhuti", "files", "steps");
    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** user -> {ext sid, secure id} of the last list page */
    private final Map<String, String[]> lists = new ConcurrentHashMap<>();
    /** task window ext sid -> {user, item id, time stamp, secure id} */
    private final Map<String, String[]> tasks = new ConcurrentHashMap<>();

    LegalPortal(Store store) {
        this.store = store;
    }

    /** The whole HTTP reply to the user's request, or null when it is not a legal one. */
    String answer(String user, String path, String body) throws IOException {
        Map<String, String> form = query(body);
        String events = form.getOrDefault("SAPEVENTQUEUE", "");
        if (path.contains("/prteventname/Navigate/") && path.contains(TARGET))
            return page("200 OK", form(PAGE_PATH.replace(":", "&#x3a;").replace("/", "&#x2f;")));
        if (PAGE_PATH.equals(form.get("PagePath")))
            return list(user);
        if (events.startsWith("Link_Activate")) {
            Row item = item(user, param(events, "ContextPath"));
            if (item == null)
                return null;
            String[] window = lists.get(user);
            if (window == null || !window[0].equals(form.get("sap-ext-sid")) || !window[1].equals(form.get("sap-wd-secure-id")))
                return page("200 OK", "<html><body>窗口已失效，请刷新列表</body></html>");
            return page("200 OK", "<html><body><script>ur_launch(\"/irj/servlet/prt/portal/prteventname/Navigate/prtroot/"
                    + "pcd!3aportal_content!2fevery_user!2fgeneral!2fuwl?DynamicParameter=System%3DSAP_LocalSystem%26wi_id%3D"
                    + item.getValue("rowid1") + "%40LEGAL%26taskId%3D" + item.getValue("rowid1") + "\");</script></body></html>");
        }
        if (path.contains("uwlSapWebDynproLaunch")) {
            Matcher m = Pattern.compile("wi_id=([^@&]+)").matcher(URLDecoder.decode(path, "UTF-8"));
            Row item = m.find() ? item(user, m.group(1)) : null;
            if (item == null)
                return null;
            String ext = id(), stamp = String.valueOf(System.currentTimeMillis());
            tasks.put(ext, new String[]{user, item.getValue("rowid1"), stamp, id() + "="});
            return page("200 OK", "<html><body><form method=\"post\" action=\"/webdynpro/dispatcher/sap.com/tc~bpem~wdui~taskinstance/ATaskExecution\">\n"
                    + hidden("sap-ext-sid", ext) + hidden("sap-wd-cltwndid", "WID" + stamp) + hidden("sap-wd-tstamp", stamp) + "</form></body></html>");
        }
        String[] task = tasks.get(form.getOrDefault("sap-ext-sid", ""));
        if (!path.contains("/ATaskExecution") || task == null)
            return null;
        Row item = item(user, task[1]);
        if (item == null || !task[0].equals(user))
            return page("403 Forbidden", "<html><body>任务已处理或不存在</body></html>");
        if (events.startsWith("Button_Press") && param(events, "Id").endsWith(".ToolBarButton35"))
            return task[3].equals(form.get("sap-wd-secure-id")) ? page("200 OK", history(item)) : page("403 Forbidden", "<html><body>窗口已失效</body></html>");
        if (!task[2].equals(form.get("sap-wd-tstamp")) || !form.getOrDefault("wi_id", "").startsWith(task[1] + "@"))
            return page("403 Forbidden", "<html><body>窗口已失效</body></html>");
        return page("200 OK", task(item, form.get("sap-ext-sid"), task[3]));
    }

    /** The user's items: one row each, uDat = work item id, cells level and subject, then the open link. */
    private String list(String user) throws IOException {
        String[] window = {id(), id() + "="};
        lists.put(user, window);
        StringBuilder b = new StringBuilder("<html><body><form name=\"sap.client.SsrClient.form\" method=\"post\">\n")
                .append(hidden("sap-ext-sid", window[0])).append(hidden("sap-wd-cltwndid", "WID" + System.currentTimeMillis()))
                .append(hidden("sap-wd-secure-id", window[1].replace("=", "&#x3d;"))).append("</form>\n<table ct=\"ST\">\n");
        for (Row r : store.select(store.table("FAWU", "items"), r -> r.getValue("owner").equals(user))) {
            String id = r.getValue("rowid1");
            b.append("<tr uDat=\"").append(id).append("\"><td><span lsdata=\"{1:'").append(html(r.getValue("level")))
                    .append("'}\" ct=\"TV\"></span></td><td><a lsdata=\"{1:'").append(html(r.getValue("zhuti")))
                    .append("'}\" id=\"FWWorklist.Subject.").append(id).append("\" ct=\"LN\">").append(html(r.getValue("zhuti")))
                    .append("</a></td><td><a href=\"#\" id=\"FWWorklist.Open.").append(id)
                    .append("\" ct=\"LN\" onclick=\"return ur_Link_activate('FWWorklist.Open.").append(id).append("',event)\">打开</a></td></tr>\n");
        }
        return page("200 OK", b.append("</table></body></html>").toString());
    }

    /** The task window: its ids, the item's fields as titled inputs, its attachments and the history button. */
    private static String task(Row item, String ext, String secure) {
        StringBuilder b = new StringBuilder("<html><body><form name=\"sap.client.SsrClient.form\" method=\"post\">\n")
                .append(hidden("sap-ext-sid", ext)).append(hidden("sap-wd-cltwndid", "WID" + System.currentTimeMillis()))
                .append(hidden("sap-wd-norefresh", "X")).append(hidden("sap-wd-secure-id", secure.replace("=", "&#x3d;"))).append("</form>\n");
        int n = 0;
        for (Map.Entry<String, String> f : item.values.entrySet())
            if (!OWN.contains(f.getKey()))
                b.append("<label for=\"FWTask.FormView.InputField.").append(n).append("\">").append(html(f.getKey()))
                        .append("</label><input id=\"FWTask.FormView.InputField.").append(n++).append("\" title=\"")
                        .append(html(f.getKey())).append("\" value=\"").append(html(f.getValue())).append("\" readonly>\n");
        n = 0;
        for (String file : item.getValue("files").split(","))
            if (!file.isEmpty())
                b.append("<a class=\"urLnkFunction urTxtStd\" id=\"FWTask.AttachCompView.LinkToAction.").append(n++)
                        .append("\" href=\"#\">").append(html(file)).append("</a>\n");
        return b.append("<a id=\"FWTask.HtAllView.ToolBarButton35\" ct=\"B\" class=\"urBtnStd\">审批历史</a></body></html>").toString();
    }

    /** The approval steps: post, approver and time (&nbsp; for the step still open). */
    private static String history(Row item) {
        StringBuilder b = new StringBuilder("<html><body><table id=\"FWTask.HtAllView.History\">\n");
        int n = 0;
        for (String step : item.getValue("steps").split(",")) {
            String[] s = (step + "/ / ").split("/");
            b.append("<tr>");
            String[] cells = {"TASKDEFID_NAME", s[0], "APPR_DISPLAYNAME", s[1], "APPR_TIME", s[2]};
            for (int i = 0; i < cells.length; i += 2)
                b.append("<td><span id=\"FWTask.HtAllView.").append(cells[i]).append("_editor.").append(n).append("\" class=\"urTxtStd\">")
                        .append(cells[i + 1].trim().isEmpty() ? "&nbsp;" : html(cells[i + 1])).append("</span></td>");
            b.append("</tr>\n");
            n++;
        }
        return b.append("</table></body></html>").toString();
    }

    /** The Navigate page: a form of hidden fields, posted to PageBuilder, ending with setTableReadOnly. */
    private String form(String pagePath) {
        return "<html><body><form id=\"launch\" method=\"post\" action=\"/webdynpro/resources/sap.com/pb/PageBuilder\">\n"
                + hidden("sap-ext-sid", id()) + hidden("sap-wd-cltwndid", "WID" + System.currentTimeMillis())
                + hidden("PagePath", pagePath) + hidden("setTableReadOnly", "true") + "</form></body></html>";
    }

    private Row item(String user, String id) throws IOException {
        Row r = store.table("FAWU", "items").rowMap.get(id);
        return r != null && r.getValue("owner").equals(user) ? r : null;
    }

    /** Upper-case hex, so no page carries the expired-session marker "db9" by chance. */
    private String id() {
        return new java.math.BigInteger(64, random).toString(16).toUpperCase();
    }

    /** A parameter of the first event of a SAPEVENTQUEUE (name \uE004 value, ended by \uE003 or \uE005). */
    private static String param(String events, String name) {
        Matcher m = Pattern.compile("[\\uE002\\uE005]" + name + "\\uE004([^\\uE003\\uE005]*)").matcher(events);
        return m.find() ? m.group(1) : "";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">\n";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String page(String status, String html) {
        return "HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nConnection: close\r\n\r\n" + html;
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&"))
            if (pair.contains("="))
                map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        return map;
    }
}
