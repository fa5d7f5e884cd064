/*
 * Stand-in for China Telecom's egame pay SDK (cn.egame.terminal.paysdk), which cannot be had here.
 */
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
    void exit();
    void cancel();
}
