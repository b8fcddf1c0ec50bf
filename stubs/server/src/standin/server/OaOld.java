// Stands in for the old OA gateway on 30001: each frame's body is a row (No, pwd, url, fjbs, ...);
// OAlogin checks the password in OADOC/users and answers the OA's XML result with a new session id,
// OAList answers the user's to-do documents from OADOC/docs as OASET∈oalist∈row∮row (list, which
// DataService also hands an account coming online as its oalist.txt), OABtn the
// buttons of document primaryKey (message, sendback, YueBi, dzcomments) for a live session only.
// OAction walks the document's steps (OADOC/steps, field doc, in order): a request without Option
// gets the current step's choices, one with Option (the chosen ids, kept as chosen<step>) moves
// on; past the last step the answer is a message and the document leaves the to-do list (field
// result). OAattcah answers the bytes of attachment files/OADOC/<id>/<fileName>.
package standin.server;

import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.Row;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class OaOld extends FrameServer {
    private final Store store;
    /** Employee number -> the session id of the last login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    OaOld(Store store) {
        this.store = store;
    }

    /** The to-do documents of user no (those not yet done), as OASET∈oalist∈row∮row. */
    static String list(Store store, String no) throws IOException {
        StringBuilder b = new StringBuilder("OASET∈oalist∈");
        for (Row d : store.select(store.table("OADOC", "docs"), d -> no.equals(d.getValue("No"))
                && !"办理完成".equals(d.getValue("result"))))
            b.append(b.length() > 13 ? "∮" : "").append(d.rowStr);
        return b.toString();
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        PkgHead req = readHead(in);
        if (req == null)
            return;
        Row r = new Row(new String(read(in, req.getBodyLength()), StandardCharsets.UTF_8));
        String no = r.getValue("No");
        String answer;
        if (req.getInfoType() == InfoType.OAlogin) {
            Row user = store.table("OADOC", "users").rowMap.get(no);
            if (user != null && user.getValue("pwd").equals(r.getValue("pwd"))) {
                String sid = UUID.randomUUID().toString();
                sessions.put(no, sid);
                answer = "<Result type=\"Succeed\" method=\"login\" sessionid=\"" + sid + "\"/>";
            } else {
                answer = "<Result type=\"Failed\" method=\"login\"><Reason code=\"1\">用户名或密码错误</Reason></Result>";
            }
        } else if (req.getInfoType() == InfoType.OAList) {
            answer = list(store, no);
        } else if (req.getInfoType() == InfoType.OABtn) {
            Row d = store.table("OADOC", "docs").rowMap.get(r.getValue("primaryKey"));
            if (!String.valueOf(sessions.get(no)).equals(r.getValue("sessionId")))
                answer = "用户会话已过期，请重新登录";
            else if (d == null)
                answer = "未设置对象变量";
            else
                answer = "message≈OK∫sendback≈" + d.getValue("sendback") + "∫YueBi≈" + d.getValue("YueBi")
                        + "∫dzcomments≈" + d.getValue("dzcomments");
        } else if (req.getInfoType() == InfoType.OAction) {
            String id = r.getValue("rowid1");
            Row d = store.table("OADOC", "docs").rowMap.get(id);
            if (!String.valueOf(sessions.get(no)).equals(r.getValue("sessionId")) || d == null) {
                answer = "会话错误，请重新登录";
            } else {
                int done = d.getValue("done").isEmpty() ? 0 : Integer.parseInt(d.getValue("done"));
                if (!r.getValue("Option").isEmpty())
                    d.setValue("chosen" + done++, r.getValue("Option"));
                java.util.List<Row> steps = store.select(store.table("OADOC", "steps"), x -> id.equals(x.getValue("doc")));
                Row a = done < steps.size() ? new Row(steps.get(done).rowStr) : new Row("message≈办理完成");
                a.setValue("rowid1", id);
                a.setValue("action", r.getValue("action"));
                d.setValue("done", String.valueOf(done));
                if (done >= steps.size())
                    d.setValue("result", a.getValue("message"));
                store.put(store.table("OADOC", "docs"), d);
                answer = a.rowStr;
            }
        } else if (req.getInfoType() == InfoType.OAattcah) {
            java.io.File f = new java.io.File(store.dir, "files/OADOC/" + r.getValue("id") + "/" + r.getValue("fileName"));
            boolean ok = String.valueOf(sessions.get(no)).equals(r.getValue("sessionId")) && f.isFile()
                    && !r.getValue("id").contains("..") && !r.getValue("fileName").contains("/");
            reply(socket.getOutputStream(), req, ok ? java.nio.file.Files.readAllBytes(f.toPath()) : new byte[0], !ok);
            return;
        } else {
            System.err.println("OaOld: not served: " + req.getInfoType());
            reply(socket.getOutputStream(), req, new byte[0], true);
            return;
        }
        reply(socket.getOutputStream(), req, answer.getBytes(StandardCharsets.UTF_8), false);
    }
}
