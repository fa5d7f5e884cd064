/*
 * The contract every pay or account module fulfils: session and user queries, showing or hiding
 * named views, ordering and purchase, properties, and lifecycle steps forwarded from the host
 * activity. Outcomes reach the game through a Listener set with setListener. Its helper methods
 * all funnel into onEvent with one of three event codes. Product, Payment, RechargeArgs and Event
 * are plain data holders passed across the interface.
 */
package com.velmenex.mobile;

import android.app.Activity;

import java.util.List;

/**
 * A game centre module: account, store and billing calls that a game makes through one object.
 */
public interface GameCenter {

	/**
	 * Receives the module's events. onEvent is the one method to write: every other call
	 * arrives there with its own event code, the result in ext and the extra text in desc.
	 */
	abstract class Listener {
		public static final int EVENT_PAY = 1;
		public static final int EVENT_LEAVE = 2;
		public static final int EVENT_PRODUCTS_RECEIVED = 3;

		/**
		 * ext carries the result for EVENT_PAY and EVENT_PRODUCTS_RECEIVED, and is always 0 for
		 * EVENT_LEAVE; desc is "" except for the extra text given to onPay.
		 */
		public abstract void onEvent(Activity activity, GameCenter module, int event, int ext, String desc);

		public void onPay(Activity activity, GameCenter module, int result) {
			// The short form passes "" rather than null, so desc is never null from this path.
			onPay(activity, module, result, "");
		}

		public void onPay(Activity activity, GameCenter module, int result, String extra) {
			onEvent(activity, module, EVENT_PAY, result, extra);
		}

		public void onLeave(Activity activity, GameCenter module) {
			onEvent(activity, module, EVENT_LEAVE, 0, "");
		}

		public void onProductsReceived(Activity activity, GameCenter module, int result) {
			onEvent(activity, module, EVENT_PRODUCTS_RECEIVED, result, "");
		}
	}

	class Product {
		public String identifier;
		public float price;
		public String description;
		public String detail;
		public String currency;
		public String source;
		public int features;
		public int priority;
		public String ext1;
		public String ext2;
	}

	class Payment {
		public String identifier;
		public int amount;
		public String userId;
		public String zoneId;
		public String description;
	}

	class RechargeArgs {
	}

	class Event {
		public String event;
	}

	boolean isAvailabe();
	String getName();
	int getFeatures();
	boolean isLoggedIn();
	boolean login();
	boolean logout();
	boolean switchAccount();
	String getSessionId();
	String getAuthToken();
	String getUserName();
	String getUserId();
	String getUserTag();
	boolean show(String what);
	boolean hide(String what);
	void setListener(Listener listener);
	String generateOrderId();
	boolean recharge(RechargeArgs args);
	boolean canMakePurchase();
	List<Product> getProducts();
	boolean purchase(Payment payment);
	int getPurchaseFeatures();
	String getProperty(String key);
	boolean setProperty(String key, String value);
	boolean hasProperty(String key);
	boolean reportEvent(Event event);
	boolean isCompoundItemAllowed();
	void reloadProducts();
	void onStart();
	void onPause();
	void onResume();
	void onStop();
	void onDestroy();
}
