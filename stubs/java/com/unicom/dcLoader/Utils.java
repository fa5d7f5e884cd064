/*
 * Stand-in for China Unicom's Unipay SDK loader (com.unicom.dcLoader), which cannot be had here: it
 * logs the initialisation.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
    static final String TAG = "Utils";

    private static final Utils sInstance = new Utils();

    public interface UnipayPayResultListener {
        void PayResult(String paycode, int resultCode, int flag, String result);
    }

    public static Utils getInstances() {
        return sInstance;
    }

    public void initSDK(Context context, UnipayPayResultListener listener) {
        Log.i(TAG, "initSDK " + context.getPackageName());
    }
}
