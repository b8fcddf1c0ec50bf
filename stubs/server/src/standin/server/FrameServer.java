// Stands in for one listening port of the company's server: accepts connections and serves each on
// its own thread. A frame is a 32-byte PkgHead and then bodyLength body bytes, both ways.
package standin.server;

import com.fentara.netsocket.bean.PkgHead;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

abstract class FrameServer {
    static final String SERVER_MAC = "00-00-00-00-00-00";

    private ServerSocket server;
    private final java.util.Set<Socket> open = ConcurrentHashMap.newKeySet();
    private Thread acceptor;

    /** Serves one connection; the socket is closed when this returns. */
    abstract void serve(Socket socket) throws IOException;

    FrameServer listen(String host, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        acceptor = new Thread(this::acceptAll, getClass().getSimpleName() + ":" + port);
        acceptor.start();
        return this;
    }

    private void acceptAll() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                open.add(s);
                new Thread(() -> {
                    try {
                        serve(s);
                    } catch (IOException e) {
                        // the client went away or sent a bad frame
                    } finally {
                        close(s);
                        open.remove(s);
                    }
                }).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Closes the port; returns once the accept thread has let go of it, so it can be bound again. */
    void stop() {
        close(server);
        for (Socket s : open)
            close(s);
        try {
            acceptor.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void close(java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /** Exactly n bytes. */
    static byte[] read(InputStream in, long n) throws IOException {
        byte[] b = new byte[(int) n];
        for (int off = 0, len; off < b.length; off += len)
            if ((len = in.read(b, off, b.length - off)) < 0)
                throw new EOFException();
        return b;
    }

    /** The next header, or null when the stream ends before it. */
    static PkgHead readHead(InputStream in) throws IOException {
        int first = in.read();
        if (first < 0)
            return null;
        byte[] b = new byte[32];
        b[0] = (byte) first;
        System.arraycopy(read(in, 31), 0, b, 1, 31);
        PkgHead h = new PkgHead();
        h.parse(b);
        return h;
    }

    /** A header like req's, from the server to req's sender, announcing body; error marks a failure. */
    static byte[] head(PkgHead req, long bodyLength, boolean error) {
        PkgHead h = new PkgHead();
        h.setMode((byte) 3);
        h.setInfoType(req.getInfoType());
        h.setPath(req.getPath());
        h.setError(error ? "Err" : null);
        h.setClientId(SERVER_MAC);
        h.setMac(req.getClientId());
        h.setBodyLength(bodyLength);
        h.setTime(System.currentTimeMillis());
        return h.toBytes();
    }

    static void reply(OutputStream out, PkgHead req, byte[] body, boolean error) throws IOException {
        out.write(head(req, body.length, error));
        out.write(body);
        out.flush();
    }
}
