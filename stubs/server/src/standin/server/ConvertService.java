// Stands in for the web runtime's document conversion server (port 8080, HTTP). POST onlinefile
// (form downloadUrl|ftpDownloadUrl, cookie) fetches the file itself; POST upload (multipart, part
// "file") takes it from the request. Either way the file becomes a PDF (a PDF stays as it is, any
// other file becomes one page of its text), served at GET preview/<n>.pdf, and the reply is
// {"result":0,"data":["<preview url>"]}, or result 1 and a message. One request per connection.
package standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class ConvertService extends FrameServer {
    private static final java.nio.charset.Charset RAW = StandardCharsets.ISO_8859_1;
    private final List<byte[]> previews = new CopyOnWriteArrayList<>();

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] request = line(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h; !(h = line(in)).isEmpty(); )
            headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
        String length = headers.get("content-length");
        String body = new String(read(in, length == null ? 0 : Long.parseLong(length)), RAW);
        String path = request.length > 1 ? request[1].replaceAll("\\?.*", "") : "";
        OutputStream out = socket.getOutputStream();
        if (path.startsWith("/preview/")) {
            int n = Integer.parseInt(path.replaceAll("\\D", ""));
            if (n < previews.size())
                respond(out, "200 OK", "application/pdf", previews.get(n));
            else
                respond(out, "404 Not Found", "text/plain", new byte[0]);
            return;
        }
        byte[] file;
        if (path.endsWith("/onlinefile")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&"))
                if (pair.contains("="))
                    form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                            URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            String url = form.containsKey("downloadUrl") ? form.get("downloadUrl") : form.get("ftpDownloadUrl");
            file = fetch(url, form.get("cookie"));
        } else if (path.endsWith("/upload")) {
            file = part(body, headers.get("content-type"), "file");
        } else {
            file = null;
        }
        String reply;
        if (file == null || file.length == 0) {
            reply = "{\"result\":1,\"message\":\"文件获取失败\"}";
        } else {
            previews.add(startsWith(file, "%PDF") ? file : pdf(new String(file, StandardCharsets.UTF_8)));
            reply = "{\"result\":0,\"data\":[\"http://" + headers.get("host") + "/preview/" + (previews.size() - 1) + ".pdf\"]}";
        }
        respond(out, "200 OK", "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The file at url (sent with the page's cookie), or null when the server does not give it. */
    private static byte[] fetch(String url, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (cookie != null)
                c.setRequestProperty("Cookie", cookie);
            if (c.getResponseCode() != 200)
                return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n; (n = in.read()) >= 0; )
                    b.write(n);
                return b.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The content of the multipart part called name, or null. */
    private static byte[] part(String body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary="))
            return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String p : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = p.indexOf("\r\n\r\n");
            if (end > 0 && p.substring(0, end).contains("name=\"" + name + "\""))
                return p.substring(end + 4, p.length() - 2).getBytes(RAW);
        }
        return null;
    }

    /** A one-page PDF showing the text's lines (characters outside printable ASCII as '?'). */
    static byte[] pdf(String text) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 14 TL 40 800 Td\n");
        for (String l : text.split("\r?\n"))
            content.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*\n");
        content.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(RAW);
    }

    private static boolean startsWith(byte[] b, String prefix) {
        return new String(b, 0, Math.min(b.length, prefix.length()), RAW).equals(prefix);
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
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
