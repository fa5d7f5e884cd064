/*
 * Builds its listener list from manifest meta-data in attachBaseContext, the earliest application
 * callback. It then forwards attach, create and terminate to each listener in the order the names
 * appear. It also loads native libraries by name for the SDKs.
 */
package com.velmenex.mobile;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the application's start and end to the ApplicationEventListeners named, by class and
 * comma-separated, in the manifest meta-data "ApplicationEventListeners".
 */
public class MainApplication extends Application implements IMainApplication {
	static final String TAG = "MainApplication";

	private List<ApplicationEventListener> mListeners = new ArrayList<ApplicationEventListener>();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		String names = MetadataHelper.getAppMetaData(base, "ApplicationEventListeners", "");
		// Splitting "" yields one empty name; the trim-and-skip below drops it, along with blanks
		// such as the middle one in "a,,b".
		for (String name : names.split(",")) {
			name = name.trim();
			if (TextUtils.isEmpty(name)) {
				continue;
			}
			try {
				// A class that fails to load, lacks a public no-argument constructor or is not a
				// listener is logged and skipped, so the other listeners still load.
				mListeners.add((ApplicationEventListener)Class.forName(name).newInstance());
			} catch (Exception e) {
				Log.w(TAG, "Application listener " + name + " not loaded: " + e);
			}
		}
		for (ApplicationEventListener listener : mListeners) {
			listener.onAttachedToBaseContext(this, base);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		for (ApplicationEventListener listener : mListeners) {
			listener.onCreate(this);
		}
	}

	@Override
	public void onTerminate() {
		for (ApplicationEventListener listener : mListeners) {
			listener.onTerminate(this);
		}
		super.onTerminate();
	}

	@Override
	public void LoadNativeModule(String name) {
		Log.i(TAG, "Loading native module " + name);
		System.loadLibrary(name);
	}
}
