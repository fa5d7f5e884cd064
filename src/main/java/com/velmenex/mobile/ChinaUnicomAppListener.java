/*
 * Starts the Unipay SDK from application hooks or direct calls, and only in the app's main
 * process. `onCreate` passes `force=false`, which runs the SDK only when the detected carrier is
 * `ChinaUnicom`; `onEvent` and the one-argument `initPaySDK` force it on any carrier. Two static
 * flags limit this to one unforced attempt and one SDK start.
 */
package com.velmenex.mobile;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.velmenex.mobile.util.CarrierHelper;
import com.unicom.dcLoader.Utils;

import java.util.List;

public class ChinaUnicomAppListener implements ApplicationEventListener, EventHandler {

    private static String TAG = "ChinaUnicomAppListener";

    static boolean mInited = false;
    static boolean mSDKInited = false;

    public static void initPaySDK(Context context) {
        initPaySDK(context, true);
    }

    public static void initPaySDK(Context context, boolean force) {
        // Unforced calls run only on the first attempt, and forced calls run until `mSDKInited` is
        // set; for example, an unforced `onCreate` on another carrier returns early, and a later
        // `onEvent` still starts the SDK.
        if (!mInited || (force && !mSDKInited)) {
            mInited = true;

            CarrierHelper.Carrier carrier = CarrierHelper.detectCarrier(context);
            Log.i(TAG, "Carrier is " + carrier.name());
            if (!force && carrier != CarrierHelper.Carrier.ChinaUnicom) {
                Log.i(TAG, "Not initializing the Unipay SDK.");
                return;
            }
            // Set before the process check, so a non-main process also marks the SDK as started
            // and never retries.
            mSDKInited = true;

            // 获取主程序的进程
            int defaultProcessId;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();
            List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
            int myPid = android.os.Process.myPid();
            defaultProcessId = myPid;
            if (procInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo p : procInfoList) {
                    // The main process is the one named exactly as the package, so a process named
                    // "package:remote" does not match; if none matches, the current pid is used
                    // and setup proceeds.
                    if (p.processName.equals(packageName)) {
                        defaultProcessId = p.pid;
                    }
                }
            }

            Log.i(TAG, "The default process id is " + defaultProcessId);
            Log.i(TAG, "My process id is " + myPid);

            if (myPid != defaultProcessId) {
                Log.i(TAG, "Don't initialize the unipay sdk for non-default process.");
                return;
            }

            /**
             * 前置初始化游戏计费SDK
             */
            Utils.getInstances().initSDK(context, new Utils.UnipayPayResultListener() {

                // Payment results sent to this init-time callback are ignored.
                @Override
                public void PayResult(String paycode, int resultCode, int flag,
                                      String result) {
                }
            });
        }
    }

    @Override
    public void onAttachedToBaseContext(Context context, Context base) {

    }

    @Override
    public void onCreate(Context context) {
        initPaySDK(context, false);
    }

    @Override
    public void onTerminate(Context context) {

    }

    @Override
    public void onEvent(Context context, Bundle extras) {
        initPaySDK(context);
    }
}
