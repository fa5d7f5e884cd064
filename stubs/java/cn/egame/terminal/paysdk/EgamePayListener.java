/*
 * Stand-in for China Telecom's egame pay SDK (cn.egame.terminal.paysdk), which cannot be had here.
 */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
    void paySuccess(Map<String, String> params);
    void payFailed(Map<String, String> params, int code);
    void payCancel(Map<String, String> params);
}
