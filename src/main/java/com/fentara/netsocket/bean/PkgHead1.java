/*
 * Builds a relay header from its set fields only when toBytes() is called. toBytes() reuses
 * PkgHead's MAC packing and writes the address and port bytes itself.
 */
package com.fentara.netsocket.bean;

/**
 * A 32-byte relay header that names a host to forward to: 0 flag, 1 InfoType code, 4-9 MAC,
 * 10-13 IPv4 address, 16-19 port, the rest zero.
 */
public class PkgHead1 {

    private byte flag;
    private InfoType infoType;
    private String macAddress;
    private String ip;
    private int port;

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setInfoType(InfoType infoType) {
        this.infoType = infoType;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public byte[] toBytes() {
        PkgHead head = new PkgHead();
        head.setClientId(macAddress);
        byte[] b = new byte[32];
        // Copies the MAC bytes from a PkgHead holding just the client id, so the same parsing
        // applies and a malformed MAC packs as zeros.
        System.arraycopy(head.toBytes(), 4, b, 4, 6);
        b[0] = flag;
        b[1] = (byte) (infoType == null ? 0 : infoType.code());
        if (ip != null) {
            String[] parts = ip.trim().split("\\.");
            for (int i = 0; i < 4 && i < parts.length; i++) {
                try {
                    // Each part is cut to one byte, so "192" stores 0xC0; a part that is not a
                    // number, or a missing part, leaves 0.
                    b[10 + i] = (byte) Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    b[10 + i] = 0;
                }
            }
        }
        // The port is written big-endian: 8080 gives 00 00 1F 90.
        b[16] = (byte) (port >>> 24);
        b[17] = (byte) (port >>> 16);
        b[18] = (byte) (port >>> 8);
        b[19] = (byte) port;
        return b;
    }
}
