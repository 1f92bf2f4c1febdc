/*
 * Finds a device IPv4 address by walking each network interface and each of its addresses,
 * skipping loopback and non-IPv4 entries.
 */
package com.gartetor.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtil {

	/** The first non-loopback IPv4 address of the device, or null. */
	public static String getLocalIpAddress() {
		try {
			// Interface order decides which address is returned when several networks are up; a
			// SocketException is logged and gives null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			L.e("DeviceUtil", e.toString());
		}
		return null;
	}
}
