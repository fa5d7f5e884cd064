/*
 * Stand-in for China Telecom's egame pay SDK (cn.egame.terminal.paysdk), which cannot be had here:
 * only the calls the project makes. Payments answer unpaid (payFailed); only a test's own call to
 * answerNext sets another answer, for the next payment alone.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EgamePay {
    static final String TAG = "EgamePay";

    public static final int PAID = 0;
    public static final int FAILED = 1;
    public static final int CANCELLED = -1;

    private static int sNextAnswer = FAILED;

    /** For tests only: the answer to the next pay. */
    public static void answerNext(int answer) {
        sNextAnswer = answer;
    }

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getName());
    }

    public static void exit(Activity activity, final EgameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }

    public static void moreGame(Activity activity) {
        Log.i(TAG, "moreGame");
    }

    public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
        int answer = sNextAnswer;
        sNextAnswer = FAILED;
        Log.i(TAG, "pay " + new TreeMap<String, String>(params) + " answer=" + answer);
        if (answer == PAID) {
            listener.paySuccess(params);
        } else if (answer == CANCELLED) {
            listener.payCancel(params);
        } else {
            listener.payFailed(params, answer);
        }
    }
}
