/*
 * Builds a GET URL from the base URL and the query map, and hands the reply text to its listener
 * unchanged.
 */
package com.velmenex.mobile.util;

import android.content.Context;

import java.util.Map;

/**
 * Fetches a configuration file from the game's server with an HTTP GET.
 */
public class ConfigInfoTask extends HttpTask {
	private ConfigInfoListener mListener;

	public static ConfigInfoTask newInstance() {
		return new ConfigInfoTask();
	}

	public void doRequest(Context context, String url, Map<String, String> query, ConfigInfoListener listener) {
		mListener = listener;
		String q = encode(query);
		// A non-empty query joins with "&" when the URL already has a "?" and with "?" otherwise,
		// e.g. "x?a=1" plus b=2 gives "x?a=1&b=2".
		request(q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q, null);
	}

	@Override
	void onReply(String reply) {
		mListener.onGotConfigInfo(reply);
	}
}
