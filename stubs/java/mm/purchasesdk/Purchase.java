/*
 * Stand-in for the China Mobile MM purchase SDK (mm.purchasesdk), which cannot be had here: only
 * the calls the project makes. Orders answer unpaid (code 401); only a test's own call to
 * answerNext sets another code, for the next order alone.
 */
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
    static final String TAG = "Purchase";

    public static final String INIT_OK = "100";
    public static final String ORDER_OK = "1030000";
    public static final String NOT_PAID = "401";
    public static final String CANCELLED = "402";

    private static final Purchase sInstance = new Purchase();
    private static String sNextCode = NOT_PAID;

    /** For tests only: the code of the next order. */
    public static void answerNext(String code) {
        sNextCode = code;
    }

    public static Purchase getInstance() {
        return sInstance;
    }

    public static String getReason(String code) {
        switch (code) {
            case INIT_OK: return "initialised";
            case ORDER_OK: case "1020000": case "1090003": return "ordered";
            case NOT_PAID: return "not paid";
            case CANCELLED: return "cancelled";
            default: return "error " + code;
        }
    }

    public void setAppInfo(String appId, String appKey, int skin) {
        Log.i(TAG, "setAppInfo appId=" + appId + " skin=" + skin);
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(INIT_OK);
    }

    public void order(Context context, String paycode, int quantity, String data, boolean thread,
            OnPurchaseListener listener) {
        String code = sNextCode;
        sNextCode = NOT_PAID;
        Log.i(TAG, "order paycode=" + paycode + " quantity=" + quantity + " data=" + data + " code=" + code);
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("OrderId", data);
        result.put("Paycode", paycode);
        result.put("TradeID", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        listener.onBillingFinish(code, result);
    }
}
