/*
 * Stand-in for the MM SDK's loader helper (com.secneo.mmb), which cannot be had here: it logs the
 * install.
 */
package com.secneo.mmb;

import android.app.Application;
import android.util.Log;

public class Helper {
    static final String TAG = "Helper";

    public static void install(Application app) {
        Log.i(TAG, "install " + app.getPackageName());
    }
}
