/*
 * Posts the form-encoded parameters to the order URL and turns the JSON reply into an OrderInfo
 * for the listener.
 */
package com.velmenex.mobile.util;

import android.content.Context;

import com.velmenex.mobile.GameCenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an order with the game's order server with an HTTP POST; the server answers the
 * registered order as a JSON object of strings.
 */
public class OrderInfoTask extends HttpTask {
	private OrderInfoListener mListener;

	public static OrderInfoTask newInstance() {
		return new OrderInfoTask();
	}

	public void doRequest(Context context, String url, Map<String, String> params, GameCenter.Payment payment, OrderInfoListener listener) {
		mListener = listener;
		request(url, encode(params));
	}

	@Override
	void onReply(String reply) {
		OrderInfo info = null;
		if (reply != null) {
			try {
				JSONObject obj = new JSONObject(reply);
				Map<String, String> params = new HashMap<String, String>();
				for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
					String key = keys.next();
					// getString turns values that are not strings into text, e.g. 5 becomes "5",
					// and a nested object becomes its JSON text.
					params.put(key, obj.getString(key));
				}
				info = new OrderInfo(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Invalid JSON, like a failed request, still reaches the listener as null, so the caller
		// is always answered.
		mListener.onGotOrderInfo(info);
	}
}
