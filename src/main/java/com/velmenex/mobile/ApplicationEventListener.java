/*
 * Callbacks MainApplication makes on each loaded listener: attach first, then create, and
 * terminate at the end.
 */
package com.velmenex.mobile;

import android.content.Context;

/**
 * Receives the application's start and end, as MainApplication hands them on.
 */
public interface ApplicationEventListener {
	void onAttachedToBaseContext(Context app, Context base);
	void onCreate(Context app);
	void onTerminate(Context app);
}
