/*
 * Hosts the game and owns one FusionBaseGameCenter, which it creates and loads with its factory
 * configuration in onCreate and then sends each lifecycle step. On the way up the activity's own
 * step runs first. On the way down the game centre's step runs before super, so modules act while
 * the activity is still in its earlier state. The remaining methods read manifest meta-data, the
 * version name and device identifiers, each returning a default or "" instead of failing.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The game's activity: owns the FusionBaseGameCenter and hands it its lifecycle.
 */
public class MainActivity extends Activity {

	private FusionBaseGameCenter mGameCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameCenter = new FusionBaseGameCenter(this);
		// Runs before any lifecycle step is forwarded, so the modules exist by onStart.
		mGameCenter.loadFactoryCfg();
	}

	public FusionBaseGameCenter getGameCenter() {
		return mGameCenter;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGameCenter.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGameCenter.onResume();
	}

	@Override
	protected void onPause() {
		mGameCenter.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mGameCenter.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mGameCenter.onDestroy();
		super.onDestroy();
	}

	public String getAppMetaData(String key, String def) {
		return MetadataHelper.getAppMetaData(this, key, def);
	}

	public int getAppMetaData(String key, int def) {
		try {
			// The int default goes in as text, so a missing key parses back to def; a value that
			// is not a number, e.g. "abc", also gives def.
			return Integer.parseInt(MetadataHelper.getAppMetaData(this, key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The Wi-Fi MAC address, "" when there is none.
	 */
	public String getMacAddress() {
		WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/**
	 * The phone's IMEI, or ANDROID_ID where the phone refuses it.
	 */
	public String getDeviceIdentifier() {
		String id = null;
		try {
			// getDeviceId throws SecurityException without phone-state permission; catching it
			// lets the ANDROID_ID fallback below run.
			id = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			id = null;
		}
		if (id == null || id.isEmpty()) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public String getVersionName() {
		try {
			// Flags of 0 ask only for the basic package info, which already holds versionName.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
