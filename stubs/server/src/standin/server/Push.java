// Stands in for the company server's push channel: one open connection per user mac, announced by
// a getUserStat frame. Frames for a mac that is not connected wait until it connects.
package standin.server;

import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;
import com.fentara.netsocket.data.Row;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Push {
    static final Pattern MAC = Pattern.compile("[0-9A-Fa-f]{2}(-[0-9A-Fa-f]{2}){5}");

    private final Store store;
    private final Map<String, OutputStream> channels = new HashMap<>();
    private final Map<String, List<byte[]>> waiting = new HashMap<>();

    Push(Store store) {
        this.store = store;
    }

    /** The macs named in text, upper case, in order. */
    static LinkedHashSet<String> macs(String text) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (Matcher m = MAC.matcher(text); m.find(); )
            set.add(m.group().toUpperCase());
        return set;
    }

    /** Keeps the channel announced by first until the client goes away, answering getUserStat frames. */
    void run(PkgHead first, InputStream in, OutputStream out) throws IOException {
        String mac = first.getClientId();
        List<byte[]> queued;
        synchronized (this) {
            channels.put(mac, out);
            queued = waiting.remove(mac);
        }
        try {
            if (queued != null)
                for (byte[] f : queued)
                    send(out, f);
            for (PkgHead h = first; h != null; h = FrameServer.readHead(in)) {
                String body = new String(FrameServer.read(in, h.getBodyLength()), StandardCharsets.UTF_8);
                if (h.getInfoType() == InfoType.getUserStat)
                    send(out, frame(InfoType.getUserStat, h.getPath(), FrameServer.SERVER_MAC, mac, System.currentTimeMillis(), userStates(body)));
            }
        } finally {
            synchronized (this) {
                if (channels.get(mac) == out)
                    channels.remove(mac);
            }
        }
    }

    /** "mac_1,mac_0,…" (1 = connected) for the macs in query, or for every user when it names none. */
    private String userStates(String query) throws IOException {
        LinkedHashSet<String> macs = macs(query);
        if (macs.isEmpty())
            for (Row r : store.table("BASE", "userlist").rows)
                macs.add(r.getValue("rowid1"));
        StringBuilder sb = new StringBuilder();
        synchronized (this) {
            for (String m : macs)
                sb.append(sb.length() > 0 ? "," : "").append(m).append(channels.containsKey(m) ? "_1" : "_0");
        }
        return sb.toString();
    }

    /** Sends content to each recipient, or queues it; returns the recipients reached now. */
    List<String> deliver(PkgHead h, String content, Iterable<String> recipients) {
        List<String> reached = new ArrayList<>();
        for (String to : recipients) {
            byte[] f = frame(h.getInfoType(), h.getPath(), h.getClientId(), to, h.getTime(), content);
            OutputStream out;
            synchronized (this) {
                out = channels.get(to);
                if (out == null) {
                    List<byte[]> q = waiting.get(to);
                    if (q == null)
                        waiting.put(to, q = new ArrayList<>());
                    q.add(f);
                    continue;
                }
            }
            try {
                send(out, f);
                reached.add(to);
            } catch (IOException e) {
                // the channel broke; its reader drops it
            }
        }
        return reached;
    }

    private static byte[] frame(InfoType type, int path, String from, String to, long time, String content) {
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        PkgHead h = new PkgHead();
        h.setMode((byte) 3);
        h.setInfoType(type);
        h.setPath(path);
        h.setClientId(from);
        h.setMac(to);
        h.setBodyLength(body.length);
        h.setTime(time);
        byte[] f = new byte[32 + body.length];
        System.arraycopy(h.toBytes(), 0, f, 0, 32);
        System.arraycopy(body, 0, f, 32, body.length);
        return f;
    }

    private static void send(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }
}
