package com.fentara.netsocket.bean;

/**
 * The 32-byte header in front of every packet, both ways. Big-endian layout:
 * 0 mode, 1 InfoType code, 2 path, 3 error, 4-9 client MAC, 10-15 target MAC,
 * 16-19 body length, 20-23 header length, 24-31 time.
 */
public class PkgHead {

    private byte mode;
    private InfoType infoType;
    private int path;
    private boolean error;
    private String clientId;
    private String mac;
    private long bodyLength;
    private long headerLength;
    private long time;

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }

    public void setInfoType(InfoType infoType) {
        this.infoType = infoType;
    }

    public InfoType getInfoType() {
        return infoType;
    }

    /** A PathType value. */
    public void setPath(int path) {
        this.path = path;
    }

    public int getPath() {
        return path;
    }

    /** Any non-null text marks the packet as an error reply. */
    public void setError(String error) {
        this.error = error != null;
    }

    /** "Err" for an error reply, else null. */
    public String getError() {
        return error ? "Err" : null;
    }

    /** Sender MAC, e.g. "54-18-81-88-45-20". */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    /** Target MAC; "00-00-00-00-00-00" addresses the server. */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    /** Bytes of body that follow the header. */
    public void setBodyLength(long bodyLength) {
        this.bodyLength = bodyLength;
    }

    public long getBodyLength() {
        return bodyLength;
    }

    /** Length of a leading object inside the body, 0 when there is none. */
    public void setHeaderLength(long headerLength) {
        this.headerLength = headerLength;
    }

    public long getHeaderLength() {
        return headerLength;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public byte[] toBytes() {
        byte[] b = new byte[32];
        b[0] = mode;
        b[1] = (byte) (infoType == null ? 0 : infoType.code());
        b[2] = (byte) path;
        b[3] = (byte) (error ? 1 : 0);
        packMac(clientId, b, 4);
        packMac(mac, b, 10);
        putLong(b, 16, 4, bodyLength);
        putLong(b, 20, 4, headerLength);
        putLong(b, 24, 8, time);
        return b;
    }

    public void parse(byte[] b) {
        mode = b[0];
        infoType = InfoType.fromCode(b[1] & 0xFF);
        path = b[2] & 0xFF;
        error = b[3] != 0;
        clientId = unpackMac(b, 4);
        mac = unpackMac(b, 10);
        bodyLength = getLong(b, 16, 4);
        headerLength = getLong(b, 20, 4);
        time = getLong(b, 24, 8);
    }

    /** Drops the held values; the callers call it when a request is done. */
    public void release() {
        clientId = null;
        mac = null;
        infoType = null;
    }

    /** Six hex pairs separated by '-' or ':'; anything else packs as zeros. */
    private static void packMac(String text, byte[] b, int off) {
        if (text == null) {
            return;
        }
        String[] parts = text.trim().split("[-:]");
        if (parts.length != 6) {
            return;
        }
        byte[] mac = new byte[6];
        try {
            for (int i = 0; i < 6; i++) {
                if (parts[i].length() != 2) {
                    return;
                }
                mac[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        } catch (NumberFormatException e) {
            return;
        }
        System.arraycopy(mac, 0, b, off, 6);
    }

    private static String unpackMac(byte[] b, int off) {
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(String.format("%02X", b[off + i] & 0xFF));
        }
        return sb.toString();
    }

    private static void putLong(byte[] b, int off, int len, long v) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) v;
            v >>>= 8;
        }
    }

    private static long getLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }
}
