/*
 * Receives a fetched configuration's text on the main thread, or null when the fetch failed.
 */
package com.velmenex.mobile.util;

public interface ConfigInfoListener {
	void onGotConfigInfo(String info);
}
