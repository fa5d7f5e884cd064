/*
 * Factory that builds a CMGCGameCenter for the given activity.
 */
package com.velmenex.mobile;

import android.app.Activity;

public class CMGCGameCenterFactory extends GameCenterFactory {

	public CMGCGameCenterFactory() {
	}

	@Override
	public GameCenter create(Activity a) {
		return new CMGCGameCenter(a);
	}

}
