/*
 * Connects the game's GameCenter interface to the EgamePay SDK for carrier-billed purchases;
 * login, account and recharge calls only trigger initialisation and return false or empty values.
 * The constructor reads the exit-dialog metadata and the channel asset, then initPlatform starts
 * the SDK and loads the product configuration once. purchase looks up the product's price,
 * description, mode and pay code, packs the buyer's ids into a Base64 JSON payload, and then
 * either registers the order with a server through OrderInfoTask or calls buy directly. buy hands
 * the request to EgamePay.pay, whose callbacks report the outcome to the listener through onPay
 * and then onLeave. mProducts is replaced whenever a configuration arrives, and mOrderInfoTask and
 * mProgressHUD exist only while a server order is pending.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.velmenex.mobile.ui.ProgressHUD;
import com.velmenex.mobile.ui.ProgressUtil;
import com.velmenex.mobile.util.Base64Helper;
import com.velmenex.mobile.util.OrderInfo;
import com.velmenex.mobile.util.OrderInfoListener;
import com.velmenex.mobile.util.OrderInfoTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CTGameCenter extends BaseGameCenter implements OrderInfoListener {

	static final String TAG = "CTGameCenter";
	
	private GameCenter.Listener mListener;
	private MainActivity mActivity;
	/**
	 * Captured when the object is built, so initPlatform runs only on the constructing thread and
	 * ignores calls from any other thread.
	 */
	private Thread mMainThread = Thread.currentThread();
	/**
	 * Guards the one-time initialisation; canMakePurchase reports it directly.
	 */
	private boolean mPlatformInited = false;
	/**
	 * Set together with mPlatformInited; purchase checks this one before building an order.
	 */
	private boolean mInited = false;
	/**
	 * Defaults to true unless the CTShowExitDialog metadata says otherwise; it gates the SDK exit
	 * dialog in show and selects the getFeatures value.
	 */
	private boolean mExitDialog = true;
	
	private String mChannel = "";
	
	/**
	 * A non-empty URL makes every purchase register an order with the server before paying.
	 */
	private String mOrderURL = "";
	private OrderInfoTask mOrderInfoTask;
	private ProgressHUD mProgressHUD;
	
	private final static String CHANNEL_FILE = "egame_channel.txt";
	
	/**
	 * Replaced as a whole by load and onProductCfg, never changed in place.
	 */
	private ArrayList<ProductConfig> mProducts = new ArrayList<ProductConfig>();
	
	public CTGameCenter(Activity activity) {
		super(activity);
		mActivity = (MainActivity)activity;
		mExitDialog = MetadataHelper.getAppMetaData(mActivity, "CTShowExitDialog", mExitDialog);
		
		String channel = loadChannelId(mActivity);
		if(!TextUtils.isEmpty(channel))
			mChannel = channel;
		
		initPlatform();
	}

	@Override
	public boolean isAvailabe() {
		return true;
	}

	@Override
	public String getName() {
		return "ChinaTelcomSMS";
	}

	@Override
	public int getFeatures() {
		return mExitDialog ? 262224 : 16;
	}

	/**
	 * The order matters: the order URL and SDK are set up first, and the config URL is registered
	 * before the bundled file is loaded and products are queried.
	 */
	void initPlatform() {
		if(Thread.currentThread() == mMainThread && !mPlatformInited) {
			mPlatformInited = true;
			mInited = true;
			
			mOrderURL = mActivity.getAppMetaData("CTOrderURL", "");
			
			EgamePay.init(mActivity);
			
			setupProductCfgURL("CTCfgURL");
			load("CTProductCfg.xml", mActivity);
			queryProducts();
		}
	}
	
	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public boolean login() {
		Log.i(TAG, "login()");
		
		initPlatform();
		
		return false;
	}

	@Override
	public boolean logout() {
		Log.i(TAG, "logout()");
		
		initPlatform();
		
		return false;
	}

	@Override
	public boolean switchAccount() {
		Log.i(TAG, "switchAccount()");
		
		// Returns login's result, which is always false here.
		logout();
		return login();
	}

	@Override
	public String getSessionId() {
		initPlatform();
		return "";
	}
	
	@Override
	public String getAuthToken() {
		initPlatform();
		return "";
	}

	@Override
	public String getUserName() {
		initPlatform();
		return "";
	}

	@Override
	public String getUserId() {
		initPlatform();
		return "";
	}

	@Override
	public String getUserTag() {
		return "CT";
	}

	/**
	 * "Exit" is handled only when mExitDialog is set; otherwise it reaches the else branch and
	 * returns false. A null argument throws on equals. Cancelling the exit dialog leaves the
	 * activity running.
	 */
	@Override
	public boolean show(String what) {
		initPlatform();
		
		boolean ret = true;
		if(what.equals("Exit") && mExitDialog) {
			EgamePay.exit(mActivity, new EgameExitListener() {
				
				@Override
				public void exit() {
					mActivity.finish();
				}
				
				@Override
				public void cancel() {
					
				}
			});
		} else if(what.equals("MoreGames")) {
			EgamePay.moreGame(mActivity);
		} else{
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean hide(String what) {
		initPlatform();
		return false;
	}

	@Override
	public void setListener(GameCenter.Listener listener) {
		mListener = listener;
	}
	
	@Override
	public String generateOrderId() {
		// Removing the dashes turns the 36-character UUID text into 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	@Override
	public boolean recharge(GameCenter.RechargeArgs payment) {
		initPlatform();
		return false;
	}

	@Override
	public int getPurchaseFeatures() {
		return 6;
	}

	@Override
	public boolean canMakePurchase() {
		return mPlatformInited;
	}

	/**
	 * Each config becomes a fresh Product, with the amount turned into text for detail, so amount
	 * 100 gives "100".
	 */
	@Override
	public List<GameCenter.Product> getProducts() {
		ArrayList<GameCenter.Product> ret = new ArrayList<GameCenter.Product>();
		for(BaseGameCenter.ProductConfig cfg : mProducts) {
			GameCenter.Product p = new GameCenter.Product();
			
			p.identifier = cfg.id;
			p.price = cfg.price;
			p.description = cfg.description;
			p.detail = String.valueOf(cfg.amount);
			p.currency = cfg.currency;
			p.source = getName();
			p.features = getPurchaseFeatures();
			p.priority = cfg.priority;
			p.ext1 = cfg.ext1;
			p.ext2 = cfg.ext2;
			
			ret.add(p);
		}
		return ret;
	}

	@Override
	public boolean purchase(final GameCenter.Payment payment) {
		boolean ret = false;
		if(payment == null || payment.identifier == null)
			return false;
		
		initPlatform();
		
		if(mInited) {
	        String desc = "";
	        float price = 0;
	        String mode = "online";
	        String paycode = payment.identifier;
	        
			// The first config whose id matches wins. The mode falls back to "online", and the pay
			// code falls back to the product identifier when the config has none.
			for(ProductConfig p : mProducts) {
				if(!p.id.equals(payment.identifier))
					continue;
				
				price = p.price;
				desc = p.description;
				if(p.extras.containsKey("mode"))
					mode = p.extras.get("mode");
				if(!TextUtils.isEmpty(p.payCode))
					paycode = p.payCode;
				
				break;
			}
			
			// An unknown identifier leaves price at 0, so the purchase is refused; a configured
			// price of zero or less is refused the same way.
			if(price <= 0) {
				return false;
			}
			
			final String orderId = generateOrderId();

			Log.i(TAG, "purchase: " + payment.identifier + " " + orderId);

			// If JSON building fails, data stays as initialised and the purchase still goes ahead.
			String data = "";
			JSONObject dataObject = new JSONObject();
			try {
				dataObject.put("id", payment.identifier);
				dataObject.put("uid", payment.userId);
				dataObject.put("zid", payment.zoneId);
				if(!TextUtils.isEmpty(payment.description))
					dataObject.put("desc", payment.description);
				
				data = Base64Helper.base64URLEncode(dataObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The cast drops any fraction, so a price of 6.5 is sent as "6".
			final String priceStr = String.valueOf((int)price);
			
			// A return of true only means the payment flow started; the real outcome arrives later
			// through the listener.
			if(!TextUtils.isEmpty(mOrderURL))
				order(orderId, paycode, priceStr, desc, data, mode, payment);
			else
				buy(priceStr, paycode, desc, orderId, mode);
			ret = true;
		}
		return ret;
	}

	@Override
	public String getProperty(String key) {
		// A null key throws here.
		if(key.equals("Channel")) {
			return mChannel;
		}
		return super.getProperty(key);
	}

	@Override
	public boolean hasProperty(String key) {
		if(key.equals("Channel")) {
			return true;
		}
		return super.hasProperty(key);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		// Refreshes the product list each time the activity resumes.
		queryProducts();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	private boolean load(String file, Context context) {
		ProductCfg cfg = loadProductCfg(file, context);
		if(cfg != null) {
			mProducts = cfg.mProducts;
			setProductCfgSource(cfg.mSource);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onProductCfg(ProductCfg cfg) {
		if(cfg != null) {
			mProducts = cfg.mProducts;
		}
	}
	
	/**
	 * A missing asset gives "". Lines are read while the reader reports ready and are joined
	 * without separators, so "ab" on one line and "c" on the next become "abc". The result is
	 * trimmed.
	 */
	public static String getResFileContent(String file, Context context) {
		InputStream inputStream = AssetLoader.readFromAsset(file, context);
		if (inputStream == null)
			return "";
		StringBuilder stringbuilder = new StringBuilder();

		String ret = null;
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		try {
			while (bufferedReader.ready()) {
				String temp = bufferedReader.readLine();
				stringbuilder.append(temp);
			}
		} catch (IOException e) {
			// a read error yields null
			return ret;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ret = stringbuilder.toString().trim();

		return ret;
	}

	public static String loadChannelId(Context context) {
		return getResFileContent(CHANNEL_FILE, context);
	}
	
	private String getIpAddress() {
		return NetworkInfoHelper.getIpAddress(mActivity);
	}

	/**
	 * Shows a progress HUD whose cancel action cancels the pending request; the reply comes back
	 * through onGotOrderInfo on this object.
	 */
	protected void order(String orderId, String payCode, final String price, final String desc, final String data, final String mode, final GameCenter.Payment payment) {
		Log.i(TAG, String.format("OrderId: %s", orderId));
		
		mOrderInfoTask = OrderInfoTask.newInstance();
		
		mProgressHUD = ProgressUtil.show(mActivity, com.velmenex.mobile.ctsms.base.R.string.ct_ordering,
				false, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mOrderInfoTask != null)
							mOrderInfoTask.doCancel();
					}
				});

		Date now = new Date();
		// Fourteen digits, from year to second, in the device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		String orderTime = sdf.format(now);
		String appName = mActivity.getText(mActivity.getApplicationInfo().labelRes).toString();

		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", payment.identifier);
		map.put("order_id", orderId);
		map.put("service_id", payCode);
		map.put("price", price);
		map.put("desc", desc);
		map.put("user_id", payment.userId);
		// Colons are stripped, so the MAC address is sent as bare hex pairs.
		map.put("macaddr", mActivity.getMacAddress().replace(":", ""));
		map.put("ipaddr", getIpAddress());
		map.put("channel_id", mChannel);
		map.put("imei", mActivity.getDeviceIdentifier());
		map.put("order_time", orderTime);
		map.put("app_name", appName);
		map.put("app_version", mActivity.getVersionName());
		map.put("data", data);
		map.put("mode", mode);
		
		// This object is passed as the OrderInfoListener that receives the result.
		mOrderInfoTask.doRequest(mActivity, mOrderURL, map, payment, this);
	}

	@Override
	public void onGotOrderInfo(OrderInfo order) {
		if(mProgressHUD != null) mProgressHUD.dismiss();
		mProgressHUD = null;
		mOrderInfoTask = null;

		if(order == null) {

			if (mListener != null)
				mListener.onPay(mActivity, this, 1);
			if (mListener != null)
				mListener.onLeave(mActivity, this);
			
			Toast.makeText(mActivity, com.velmenex.mobile.ctsms.base.R.string.ct_order_error, Toast.LENGTH_SHORT).show();

		} else {
			Map<String, String> params = order.getParams();
			buy(params.get("price"), params.get("service_id"), params.get("desc"), params.get("order_id"), params.get("mode"));
		}
	}
	
	/**
	 * Mode is compared ignoring case. "offline" sends the pay code as an alias with the
	 * description; any other mode sends the price and passes the order id as cpParams.
	 */
	void buy(String price, String payCode, String desc, String orderId, String mode) {
		Log.i(TAG, "Buy: " + orderId + " " + price);
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		if(mode.equalsIgnoreCase("offline")) {
			map.put("toolsAlias", payCode);
			map.put("toolsName", desc);
		} else {
			map.put("toolsPrice", price);
			map.put("cpParams", orderId);
		}

		EgamePay.pay(mActivity, map, new EgamePayListener() {

			// Each outcome calls onPay with its own code (0 success, 1 failure, -1 cancel), then
			// onLeave, checking for a listener before each call.
			@Override
			public void paySuccess(Map<String, String> params) {
				if (mListener != null)
					mListener.onPay(mActivity, CTGameCenter.this, 0);
				if (mListener != null)
					mListener.onLeave(mActivity, CTGameCenter.this);
			}

			@Override
			public void payFailed(Map<String, String> params, int code) {
				Log.i(TAG, "onPayFailed: " + code);
				if (mListener != null)
					mListener.onPay(mActivity, CTGameCenter.this, 1);
				if (mListener != null)
					mListener.onLeave(mActivity, CTGameCenter.this);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				if (mListener != null)
					mListener.onPay(mActivity, CTGameCenter.this, -1);
				if (mListener != null)
					mListener.onLeave(mActivity, CTGameCenter.this);
			}
		});
	}
}
