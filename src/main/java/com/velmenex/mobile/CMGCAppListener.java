/*
 * Loads the native library "megjb" once per process, on application create or on any event. It
 * uses IMainApplication.LoadNativeModule when the application context implements that interface,
 * and System.loadLibrary otherwise.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.os.Bundle;

public class CMGCAppListener implements ApplicationEventListener, EventHandler {

    static boolean mInited = false;

    public static void initPaySDK(Context context) {
        if (!mInited) {
            // The flag is set before loading, so a load that throws is not retried on later calls.
            mInited = true;
            Context app = context.getApplicationContext();
            if (app instanceof IMainApplication) {
                IMainApplication mainApp = (IMainApplication) app;
                mainApp.LoadNativeModule("megjb");
            } else {
                System.loadLibrary("megjb");
            }
        }
    }

    @Override
    public void onAttachedToBaseContext(Context context, Context baseContext) {

    }

    @Override
    public void onCreate(Context context) {
        initPaySDK(context);
    }

    @Override
    public void onTerminate(Context context) {

    }

    @Override
    public void onEvent(Context context, final Bundle data) {
        initPaySDK(context);
    }
}
