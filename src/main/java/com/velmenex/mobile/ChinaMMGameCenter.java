/*
 * Connects the MM purchase SDK (the `Purchase` singleton) to the game-center interface.
 * Construction reads a channel id from a bundled XML resource. `initPlatform` then sets up the SDK
 * once, on the main thread, using the app id and key from manifest metadata, and loads the product
 * list. `purchase()` finds the product config, packs user and zone data into a short payload, and
 * then either calls `Purchase.order` directly through `buy`, or first fetches order info from a
 * configured order URL through `OrderInfoTask` and buys in `onGotOrderInfo`. Billing results come
 * back through the SDK listener into `handleBillingFinish`, which shows a toast and reports to the
 * `GameCenter.Listener` with `onPay` followed by `onLeave`.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.velmenex.mobile.ui.ProgressHUD;
import com.velmenex.mobile.ui.ProgressUtil;
import com.velmenex.mobile.util.OrderInfo;
import com.velmenex.mobile.util.OrderInfoListener;
import com.velmenex.mobile.util.OrderInfoTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * ChinaMM Game Center
 */
public class ChinaMMGameCenter extends BaseGameCenter implements OrderInfoListener {

    static final String TAG = "ChinaMMGameCenter";

    /**
     * The constructor casts the activity it receives, so it must be a `MainActivity` or
     * construction throws `ClassCastException`.
     */
    private MainActivity mActivity;

    private GameCenter.Listener mListener;
    private OnPurchaseListener mPurchaseListener;
    private OrderInfoTask mOrderInfoTask;
    private ProgressHUD mProgressHUD;
    /**
     * Captured at construction so that `initPlatform` can refuse to run on any other thread.
     */
    private Thread mMainThread = Looper.getMainLooper().getThread();

    /**
     * Set at the start of the first main-thread `initPlatform` call, before the app id and key are
     * checked, so it stays true even when later setup returns early; it gates `canMakePurchase`,
     * event reporting and the pause/resume hooks.
     */
    private boolean mPlatformInited = false;
    /**
     * Set only by the SDK's `onInitFinish` callback, whatever reason it reports; `purchase()`
     * returns false until then.
     */
    private boolean mInited = false;
    private String mAppId = "";
    private String mChannel = "";
    /**
     * Stays empty unless the manifest supplies it; an empty value sends purchases straight to the
     * SDK instead of through the order server.
     */
    private String mOrderURL = "";
    /**
     * Replaced as a whole by `load` and `onProductCfg` rather than edited in place.
     */
    private ArrayList<ProductConfig> mProducts = new ArrayList<>();

    public ChinaMMGameCenter(Activity activity) {
        super(activity);
        mActivity = (MainActivity)activity;
        // `loadChannelId` can return "" or null, and `isEmpty` treats both as missing, leaving
        // `mChannel` as "".
        String channel = loadChannelId(mActivity);
        if (!TextUtils.isEmpty(channel)) {
            mChannel = channel;
        }
        // Off the main thread this call returns at once, so a later call from the main thread
        // (`login`, `purchase`, etc.) completes setup.
        initPlatform();
    }

    @Override
    public boolean isAvailabe() {
        return true;
    }

    @Override
    public String getName() {
        return "ChinaMM";
    }

    @Override
    public int getFeatures() {
        return 24;
    }

    @Override
    public void reloadProducts() {
        // If neither XML file loads, the list stays empty after this clear; `load` returns false
        // only when the config comes back null, and in that case the second file name is tried.
        mProducts.clear();
        if (!load("MMProductConfig.xml", mActivity)) {
            load("MMProductCfg.xml", mActivity);
        }
        queryProducts();
    }

    void initPlatform() {
        if (Thread.currentThread() != mMainThread) {
            return;
        }

        if (mPlatformInited) {
            return;
        }

        // The flag is set before any SDK work, so a failed setup is never retried on later calls.
        mPlatformInited = true;

        // The payment helper is installed before any `Purchase` call; `initPaySDK` does nothing if
        // it already ran from an application hook.
        ChinaMobileAppListener.initPaySDK(mActivity.getApplicationContext());
        String appId = mActivity.getAppMetaData("MMAppId", "");
        String appKey = mActivity.getAppMetaData("MMAppKey", "");
        // Every "mm" substring is removed, so metadata "mm12345" becomes "12345".
        appId = appId.replace("mm", "");
        // Returning here leaves `mPurchaseListener` null and loads no products, so `mInited` can
        // never become true and `purchase()` keeps returning false.
        if (appId.isEmpty() || appKey.isEmpty()) {
            Log.e(TAG, "MMAppId or MMAppKey is not set in AndroidManifest.xml");
            return;
        }

        mOrderURL = MetadataHelper.getAppMetaData(mActivity, "MMOrderURL", "");
        mAppId = appId;
        Log.i(TAG, "Order URL: " + mOrderURL);

        Purchase purchase = Purchase.getInstance();
        // Any skin value other than 1, 2 or 3 falls back to 1.
        int skin = mActivity.getAppMetaData("MMSkin", 1);
        if (skin != 1 &&
                skin != 2 &&
                skin != 3) {
            skin = 1;
        }
        // Exceptions from `setAppInfo` and `init` are only logged, so setup goes on to register
        // the listener and load products.
        try {
            purchase.setAppInfo(appId, appKey, skin);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only the billing-finish and init-finish callbacks do any work; the other SDK stages are
        // ignored.
        mPurchaseListener = new OnPurchaseListener() {
            @Override
            public void onBeforeApply() {
            }

            @Override
            public void onAfterApply() {
            }

            @Override
            public void onBeforeDownload() {
            }

            @Override
            public void onAfterDownload() {
            }

            @Override
            public void onBillingFinish(String reason, HashMap<String, Object> hashMap) {
                handleBillingFinish(reason, hashMap);
            }

            @Override
            public void onInitFinish(String reason) {
                Log.i(TAG, "Init: " + reason);
                mInited = true;
            }

            @Override
            public void onQueryFinish(String reason, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onUnsubscribeFinish(String reason) {
            }
        };

        try {
            purchase.init(mActivity, mPurchaseListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Products load only after the SDK has been handed its listener.
        setupProductCfgURL("MMCfgURL");
        reloadProducts();
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean login() {
        // No account support: the login, logout, session and user getters only make sure setup has
        // run, then return false or "".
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
        logout();
        // Always false, because `login()` never succeeds.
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
        return "MM";
    }

    @Override
    public boolean show(String what) {
        initPlatform();
        return false;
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
        // Gives 32 hex characters; the order-URL path in `purchase()` keeps only the first 16.
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public boolean recharge(GameCenter.RechargeArgs args) {
        initPlatform();
        return false;
    }

    /**
     * 当前平台是否支持支付功能
     * @return
     */
    @Override
    public boolean canMakePurchase() {
        // This reflects that `initPlatform` started, not that the SDK finished init, so it can be
        // true while `purchase()` still returns false.
        return mPlatformInited;
    }

    /**
     * 获取支持的商品列表
     * @return
     */
    @Override
    public List<GameCenter.Product> getProducts() {
        // A fresh list is built on each call; `detail` carries the config amount as text and every
        // product gets this center's name and purchase features.
        ArrayList<GameCenter.Product> products = new ArrayList<>();
        for (ProductConfig cfg : mProducts) {
            GameCenter.Product product = new GameCenter.Product();
            product.identifier = cfg.id;
            product.price = cfg.price;
            product.description = cfg.description;
            product.detail = String.valueOf(cfg.amount);
            product.currency = cfg.currency;
            product.source = getName();
            product.features = getPurchaseFeatures();
            product.priority = cfg.priority;
            product.ext1 = cfg.ext1;
            product.ext2 = cfg.ext2;
            products.add(product);
        }
        return products;
    }

    /**
     * 购买商品
     * @param payment
     * @return
     */
    @Override
    public boolean purchase(GameCenter.Payment payment) {
        // A null payment or identifier is rejected before any setup work.
        if (payment == null || payment.identifier == null) {
            return false;
        }

        initPlatform();
        if (!mInited) {
            return false;
        }

        // Defaults, used when no config matches: the pay code is the product identifier, quantity
        // is the payment amount, and description and price stay "".
        String paycode = payment.identifier;
        float quantity = payment.amount;
        String desc = "";
        String price = "";
        String mode = "online";

        // Only the first config with a matching id is used.
        for (ProductConfig p : mProducts) {
            if (!p.id.equals(payment.identifier)) {
                continue;
            }

            // A non-empty configured pay code overrides the identifier.
            if (!p.payCode.isEmpty()) {
                paycode = p.payCode;
            }

            // A configured multiplier above 1 scales the quantity: amount 2 with config quantity 5
            // gives 10.
            if (p.quantity > 1.0f) {
                quantity *= p.quantity;
            }

            desc = p.description;
            price = String.valueOf(p.price);
            if (p.extras.containsKey("mode")) {
                mode = p.extras.get("mode");
            }
            break;
        }

        boolean useOrderURL = !TextUtils.isEmpty(mOrderURL);

        String data = null;
        // The payload starts as JSON holding uid, zid and an optional desc, and is then
        // Base64-encoded.
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", payment.userId);
            obj.put("zid", payment.zoneId);
            if (!TextUtils.isEmpty(payment.description)) {
                obj.put("desc", payment.description);
            }
            data = obj.toString();

            // transform to base64 encoded string
            try {
                data = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                data = null;
            }

            try {
                byte[] dataBytes = data.getBytes("UTF-8");
                // On the direct SDK path, an encoded payload over 16 bytes is replaced by plain
                // text; with string values "42" and "1", the 22-byte JSON encodes to 32 Base64
                // characters, so the payload becomes "42:1".
                if (dataBytes.length > 16 && !useOrderURL) {
                    // Length must less than 16 bytes
                    StringBuilder b = new StringBuilder();
                    b.append(payment.userId);
                    b.append(":");
                    b.append(payment.zoneId);
                    if (!TextUtils.isEmpty(payment.description)) {
                        b.append(":");
                        b.append(payment.description);
                    }
                    data = b.toString();
                }
            } catch (UnsupportedEncodingException e) {}

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (useOrderURL) {
            // 计费点标识  最长 16 位字符串
            String orderId = generateOrderId();
            if (orderId.length() > 16) {
                orderId = orderId.substring(0, 16);
            }
            // The cast to int drops any fractional part of the quantity.
            order(orderId, paycode, price, desc, (int)quantity, data, payment);
        } else {
            // Offline and SMS modes always send "dummy", as does a `uid:zid:desc` string that
            // still exceeds 16 characters, for example because of a long description.
            if (mode.equalsIgnoreCase("offline") ||
                    mode.equalsIgnoreCase("sms") ||
                    data.isEmpty() ||
                    data.length() > 16) {
                data = "dummy";
            }
            // 不能为空, 最长 16 位字符串
            buy(paycode, (int)quantity, data);
        }
        // True means only that the request was started; the outcome arrives later through the
        // listener.
        return true;
    }

    /**
     * The SDK call returns before billing finishes, and its result reaches `handleBillingFinish`
     * through `mPurchaseListener`.
     */
    void buy(String paycode, int quantity, String data) {
        Log.i(TAG, "Purchasing " + paycode + " x" + quantity);
        Purchase purchase = Purchase.getInstance();
        try {
            purchase.order(mActivity, paycode, quantity, data, false, mPurchaseListener);
        } catch (Exception e) {
            e.printStackTrace();

            // Error handle
            onPayResult(1, "");
            onLeave();
        }
    }

    /**
     * 支付类型支持的应用场景(游戏中心UI展示）
     * @return
     */
    @Override
    public int getPurchaseFeatures() {
        return 7;
    }

    @Override
    public String getProperty(String key) {
        // `key` must not be null.
        if (key.equals("Channel")) {
            return mChannel;
        }
        return super.getProperty(key);
    }

    @Override
    public boolean hasProperty(String key) {
        if (key.equals("Channel")) {
            return true;
        }
        return super.hasProperty(key);
    }

    @Override
    public boolean reportEvent(GameCenter.Event event) {
        // Events are dropped before setup has started; once it has, this returns true even if the
        // SDK call throws.
        if (!mPlatformInited) {
            return false;
        }

        try {
            MobileAgent.onEvent(mActivity, event.event);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        if (!mPlatformInited) {
            return;
        }

        try {
            MobileAgent.onPause(mActivity);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (!mPlatformInited) {
            return;
        }

        try {
            MobileAgent.onResume(mActivity);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Products are queried again on every resume after setup.
        queryProducts();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Results used in this class: 0 for success, 1 for failure; with no listener set, nothing
     * happens.
     */
    private void onPayResult(int result, String extra) {
        if (mListener != null) {
            mListener.onPay(mActivity, this, result, extra);
        }
    }

    private void onLeave() {
        if (mListener != null) {
            mListener.onLeave(mActivity, this);
        }
    }

    //处理获得的计费结果
    private void handleBillingFinish(String reason, HashMap<String, Object> hashMap) {

        // The three listed reason codes take the success path, and every other code is a failure.
        if (reason.equalsIgnoreCase("1030000") || reason.equalsIgnoreCase("1020000")
                || reason.equalsIgnoreCase("1090003")) {
            // A success code with a null map reports no `onPay`, only the `onLeave` at the end.
            if (hashMap != null) {

                String orderid = (String) hashMap.get("OrderId");
                String payCode = (String) hashMap.get("Paycode");
                String tradeId = (String) hashMap.get("TradeID");
                Log.i(TAG, "orderid: " + orderid + "payCode: " + payCode + "tradeId: " + tradeId);

                String message = mActivity.getString(com.velmenex.mobilemm3.base.R.string.mm_pay_success);
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("order_id", orderid);
                    jsonObj.put("trade_id", tradeId);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
                // The success extra is JSON of the form {"order_id":…,"trade_id":…}.
                onPayResult(0, jsonObj.toString());
            }

        } else {

            // Feedback on failure.
            String message = mActivity.getString(com.velmenex.mobilemm3.base.R.string.mm_pay_error) + Purchase.getReason(reason);
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

            JSONObject jsonObj = new JSONObject();
            try {
                // A non-numeric reason makes `Integer.valueOf` throw inside the try before either
                // key is set, so the extra is "{}".
                jsonObj.put("error", Integer.valueOf(reason));
                jsonObj.put("error_message", Purchase.getReason(reason));
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            onPayResult(1, jsonObj.toString());
        }

        // Every billing result ends with leave, after any `onPay`.
        onLeave();
    }

    @Override
    public boolean isCompoundItemAllowed() {
        return true;
    }

    /**
     * On success the list and its source are both replaced; false lets `reloadProducts` try the
     * fallback file name.
     */
    private boolean load(String file, Context context) {
        ProductCfg cfg = loadProductCfg(file, context);
        if (cfg != null) {
            mProducts = cfg.mProducts;
            setProductCfgSource(cfg.mSource);
            return true;
        }
        return false;
    }

    @Override
    protected void onProductCfg(ProductCfg cfg) {
        // A null config keeps the current list.
        if (cfg != null) {
            mProducts = cfg.mProducts;
        }
    }

    //通过ClassLoader读取资源文件的内容
    public static String getResFileContent(String filename, Context context) {

        String contents = null;
        // The file is looked up through the class loader of the context's class, at the root of
        // its resources; a missing file gives a null stream and a null result.
        ClassLoader loader = context.getClass().getClassLoader();
        InputStream inputStream = loader.getResourceAsStream(filename);

        if (inputStream != null) {

            StringBuilder txt = new StringBuilder();
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));

            try {

                // `readLine` strips line breaks, so lines are joined without separators; an
                // `IOException` returns null.
                while (bufReader.ready()) {

                    String temp = bufReader.readLine();
                    txt.append(temp);
                }

                bufReader.close();

            }
            catch(IOException e) {
                return contents;
            }

            contents = txt.toString();
        }

        return contents;
    }

    private static final String CHANNEL_FILE = "mmiap.xml";

    public static String loadChannelId(Context context) {
        // A missing or empty resource gives "".
        String channelStr = getResFileContent(CHANNEL_FILE, context);
        if (TextUtils.isEmpty(channelStr)) {
            return "";
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            byte[] data = channelStr.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            parser.setInput(bais, "utf-8");

            int event = parser.getEventType();
            String channelId = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // Each `<channel>` tag overwrites the last, so the text of the final one
                        // wins; no such tag, or a parse error, gives null.
                        if ("channel".equals(tag)) {
                            channelId = parser.nextText();
                        }
                        break;
                }
                event = parser.next();
            }
            return channelId;

        } catch (XmlPullParserException | IOException e) {
        }
        return null;
    }

    private String getIpAddress() {
        return NetworkInfoHelper.getIpAddress(mActivity);
    }

    /**
     * APP访问CP的服务器，CP服务器请求给出的计费码
     * @param orderId
     * @param paycode
     * @param price
     * @param desc
     * @param quantity
     * @param extra
     * @param data
     */
    protected void order(String orderId, String paycode, String price, String desc, int quantity, String extra, GameCenter.Payment data) {
        Log.i(TAG, String.format("OrderId: %s %sx%d", orderId, paycode, quantity));
        // Kept in a field so the dialog's cancel listener and `onGotOrderInfo` can reach the
        // running request.
        mOrderInfoTask = OrderInfoTask.newInstance();

        mProgressHUD = ProgressUtil.show(mActivity, com.velmenex.mobilemm3.base.R.string.mm_ordering,
                false, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mOrderInfoTask != null) {
                            mOrderInfoTask.doCancel();
                        }
                    }
                });

        Date date = new Date();
        // A 14-digit local timestamp; `Locale.ENGLISH` keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String time = format.format(date);
        String appName = mActivity.getString(mActivity.getApplicationInfo().labelRes);

        Map<String, String> map = new HashMap<String, String>();
        map.put("product_id", data.identifier);
        map.put("order_id", orderId);  // 计费点标识  最长 16 位字符串
        map.put("service_id", paycode); // 计费代码
        map.put("price", price);        // 价格
        map.put("desc", desc);          // 描述
        map.put("quantity", String.valueOf(quantity));
        map.put("user_id", data.userId);
        // The MAC address is sent without colons, so "aa:bb:cc" becomes "aabbcc".
        map.put("macaddr", mActivity.getMacAddress().replace(":", ""));
        map.put("ipaddr", getIpAddress());
        map.put("app_id", mAppId);
        map.put("channel_id", mChannel);
        map.put("imei", mActivity.getDeviceIdentifier());
        map.put("order_time", time);
        map.put("app_name", appName);
        map.put("app_version", mActivity.getVersionName());
        map.put("data", extra); // Base64 encoded data

        // The reply comes back through `onGotOrderInfo`, because this class is the task's
        // listener.
        mOrderInfoTask.doRequest(mActivity, mOrderURL, map, data, this);
    }

    @Override
    public void onGotOrderInfo(OrderInfo orderInfo) {
        // The dialog and task are cleared before the result is handled, whether it succeeded or
        // not.
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }

        mProgressHUD = null;
        mOrderInfoTask = null;

        // A null order counts as failure: pay (1) and leave are reported, then an error toast is
        // shown.
        if (orderInfo == null) {

            if (mListener != null) {
                mListener.onPay(mActivity, this, 1);
            }
            if (mListener != null) {
                mListener.onLeave(mActivity, this);
            }
            Toast.makeText(mActivity, com.velmenex.mobilemm3.base.R.string.mm_order_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = orderInfo.getParams();
        // The server's service id, quantity and order id replace the local values, and that order
        // id becomes the SDK payload.
        buy(params.get("service_id"), Integer.valueOf(params.get("quantity")), params.get("order_id"));
    }
}
