/*
 * Identifies the SIM's carrier from its operator code and reads SIM identifiers through
 * TelephonyManager. detectCarrier maps known codes to an enum constant. fromName turns a
 * configured name back into one. Both fall back to Unknown. The identifier getters return "" when
 * the value is absent or the permission is missing, so callers never see null.
 */
package com.velmenex.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's carrier and identifiers.
 */
public class CarrierHelper {

	/**
	 * The names are those written in FusionModules.xml masks; a carrier's mask is 1 << ordinal().
	 */
	public enum Carrier {
		Unknown,
		ChinaMobile,
		ChinaUnicom,
		ChinaTelecom
	}

	/**
	 * From the SIM's operator code (MCC 460 and the carriers' network codes).
	 */
	public static Carrier detectCarrier(Context context) {
		String operator = getTelephonyManager(context).getSimOperator();
		if (operator == null) {
			return Carrier.Unknown;
		}
		switch (operator) {
			case "46000":
			case "46002":
			case "46004":
			case "46007":
			case "46008":
				return Carrier.ChinaMobile;
			case "46001":
			case "46006":
			case "46009":
				return Carrier.ChinaUnicom;
			case "46003":
			case "46005":
			case "46011":
				return Carrier.ChinaTelecom;
			// Reached by an empty code and by any code not listed above, such as a SIM from
			// another country.
			default:
				return Carrier.Unknown;
		}
	}

	public static Carrier fromName(String name) {
		try {
			// After trimming, the name must match a constant exactly: one with surrounding spaces
			// matches, one in a different case gives Unknown.
			return Carrier.valueOf(name.trim());
		} catch (IllegalArgumentException e) {
			return Carrier.Unknown;
		}
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getSubscriberId(Context context) {
		try {
			return notNull(getTelephonyManager(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSerialNumber(Context context) {
		try {
			return notNull(getTelephonyManager(context).getSimSerialNumber());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getPhoneNumber(Context context) {
		try {
			return notNull(getTelephonyManager(context).getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}
}
