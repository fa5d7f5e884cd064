/*
 * Reads one value from the application's manifest meta-data Bundle and converts it: any stored
 * type becomes its toString text. A missing key, missing meta-data or an unknown package gives the
 * caller's default.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from its manifest.
 */
public class MetadataHelper {

	private static Object getAppMetaData(Context context, String key) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data == null ? null : data.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppMetaData(Context context, String key, String def) {
		Object value = getAppMetaData(context, key);
		return value == null ? def : value.toString();
	}

	public static boolean getAppMetaData(Context context, String key, boolean def) {
		Object value = getAppMetaData(context, key);
		if (value instanceof Boolean) {
			return (Boolean)value;
		}
		// Text becomes true only for "true" in any case, so "yes" or "1" give false rather than
		// def.
		return value == null ? def : Boolean.parseBoolean(value.toString());
	}
}
