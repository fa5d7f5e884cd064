/*
 * Installs the payment helper through `Helper.install` once per loaded class, from whichever
 * application hook or direct `initPaySDK` call comes first. The static flag is set before the
 * attempt, so a failure, even an `Error`, is only logged and never retried.
 */
package com.velmenex.mobile;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.secneo.mmb.Helper;

public class ChinaMobileAppListener implements ApplicationEventListener, EventHandler {
    static boolean mInited = false;

    public static void initPaySDK(Context context) {
        if (!mInited) {
            mInited = true;
            try {
                Application app;
                if (context instanceof Application) {
                    app = (Application)context;
                } else {
                    // Any non-`Application` context is replaced by its application context before
                    // the install.
                    app = (Application)context.getApplicationContext();
                }
                Helper.install(app);
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToBaseContext(Context app, Context base) {
        initPaySDK(app);
    }

    @Override
    public void onCreate(Context app) {
        initPaySDK(app);
    }

    @Override
    public void onTerminate(Context app) {
    }

    @Override
    public void onEvent(Context app, Bundle info) {
        initPaySDK(app);
    }
}
