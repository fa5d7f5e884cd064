/*
 * Stand-in for the China Mobile MM purchase SDK's listener (mm.purchasesdk), which cannot be had
 * here: the callbacks ChinaMMGameCenter implements.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onBeforeApply();
    void onAfterApply();
    void onBeforeDownload();
    void onAfterDownload();
    void onBillingFinish(String code, HashMap<String, Object> result);
    void onInitFinish(String code);
    void onQueryFinish(String code, HashMap<String, Object> result);
    void onUnsubscribeFinish(String code);
}
