// Stands in for the OA gateway. On 30009 a `req` frame carries a raw HTTP/1.1 request: it is relayed
// to the web server named in its Host header and the reply comes back in one frame whose header gives
// the total length and the HTTP-head length (up to and with the blank line). On 20003 getEmailUrl
// answers the row of the OA and mail web addresses (both OaWeb here), and doc2pdf/xls2pdf/ppt2pdf the
// document's text as a PDF (ConvertService.pdf).
package standin.server;

import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OaGateway extends FrameServer {
    private static final Pattern HOST = Pattern.compile("(?im)^Host\\s*:\\s*([^:\\s]+)(?::(\\d+))?\\s*$");
    private final String webAddress;

    /** webAddress: host:port of the OA/mail web server, given out by getEmailUrl. */
    OaGateway(String webAddress) {
        this.webAddress = webAddress;
    }

    @Override
    void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        PkgHead req = readHead(in);
        if (req == null)
            return;
        byte[] body = read(in, req.getBodyLength());
        if (req.getInfoType() == InfoType.getEmailUrl) {
            reply(out, req, ("loginUrl≈" + webAddress + "∫mailUrl≈" + webAddress).getBytes(StandardCharsets.UTF_8), false);
        } else if (req.getInfoType() == InfoType.req) {
            byte[] answer = relay(body);
            String text = new String(answer, StandardCharsets.ISO_8859_1);
            PkgHead h = new PkgHead();
            h.setMode((byte) 2);
            h.setInfoType(InfoType.req);
            h.setBodyLength(answer.length);
            h.setHeaderLength(text.indexOf("\r\n\r\n") + 4);
            h.setTime(System.currentTimeMillis());
            out.write(h.toBytes());
            out.write(answer);
            out.flush();
        } else if (req.getInfoType() == InfoType.doc2pdf || req.getInfoType() == InfoType.xls2pdf
                || req.getInfoType() == InfoType.ppt2pdf) {
            reply(out, req, ConvertService.pdf(new String(body, StandardCharsets.UTF_8)), false);
        } else {
            System.err.println("OaGateway: not served: " + req.getInfoType());
            reply(out, req, new byte[0], true);
        }
    }

    /** Sends the request to its Host and returns the whole reply (the web server closes after it). */
    private static byte[] relay(byte[] request) throws IOException {
        Matcher m = HOST.matcher(new String(request, StandardCharsets.UTF_8));
        if (!m.find())
            throw new IOException("no Host header");
        // the SAP portal's paths (ERP approval) go to its stand-in, whatever the port; a Host without
        // port (80, which a stand-in cannot take) to the web server stand-in (OaWeb)
        int port = SapPortal.serves(new String(request, StandardCharsets.UTF_8)) ? SapPortal.PORT
                : m.group(2) == null ? StandInServer.OA_WEB_PORT : Integer.parseInt(m.group(2));
        try (Socket web = new Socket(m.group(1), port)) {
            web.getOutputStream().write(request);
            web.shutdownOutput();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            InputStream in = web.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                b.write(buf, 0, n);
            return b.toByteArray();
        }
    }
}
