/*
 * Checks how FusionBaseGameCenter picks one pay module from a FusionModules list by the SIM's
 * carrier, and how it passes the game's calls on and the module's events back. The modules helper
 * builds such a list from attribute strings, and fusion loads it into a second game center through
 * loadFactoryCfg, so that test alone decides the candidates. The other tests take the game center
 * that MainActivity creates at start. One of them shows that a cached list is used under a stored
 * version of "1.0 1" and is deleted under any other.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FusionTest {

	/**
	 * Each row is the attribute text of one Module element; modules("a='1'") gives
	 * <FusionModules><Module a='1'/></FusionModules>.
	 */
	private static String modules(String... rows) {
		StringBuilder b = new StringBuilder("<FusionModules>");
		for (String row : rows) {
			b.append("<Module ").append(row).append("/>");
		}
		return b.append("</FusionModules>").toString();
	}

	/**
	 * Starts MainActivity on the given SIM, then builds a separate game center on it whose
	 * candidates come only from cfg.
	 */
	private static FusionBaseGameCenter fusion(String sim, String cfg) {
		FusionBaseGameCenter fusion = new FusionBaseGameCenter(start(sim));
		fusion.loadFactoryCfg(AssetLoader.getDomElement(cfg));
		return fusion;
	}

	@Test
	public void picksTheCarriersModuleAndReportsProducts() {
		FusionBaseGameCenter fusion = start("46003").getGameCenter();
		Events events = new Events();
		fusion.setListener(events);
		// 46003 is detected as ChinaTelecom (see HelpersTest), so the products come from
		// ChinaTelcomSMS; setting the listener is enough for a products event with ext 0, and that
		// event reports the fusion as its module.
		assertEquals("ChinaTelcomSMS", fusion.getProducts().get(0).source);
		assertEquals(Arrays.asList("products 0"), events.list);
		assertSame(fusion, events.lastModule);
		// An empty SIM operator still ends with ChinaMM as the pay module.
		assertEquals("ChinaMM", start("").getGameCenter().getPayModule().getName());
	}

	@Test
	public void handsTheGamesCallsOnAndEventsBack() {
		FusionBaseGameCenter fusion = start("46000").getGameCenter();
		Events events = new Events();
		fusion.setListener(events);
		assertTrue(fusion.canMakePurchase());
		assertTrue(fusion.purchase(payment("gold100", 1, "u1")));
		// The pay and leave events raised by the inner module reach the game with the fusion, not
		// the inner module, as their module argument.
		assertEquals(Arrays.asList("products 0", "pay 1", "leave 0"), events.list);
		assertSame(fusion, events.lastModule);
		assertEquals(24, fusion.getFeatures());
		assertFalse(fusion.show("Exit"));
		// The fusion's own FusionChannel and the inner module's Channel can both be read through
		// it.
		assertEquals("10000001", fusion.getProperty("FusionChannel"));
		assertEquals("0000000000", fusion.getProperty("Channel"));
		assertTrue(fusion.hasProperty("Channel"));
	}

	@Test
	public void keepsTheGamesProperties() {
		FusionBaseGameCenter fusion = start("46000").getGameCenter();
		// An unknown key gives false and null until setProperty stores it, after which both calls
		// see it.
		assertFalse(fusion.hasProperty("Level"));
		assertNull(fusion.getProperty("Level"));
		assertTrue(fusion.setProperty("Level", "3"));
		assertEquals("3", fusion.getProperty("Level"));
		assertTrue(fusion.hasProperty("Level"));
	}

	@Test
	public void choosesByCarrierMaskThenMaskZeroThenDefault() {
		// mm is the default and lists only ChinaTelecom; each case below changes only gc's mask.
		String mm = "name='com.velmenex.mobile.ChinaMMGameCenterFactory' default='yes' mask=";
		String gc = "name='com.velmenex.mobile.CMGCGameCenterFactory' mask=";
		// 46000 is ChinaMobile: first, gc's "|"-joined mask contains it, so CMGC wins; second,
		// "Nowhere" matches no carrier, yet CMGC still beats the default; third, ChinaUnicom is a
		// real carrier that doesn't match, so the default ChinaMM is used.
		assertEquals("CMGC", fusion("46000", modules(mm + "'ChinaTelecom'", gc + "'ChinaUnicom|ChinaMobile'")).getPayModule().getName());
		assertEquals("CMGC", fusion("46000", modules(mm + "'ChinaTelecom'", gc + "'Nowhere'")).getPayModule().getName());
		assertEquals("ChinaMM", fusion("46000", modules(mm + "'ChinaTelecom'", gc + "'ChinaUnicom'")).getPayModule().getName());
	}

	@Test
	public void skipsFactoriesThatAreNotLoadedMissingOrNoFactory() {
		// The first three rows name ChinaMobile but are skipped: CT's loadMask leaves out a
		// ChinaMobile SIM, NoSuchFactory is not found, and Object is not a factory. The last row
		// wins although its mask is ChinaUnicom, because it loads on ChinaMobile and is the
		// default.
		FusionBaseGameCenter fusion = fusion("46000", modules(
				"name='com.velmenex.mobile.CTGameCenterFactory' mask='ChinaMobile' loadMask='ChinaTelecom'",
				"name='com.velmenex.mobile.NoSuchFactory' mask='ChinaMobile'",
				"name='java.lang.Object' mask='ChinaMobile'",
				"name='com.velmenex.mobile.CMGCGameCenterFactory' mask='ChinaUnicom' loadMask='ChinaMobile' default='true'"));
		assertEquals("CMGC", fusion.getPayModule().getName());
	}

	@Test
	public void dropsTheCachedModulesOnANewAppVersion() throws Exception {
		String ct = modules("name='com.velmenex.mobile.CTGameCenterFactory' mask='ChinaMobile'");
		// With this stored version the cached list is used, so CT is picked even on a China Mobile
		// SIM.
		cache("FusionModules.xml", ct);
		app().getSharedPreferences("com.velmenex.mobile.fusion", Context.MODE_PRIVATE).edit()
				.putString("LastModulesCfgVersion", "1.0 1").commit();
		assertEquals("ChinaTelcomSMS", start("46000").getGameCenter().getPayModule().getName());

		// Under any other stored version, here "0.9 0", the next start deletes the cached file and
		// ends with ChinaMM instead.
		app().getSharedPreferences("com.velmenex.mobile.fusion", Context.MODE_PRIVATE).edit()
				.putString("LastModulesCfgVersion", "0.9 0").commit();
		assertEquals("ChinaMM", start("46000").getGameCenter().getPayModule().getName());
		assertFalse(new File(app().getFilesDir(), "FusionModules.xml").exists());
	}
}
