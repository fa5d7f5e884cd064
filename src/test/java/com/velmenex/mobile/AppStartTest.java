/*
 * Robolectric tests of start-up: the application's listeners, the carrier-dependent module chosen
 * by the activity's game centre, and that SDK listeners start only once. Static started flags are
 * reset before each scenario because they persist across tests in the same process. Logs are
 * cleared so that the counts reflect only this run.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartsItsListenersAndTheCarriersModules() {
		ShadowLog.clear();
		ChinaMobileAppListener.mInited = false;
		CMGCAppListener.mInited = false;
		app().onCreate();
		assertEquals(1, logs("Helper").size());
		assertEquals("Loading native module megjb", logs("MainApplication").get(0));

		// With operator "46000", the game centre picks the module named below and loads two
		// products, the first being gold100.
		MainActivity activity = start("46000");
		FusionBaseGameCenter fusion = activity.getGameCenter();
		assertEquals("ChinaMM", fusion.getPayModule().getName());
		assertEquals(2, fusion.getProducts().size());
		assertEquals("gold100", fusion.getProducts().get(0).identifier);
	}

	private static void resetUnicom() {
		ChinaUnicomAppListener.mInited = false;
		ChinaUnicomAppListener.mSDKInited = false;
	}

	@Test
	public void unicomSdkStartsOnlyOnAUnicomSimOrWhenForced() {
		ChinaUnicomAppListener listener = new ChinaUnicomAppListener();
		ShadowLog.clear();
		resetUnicom();
		setSim("46000");
		listener.onCreate(app());
		// On the SIM of another carrier the listener's onCreate starts nothing, so the Utils tag
		// stays silent.
		assertTrue(logs("Utils").isEmpty());
		resetUnicom();
		setSim("46001");
		listener.onCreate(app());
		assertEquals(1, logs("Utils").size());
		resetUnicom();
		setSim("46000");
		// onEvent starts the SDK even on a SIM that does not match, and two calls log twice.
		listener.onEvent(app(), new Bundle());
		listener.onEvent(app(), new Bundle());
		assertEquals(2, logs("Utils").size());
	}

	@Test
	public void mobileListenersInitialiseOnce() {
		ShadowLog.clear();
		ChinaMobileAppListener.mInited = false;
		CMGCAppListener.mInited = false;
		new CMGCAppListener().onCreate(app());
		new CMGCAppListener().onEvent(app(), new Bundle());
		new ChinaMobileAppListener().onAttachedToBaseContext(app(), app().getBaseContext());
		new ChinaMobileAppListener().onCreate(app());
		assertEquals(1, logs("MainApplication").size());
		assertEquals(1, logs("Helper").size());
	}
}
