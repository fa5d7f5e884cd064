/*
 * One callback taking a context and a Bundle of event data; the Bundle may be empty.
 */
package com.velmenex.mobile;

import android.content.Context;
import android.os.Bundle;

/**
 * Runs before a pay module's factory; FusionBaseGameCenter sends it the "prepare" event.
 */
public interface EventHandler {
	void onEvent(Context context, Bundle data);
}
