/*
 * One subclass per pay module; create builds a module bound to the host activity, and the subclass
 * needs a public no-argument constructor.
 */
package com.velmenex.mobile;

import android.app.Activity;

/**
 * Creates a pay module. FusionBaseGameCenter instantiates factories by class name with their
 * no-argument constructor.
 */
public abstract class GameCenterFactory {
	public abstract GameCenter create(Activity activity);
}
