/*
 * Holds the order server's reply as a string map; only classes in this package can build one.
 */
package com.velmenex.mobile.util;

import java.util.Map;

/**
 * An order as the order server registered it.
 */
public class OrderInfo {
	private Map<String, String> mParams;

	OrderInfo(Map<String, String> params) {
		mParams = params;
	}

	public Map<String, String> getParams() {
		return mParams;
	}
}
