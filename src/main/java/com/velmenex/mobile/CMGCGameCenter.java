/*
 * Adapts the GameInterface billing SDK to the GameCenter interface. The constructor initializes
 * the SDK and loads product configs. purchase then either bills a pay code directly or first
 * requests an order from a server URL read from app metadata. The order path runs purchase, order,
 * OrderInfoTask, onGotOrderInfo and then buy, and buy reports the SDK result to the
 * GameCenter.Listener through onPay. Account methods do no login work and return false or empty
 * strings, but each one calls initPlatform. mProducts is read by getProducts and purchase and can
 * be replaced by onProductCfg.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.velmenex.mobile.ui.ProgressHUD;
import com.velmenex.mobile.ui.ProgressUtil;
import com.velmenex.mobile.util.OrderInfo;
import com.velmenex.mobile.util.OrderInfoListener;
import com.velmenex.mobile.util.OrderInfoTask;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CMGCGameCenter extends BaseGameCenter implements OrderInfoListener {
	static final String TAG = "CMGCGameCenter";
	
    /**
     * Records the thread that constructs the object; initPlatform does nothing when called from
     * any other thread.
     */
    private Thread mMainThread = Thread.currentThread();
    private MainActivity mActivity;
    /**
     * mPlatformInited is set when initialization starts and backs canMakePurchase; mInited is set
     * only after initialization finishes and gates purchase.
     */
    private boolean mPlatformInited = false;
    private boolean mInited = false;
    private GameCenter.Listener mListener;
    private OrderInfoTask mOrderInfoTask;
    /**
     * Starts as true and can be overridden by the GCShowExitDialog metadata; it selects the
     * getFeatures value and decides whether show("Exit") opens the SDK exit dialog.
     */
    private boolean mExitDialog = true;
    private ProgressHUD mProgressHUD;
    private String mChannel = "";
    /**
     * When empty, purchases skip the order server and bill directly.
     */
    private String mOrderURL = "";
    private ArrayList<ProductConfig> mProducts = new ArrayList<>();

        
    public CMGCGameCenter(Activity activity) {
        super(activity);

        mActivity = (MainActivity) activity;
        initPlatform();
    }
    
    @Override
    public boolean isAvailabe() {
    	return true;
    }
    
    @Override
    public String getName() {
        return "CMGC";
    }
    
    @Override
    public int getFeatures() {
        return mExitDialog ? 80 : 16;
    }

    void initPlatform() {
        // The flag is set before the SDK calls, so a call made during initialization returns at
        // once instead of initializing twice.
        if (Thread.currentThread() != mMainThread
                || mPlatformInited) {
            return;
        }

        mPlatformInited = true;

        GameInterface.initializeApp(mActivity);
        mExitDialog = MetadataHelper.getAppMetaData(mActivity, "GCShowExitDialog", mExitDialog);
        mOrderURL = MetadataHelper.getAppMetaData(mActivity, "GCOrderURL", "");
        Log.i(TAG, "Order URL: " + mOrderURL);
        
        setupProductCfgURL("GCCfgURL");

        // The bundled GCProductCfg.xml fills mProducts before queryProducts runs; if no config
        // loads, the empty list stays in place.
        load("GCProductCfg.xml", mActivity);
        queryProducts();
        
        mInited = true;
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
    
    /**
     * Both calls return false here, so switching always reports false.
     */
    @Override
    public boolean switchAccount() {
        Log.i(TAG, "switchAccount()");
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
    	return "GC";
    }

    /**
     * Cancelling the dialog does nothing; confirming it finishes the activity.
     */
    private void showExitDialog() {
    	GameInterface.exit(mActivity, new GameInterface.GameExitCallback() {
		    @Override
		    public void onCancelExit() {
		    	
		    }
		
		    @Override
		    public void onConfirmExit() {
		    	mActivity.finish();
		    }
    	});
    }
    
    @Override
    public boolean show(String type) {
        initPlatform();

        boolean ok = false;
        // Only the type "Exit", compared ignoring case, is handled, and only while the exit dialog
        // is enabled; every other call returns false.
        if (type.equalsIgnoreCase("Exit")
        		&& mExitDialog) {
        	showExitDialog();
        	ok = true;
        }

        return ok;
    }

    @Override
    public boolean hide(String type) {
        initPlatform();

        return false;
    }

    @Override
    public void setListener(GameCenter.Listener listener) {
        mListener = listener;
    }

    // Returns a 16 characters order id 
    @Override
    public String generateOrderId() {
	    // Builds ten characters of month, day and time, appends the decimal text of one or two
	    // random ints, and cuts the result to 16; for example "0312154501" plus "1234567890" gives
	    // "0312154501123456".
	    SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.US);
		Date date = new Date();
		String orderId = format.format(date);
		Random r = new Random();
		orderId += r.nextInt();
		if (orderId.length() < 16) {
			orderId += r.nextInt();
		}
		return orderId.substring(0, 16);
	}
    
    @Override
    public boolean recharge(GameCenter.RechargeArgs args) {
        initPlatform();

        return false;
    }

    @Override
    public boolean canMakePurchase() {
        // Reports whether initialization has started, not whether it finished.
        return mPlatformInited;
    }

    @Override
    public List<GameCenter.Product> getProducts() {
        ArrayList<GameCenter.Product> ret = new ArrayList<>();
        for (ProductConfig p : mProducts) {
            GameCenter.Product np = new GameCenter.Product();
            np.identifier = p.id;
            np.price = p.price;
            np.description = p.description;
            // The configured amount becomes the product's detail text.
            np.detail = String.valueOf(p.amount);
            np.currency = p.currency;
            np.source = getName();
            np.features = getPurchaseFeatures();
            np.priority = p.priority;
            np.ext1 = p.ext1;
            np.ext2 = p.ext2;
            ret.add(np);
        }
        return ret;
    }
    
    @Override
    public boolean purchase(final GameCenter.Payment data) {
        // Null payments or identifiers are rejected before any initialization.
        if (data == null || data.identifier == null) {
            return false;
        }
        initPlatform();
        // Also fails when called off the constructing thread before initialization has run there.
        if (!mInited) {
        	return false;
        }

        // check order
        final boolean needOrder = !TextUtils.isEmpty(mOrderURL);

        // ext holds uid, zid and an optional desc as Base64-encoded JSON; it stays null if
        // building the JSON fails, and becomes null if UTF-8 encoding fails.
        String ext = null;
        JSONObject extra = new JSONObject();
        try {
			extra.put("uid", data.userId);
			extra.put("zid", data.zoneId);
			if (!TextUtils.isEmpty(data.description)) {
				extra.put("desc", data.description);
			}
			ext = extra.toString();
	        try {
	        	ext = Base64.encodeToString(ext.getBytes("UTF-8"), Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ext = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
                
        // With no match, the identifier is used as the pay code and price and detail stay empty.
        // Otherwise the first product with this id and a non-empty pay code wins, and a quantity
        // above 1 scales the count: amount 2 with quantity 10 gives 20.
        String payCode = data.identifier;
        float buyNum = data.amount;
        String detail = "", price = "";
        for (ProductConfig p : mProducts) {
            if (p.id.equals(data.identifier)) {
            	if (!p.payCode.isEmpty()) {
            		payCode = p.payCode;
            		if (p.quantity > 1) {
            			buyNum *= p.quantity;
            		}
            		detail = p.description;
            		price = String.valueOf(p.price);
            		break;
            	}
            }
        }
        
        if (needOrder) {
        	// generate order id
        	String orderId = generateOrderId();
        	if (orderId.length() > 16) {
        		orderId = orderId.substring(0, 16);
        	}
        	// buyNum is truncated to int here; billing starts later, in onGotOrderInfo.
        	order(orderId, payCode, price, detail, (int)buyNum, ext, data);
        	// Waiting for call back.
        } else {
        	// Without an order server, billing starts at once with no transaction id.
        	buy(payCode, null);
        }
        
        // True means the request was started, not that the payment succeeded; the outcome arrives
        // through the listener.
        return true;
    }
    
    @Override
    public int getPurchaseFeatures() {
        return 7;
    }

    @Override
    public String getProperty(String key) {
        // Channel returns the stored channel string and SoundEffect reflects the SDK music
        // setting; other keys go to the base class.
        if (key.equals("Channel")) {
	        return mChannel;
        } else if (key.equals("SoundEffect")) {
        	boolean enable = GameInterface.isMusicEnabled();
        	return enable ? "true" : "false";
        }
        return super.getProperty(key);
    }
    
    @Override
    public boolean hasProperty(String key) {
        if (key.equals("Channel") || key.equals("SoundEffect")) {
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
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    	// Shuts down the SDK when the activity is destroyed.
    	GameInterface.exitApp();
    }

    private boolean load(String cfg, Context context) {
        ProductCfg productCfg = loadProductCfg(cfg, context);

        if (productCfg != null) {
            mProducts = productCfg.mProducts;
            // Also records where the config came from, for the base class.
            setProductCfgSource(productCfg.mSource);
            return true;
        }

        return false;
    }

    @Override
    protected void onProductCfg(ProductCfg productCfg) {
        if (productCfg != null) {
            mProducts = productCfg.mProducts;
        }
    }

    private String getIpAddress() {
    	return NetworkInfoHelper.getIpAddress(mActivity);
    }

    protected void order(String orderId, String payCode, String price, String detail, int buyNum, String ext, GameCenter.Payment data) {
    	Log.i(TAG, String.format("OrderId: %s %sx%d", orderId, payCode, buyNum));
        mOrderInfoTask = OrderInfoTask.newInstance();
        // Cancelling the progress dialog cancels the pending order request.
        mProgressHUD = ProgressUtil.show(mActivity, com.velmenex.mobile.cmgcsms.base.R.string.gc_ordering, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mOrderInfoTask != null) {
					mOrderInfoTask.doCancel();
				}
			}
        });
        
        Date date = new Date(); 
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String orderTime = f.format(date);
		String appName = mActivity.getString(mActivity.getApplicationInfo().labelRes);
        Map<String, String> params = new HashMap<>();
        params.put("product_id", data.identifier);
        params.put("order_id", orderId);
        params.put("service_id", payCode);
        params.put("price", price);
        params.put("desc", detail);
        params.put("quantity", String.valueOf(buyNum));
        params.put("user_id", data.userId);
        // Colons are removed from the MAC address before it is sent.
        params.put("macaddr", mActivity.getMacAddress().replace(":", ""));
        params.put("ipaddr", getIpAddress());
        params.put("channel_id", mChannel);
        params.put("imei", mActivity.getDeviceIdentifier());
        params.put("order_time", orderTime);
        params.put("app_name", appName);
        params.put("app_version", mActivity.getVersionName());
        params.put("data", ext);
        // This object is passed as the listener, so the request completes in onGotOrderInfo.
        mOrderInfoTask.doRequest(mActivity, mOrderURL, params, data, this);
    }

	@Override
	public void onGotOrderInfo(OrderInfo orderInfo) {
		// Clears the dialog and the task first, so a later purchase starts fresh.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		mProgressHUD = null;
		mOrderInfoTask = null;
		// A null result reports code 1 to onPay, the same code as SDK result 2, then calls onLeave
		// and shows an error toast.
		if (orderInfo == null) {
	    	// notify main activity on pay finished.
	    	if (mListener != null) {
	    		mListener.onPay(mActivity, this, 1);
	    	}
	    	
	    	if (mListener != null) {
	    		mListener.onLeave(mActivity, this);
	    	}
			Toast.makeText(mActivity, com.velmenex.mobile.cmgcsms.base.R.string.gc_order_error, Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = orderInfo.getParams();
			// Billing uses the service_id and order_id from the server's response, not the values
			// that were sent.
			buy(params.get("service_id"), params.get("order_id"));
		}
	}
	
	void buy(String payCode, String transactionID) {
		GameInterface.doBilling(mActivity, true, true, payCode, transactionID, new GameInterface.IPayCallback() {
			@Override
			public void onResult(int resultCode, String serviceId, Object o) {
				// SDK result 1 maps to onPay code 0, result 2 maps to 1, and any other result maps
				// to -1.
				switch (resultCode) {
					case 1:
						if (mListener != null) {
							mListener.onPay(mActivity, CMGCGameCenter.this, 0);
						}
						break;
					case 2:
						if (mListener != null) {
							mListener.onPay(mActivity, CMGCGameCenter.this, 1);
						}
						break;
					default:
						if (mListener != null) {
							mListener.onPay(mActivity, CMGCGameCenter.this, -1);
						}
						break;
				}
			}
		});
	}

}
