/*
 * Factory whose create method returns a ChinaMMGameCenter for the given activity.
 */
package com.velmenex.mobile;

import android.app.Activity;

public class CMSMSGameCenterFactory extends GameCenterFactory {

	public CMSMSGameCenterFactory() {
	}

	@Override
	public GameCenter create(Activity a) {
		return new ChinaMMGameCenter(a);
	}

}
