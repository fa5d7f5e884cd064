/*
 * Checks the helpers the pay modules share: carrier detection from the SIM operator code, the
 * order in which AssetLoader searches for an XML file, and BaseGameCenter's parsing of a product
 * config. Files are placed through TestSupport.cache in the app's files dir, which is the place
 * the lookup tries first.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.*;
import static org.junit.Assert.*;

import com.velmenex.mobile.util.CarrierHelper;
import com.velmenex.mobile.util.CarrierHelper.Carrier;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void detectsTheCarrierFromTheSimOperatorAndByName() {
		// Pairs of SIM operator and expected carrier; the loop checks both directions, so fromName
		// must return the very constant that detectCarrier gives, and 31026 falls to Unknown.
		String[][] cases = {{"46000", "ChinaMobile"}, {"46007", "ChinaMobile"}, {"46001", "ChinaUnicom"},
				{"46006", "ChinaUnicom"}, {"46003", "ChinaTelecom"}, {"46011", "ChinaTelecom"}, {"31026", "Unknown"}};
		for (String[] c : cases) {
			setSim(c[0]);
			Carrier carrier = CarrierHelper.detectCarrier(app());
			assertEquals(c[1], carrier.name());
			assertSame(carrier, CarrierHelper.fromName(c[1]));
		}
		// A name that is no carrier gives Unknown, not null.
		assertSame(Carrier.Unknown, CarrierHelper.fromName("Vodafone"));
	}

	@Test
	public void loadsTheCachedCopyBeforeTheAssetBeforeMetaInf() throws Exception {
		// The first field of the returned pair tells where the document was found; the cached
		// copies written next win over both the asset and META-INF, and a name found nowhere gives
		// null.
		assertEquals("asset", AssetLoader.loadXMLDocument("CTProductCfg.xml", app()).first);
		assertEquals("META-INF", AssetLoader.loadXMLDocument("Only.xml", app()).first);
		cache("CTProductCfg.xml", "<Products/>");
		cache("Only.xml", "<Products/>");
		assertEquals("cache", AssetLoader.loadXMLDocument("CTProductCfg.xml", app()).first);
		assertEquals("cache", AssetLoader.loadXMLDocument("Only.xml", app()).first);
		assertNull(AssetLoader.loadXMLDocument("None.xml", app()));
	}

	@Test
	public void parsesProductConfigsWithTheirExtras() throws Exception {
		cache("Cfg.xml", "<Products><Product id='a' payCode='P' price='1.5' description='d' amount='10' quantity='2'"
				+ " currency='CNY' priority='3' ext1='x' ext2='y' mode='offline' tag='t'/><Product id='b'/></Products>");
		BaseGameCenter gc = start("46000").getGameCenter();
		BaseGameCenter.ProductCfg cfg = gc.loadProductCfg("Cfg.xml", app());
		assertEquals("cache", cfg.mSource);
		assertEquals(2, cfg.mProducts.size());
		BaseGameCenter.ProductConfig p = cfg.mProducts.get(0);
		// quantity '2' prints as 2.0, so it is held as a floating-point number, while the other
		// fields print as written.
		assertEquals("a P 1.5 d 10 2.0 CNY 3 x y", p.id + " " + p.payCode + " " + p.price + " " + p.description + " "
				+ p.amount + " " + p.quantity + " " + p.currency + " " + p.priority + " " + p.ext1 + " " + p.ext2);
		// Attributes outside the known set, here mode and tag, end up in extras with their values.
		Map<String, String> extras = new HashMap<>();
		extras.put("mode", "offline");
		extras.put("tag", "t");
		assertEquals(extras, p.extras);
		// A product with only an id gets an empty payCode, not null.
		assertEquals("", cfg.mProducts.get(1).payCode);
		assertNull(gc.loadProductCfg("Missing.xml", app()));
	}
}
