/*
 * Runs each request on a new thread with 15-second connect and read timeouts and reads the body as
 * UTF-8 only on status 200. It posts the result to the main looper, where subclasses receive it in
 * onReply. The status code is kept for getStatusCode. The cancelled flag is checked on the main
 * thread just before delivery, so cancelling suppresses only the callback, not the network
 * request. encode builds the form and query strings for subclasses.
 */
package com.velmenex.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request off the main thread; the reply's text comes back on the main thread, null
 * when the request fails or the status is not 200. Nothing comes back after doCancel().
 */
abstract class HttpTask {
	static final String TAG = "HttpTask";

	/**
	 * Both fields are volatile because the worker thread writes the status while other threads
	 * read it, and doCancel may run on any thread before the main-thread check.
	 */
	private volatile boolean mCancelled = false;
	private volatile int mStatusCode = 0;

	static String encode(Map<String, String> params) {
		StringBuilder b = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (b.length() > 0) {
					b.append('&');
				}
				// A null value is sent as an empty one, e.g. {a=null} gives "a="; keys are encoded
				// too, so a space becomes "+".
				String value = e.getValue() == null ? "" : e.getValue();
				b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// The Java platform always supports UTF-8, so this exception does not arise.
			throw new IllegalStateException(e);
		}
		return b.toString();
	}

	/**
	 * GET of the URL when body is null, else POST of the form-encoded body.
	 */
	void request(final String url, final String body) {
		// Created on the calling thread but bound to the main looper, so onReply runs on the main
		// thread whichever thread calls request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection)new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream os = conn.getOutputStream();
						os.write(body.getBytes("UTF-8"));
						os.close();
					}
					// getResponseCode sends the request and waits for the reply; any status other
					// than 200 leaves reply null and skips reading the body.
					mStatusCode = conn.getResponseCode();
					if (mStatusCode == HttpURLConnection.HTTP_OK) {
						reply = read(conn.getInputStream());
					}
				} catch (IOException e) {
					Log.w(TAG, "Request to " + url + " failed: " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Posted even after a failure, as null, so the subclass always hears back unless
				// cancelled.
				final String result = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!mCancelled) {
							onReply(result);
						}
					}
				});
			}
		}).start();
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	abstract void onReply(String reply);

	public int getStatusCode() {
		return mStatusCode;
	}

	public void doCancel() {
		mCancelled = true;
	}
}
