/*
 * Stand-in for China Mobile's game-centre billing SDK (cn.cmgame.billing.api), which cannot be had
 * here: only the calls the project makes. Billing answers unpaid; only a test's own call to
 * answerNext sets another result, for the next billing alone.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class GameInterface {
    static final String TAG = "GameInterface";

    /** Billing results: 1 paid, 2 failed (unpaid), 3 cancelled. */
    public static final int BILLING_PAID = 1;
    public static final int BILLING_FAILED = 2;
    public static final int BILLING_CANCELLED = 3;

    private static int sNextResult = BILLING_FAILED;

    public interface GameExitCallback {
        void onCancelExit();
        void onConfirmExit();
    }

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    /** For tests only: the result of the next doBilling. */
    public static void answerNext(int result) {
        sNextResult = result;
    }

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp " + activity.getClass().getName());
    }

    public static void exit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    public static void exitApp() {
        Log.i(TAG, "exitApp");
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, String payCode,
            String transactionId, IPayCallback callback) {
        int result = sNextResult;
        sNextResult = BILLING_FAILED;
        Log.i(TAG, "doBilling payCode=" + payCode + " transactionId=" + transactionId + " result=" + result);
        callback.onResult(result, payCode, null);
    }
}
