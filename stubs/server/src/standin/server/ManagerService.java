// Stands in for the web runtime's manager server (port 10001, HTTP), which also hands out the expense
// system's sign-on keys (/v2/getkey): queryCompany finds the company
// in MANAGER/company (rowid1 = company name). newLogin is the runtime's licence check: its sdk_sum
// must be signed with the runtime vendor's key, which the stand-in does not have, so every login is
// refused. A GET serves the packages (adapters, web apps) under <data>/manager; POST api/runtime/download
// gives a runtime engine from <data>/manager/runtime, POST v2/uploadLog keeps a log in <data>/manager/logs.
// One request per connection (the client sends Connection: close).
package standin.server;

import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

class ManagerService extends FrameServer {
    private final Store store;

    ManagerService(Store store) {
        this.store = store;
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] request = line(in).split(" ");
        long length = 0;
        String type = "";
        for (String h; !(h = line(in)).isEmpty(); )
            if (h.toLowerCase().startsWith("content-length:"))
                length = Long.parseLong(h.substring(15).trim());
            else if (h.toLowerCase().startsWith("content-type:"))
                type = h.substring(13).trim();
        byte[] body = read(in, length);
        Map<String, String> form = new HashMap<>();
        for (String pair : (type.startsWith("multipart/") ? "" : new String(body, StandardCharsets.UTF_8)).split("&"))
            if (pair.contains("="))
                form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        String path = request.length > 1 ? request[1] : "";
        File pkg = new File(store.dir, "manager" + path.split("\\?")[0]);
        if ("GET".equals(request[0]) && path.contains("/v2/getkey?")) {
            answer(socket, "200 OK", "text/plain;charset=UTF-8", issueKey(path.substring(path.indexOf('?') + 1)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("GET".equals(request[0])) {
            boolean found = pkg.isFile()
                    && pkg.getCanonicalPath().startsWith(new File(store.dir, "manager").getCanonicalPath() + File.separator);
            answer(socket, found ? "200 OK" : "404 Not Found", "application/zip", found ? Files.readAllBytes(pkg.toPath()) : new byte[0]);
            return;
        }
        if (path.endsWith("/api/runtime/download")) {
            File engine = runtime(form);
            boolean newer = engine != null && !engine.getName().equals(form.get("currentVersion") + ".zip");
            answer(socket, engine == null ? "404 Not Found" : newer ? "200 OK" : "204 No Content", "application/zip",
                    newer ? Files.readAllBytes(engine.toPath()) : new byte[0]);
            return;
        }
        String reply;
        if (path.endsWith("/v2/uploadLog")) {
            reply = saveLog(new String(body, StandardCharsets.ISO_8859_1), type);
        } else if (path.endsWith("/v2/queryCompany")) {
            Row company = store.table("MANAGER", "company").rowMap.get(form.get("companyName"));
            reply = company == null ? refuse("unknown company")
                    : "{\"status\":1,\"data\":{\"companyId\":\"" + company.getValue("companyId") + "\"}}";
        } else if (path.endsWith("/v2/newLogin")) {
            reply = refuse("licence check failed: sdk_sum is not signed by a licensed runtime");
        } else {
            reply = refuse("not served: " + path);
        }
        answer(socket, "200 OK", "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The key server (/v2/getkey?id=<No>&dept=<unitCode>): a one-time key for an employee of that unit,
     * kept in MANAGER/keys; "" for anyone else.
     */
    private String issueKey(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : query.split("&"))
            if (pair.contains("="))
                q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        for (Row user : store.table("H14", "h14").rows) {
            if (user.getValue("No").equals(q.get("id")) && user.getValue("unitCode").equals(q.get("dept"))) {
                Row key = new Row();
                key.setValue("rowid1", java.util.UUID.randomUUID().toString().replace("-", ""));
                key.setValue("No", user.getValue("No"));
                key.setValue("unitCode", user.getValue("unitCode"));
                key.setValue("time", String.valueOf(System.currentTimeMillis()));
                Tbl keys = store.table("MANAGER", "keys");
                keys.addRow(key);
                keys.save();
                return key.getValue("rowid1");
            }
        }
        return "";
    }

    /**
     * The runtime engine package asked for, from <data>/manager/runtime/<version>.zip: specificVersion
     * exactly, else the newest of the primaryVersion's major ("1.+": 1.*); null when there is none.
     */
    private File runtime(Map<String, String> form) {
        File[] engines = new File(store.dir, "manager/runtime").listFiles();
        String specific = form.get("specificVersion");
        String major = String.valueOf(form.get("primaryVersion")).replace("+", "");
        File best = null;
        for (File f : engines == null ? new File[0] : engines) {
            String v = f.getName().replaceAll("\\.zip$", "");
            if (specific != null ? v.equals(specific)
                    : v.startsWith(major) && (best == null || sortKey(v).compareTo(sortKey(best.getName().replaceAll("\\.zip$", ""))) > 0))
                best = f;
        }
        return best;
    }

    /** A version string that sorts as the version does: each part right-aligned ("1.10" after "1.9"). */
    private static String sortKey(String version) {
        StringBuilder key = new StringBuilder();
        for (String part : version.split("\\."))
            key.append(String.format("%10s", part));
        return key.toString();
    }

    /** Keeps an uploaded runtime log (multipart part "file") as <data>/manager/logs/<its file name>. */
    private String saveLog(String body, String type) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            String head = end > 0 ? part.substring(0, end) : "";
            if (head.contains("name=\"file\"") && head.contains("filename=\"")) {
                String name = head.substring(head.indexOf("filename=\"") + 10);
                File log = new File(store.dir, "manager/logs/" + new File(name.substring(0, name.indexOf('"'))).getName());
                log.getParentFile().mkdirs();
                Files.write(log.toPath(), part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                return "{\"status\":1,\"data\":{}}";
            }
        }
        return refuse("no log file");
    }

    private static void answer(Socket socket, String status, String type, byte[] body) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String refuse(String message) {
        return "{\"status\":0,\"message\":\"" + message + "\"}";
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
