// Stand-in for the maker's universal library (not served): interface MAC lookup on
// java.net.NetworkInterface.
package com.fenrorex.universal.utils;

import java.net.NetworkInterface;
import java.net.SocketException;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** The interface's MAC as "aa:bb:..", or "" where the interface or its address is absent. */
    public static String getMacAddress(String name) {
        try {
            NetworkInterface nif = NetworkInterface.getByName(name);
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
