package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.*;
import static org.junit.Assert.*;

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

		MainActivity activity = start("46000");
		FusionBaseGameCenter fusion = activity.getGameCenter();
		assertEquals("ChinaMM", fusion.getPayModule().getName());
		assertEquals(2, fusion.getProducts().size());
		assertEquals("gold100", fusion.getProducts().get(0).identifier);
	}
}
