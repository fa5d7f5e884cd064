/*
 * Supplies a new `ChinaMMGameCenter` for the given activity on each `create` call.
 */
package com.velmenex.mobile;

import android.app.Activity;

public class ChinaMMGameCenterFactory extends GameCenterFactory {
    public ChinaMMGameCenterFactory() {
    }

    @Override
    public GameCenter create(Activity activity) {
        return new ChinaMMGameCenter(activity);
    }
}
