/*
 * Stand-in for China Mobile's statistics agent (com.chinaMobile), which cannot be had here: it logs
 * what it is given.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
    static final String TAG = "MobileAgent";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "onEvent " + event);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }
}
