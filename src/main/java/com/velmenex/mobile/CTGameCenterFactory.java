/*
 * Factory that builds a new CTGameCenter for the given activity on each call; the empty
 * constructor allows creation by class name.
 */
package com.velmenex.mobile;

import android.app.Activity;

public class CTGameCenterFactory extends GameCenterFactory {
    public CTGameCenterFactory() {
    }

    @Override
    public GameCenter create(Activity activity) {
        return new CTGameCenter(activity);
    }
}
