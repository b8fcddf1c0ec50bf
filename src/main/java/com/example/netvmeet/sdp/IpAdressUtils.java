/*
 * Looks up the device's IPv4 address by walking the network interfaces and their addresses in the
 * order the system lists them.
 */
package com.example.netvmeet.sdp;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Local IPv4 address of the device.
 */
public class IpAdressUtils {

    /** First non-loopback IPv4 address, or "127.0.0.1" when there is none. */
    public static String getIp(Context context) {
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            while (nets != null && nets.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nets.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // Loopback and IPv6 addresses are skipped, and the first remaining address is
                    // returned at once.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // fall through
        }
        // Reached when no interface has a non-loopback IPv4 address or the interface list can't be
        // read.
        return "127.0.0.1";
    }
}
