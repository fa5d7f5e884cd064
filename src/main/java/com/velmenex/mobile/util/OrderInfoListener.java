/*
 * Receives the registered order, or null when the request or its JSON parsing failed.
 */
package com.velmenex.mobile.util;

public interface OrderInfoListener {
	void onGotOrderInfo(OrderInfo orderInfo);
}
