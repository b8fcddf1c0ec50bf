package com.example.netvmeet;

import com.fentara.netsocket.bean.InfoType;
import com.fentara.netsocket.bean.PkgHead;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Another user's client: a raw push channel to the stand-in server, announced for its mac. */
public class Peer implements Closeable {
    private final Socket socket;
    private final DataInputStream in;

    public Peer(String mac) throws IOException {
        socket = new Socket(System.getProperty("ihn.server"), 30003);
        socket.setSoTimeout(10000);
        PkgHead h = new PkgHead();
        h.setMode((byte) 3);
        h.setInfoType(InfoType.getUserStat);
        h.setClientId(mac);
        h.setMac("00-00-00-00-00-00");
        h.setTime(System.currentTimeMillis());
        socket.getOutputStream().write(h.toBytes());
        in = new DataInputStream(socket.getInputStream());
    }

    /** The body of the next pushed frame of the given kind (others are skipped). */
    public String next(InfoType type) throws IOException {
        while (true) {
            byte[] head = new byte[32];
            in.readFully(head);
            PkgHead h = new PkgHead();
            h.parse(head);
            byte[] body = new byte[(int) h.getBodyLength()];
            in.readFully(body);
            if (h.getInfoType() == type) {
                return new String(body, StandardCharsets.UTF_8);
            }
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
