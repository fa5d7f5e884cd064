/*
 * Scans the device's network interfaces for an IPv4 address to report.
 */
package com.velmenex.mobile;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network address, sent with each order.
 */
public class NetworkInfoHelper {

	/**
	 * The first IPv4 address of an interface that is up and not the loopback, "" when none.
	 */
	public static String getIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are passed over, so an interface with only IPv6 contributes
					// nothing.
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
