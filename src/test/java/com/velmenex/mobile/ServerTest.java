/*
 * Runs the pay modules against a local GameServer that serves configuration files and records
 * orders. Each test points a meta-data URL at the server, starts a module, and then pumps the main
 * looper with idleUntil, because downloads and order answers arrive later. The assertions compare
 * what the server recorded in orders() with what the billing SDK logged, for instance the order_id
 * the server handed out reappearing as the SDK's data or transaction id. The server field is
 * stopped after every test.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.velmenex.mobile.android.R;

import gameserver.GameServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private GameServer server;

	/**
	 * Runs even when a test fails; server stays null if a test failed before creating one.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The URL is set first, so the module built next sees it.
	 */
	private GameCenter module(String urlKey, String sim, GameCenterFactory factory, Events events) {
		setMeta(urlKey, server.url("order"));
		GameCenter module = factory.create(start(sim));
		module.setListener(events);
		return module;
	}

	/**
	 * Throws if the server recorded nothing; each test here places one order, so the first value
	 * is that order.
	 */
	private Map<String, String> order() {
		return server.orders().values().iterator().next();
	}

	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void fusionTakesItsModulesFromTheServerAndDropsThemOn404() throws Exception {
		// The served list picks CT on a China Mobile SIM.
		server = server("FusionModules.xml",
				"<FusionModules><Module name='com.velmenex.mobile.CTGameCenterFactory' mask='ChinaMobile'/></FusionModules>");
		setMeta("FusionModulesCfgURL", server.url("FusionModules.xml"));
		File cached = new File(app().getFilesDir(), "FusionModules.xml");
		FusionBaseGameCenter fusion = start("46000").getGameCenter();
		// Waits for the downloaded list to be written to the files dir; after that the game center
		// already started reports CT as its pay module.
		idleUntil(cached::exists);
		assertEquals("ChinaTelcomSMS", fusion.getPayModule().getName());

		// No such file on the server: this start still picks CT from the cached copy, and the
		// cache is deleted afterwards, so only later starts lose it.
		setMeta("FusionModulesCfgURL", server.url("Gone.xml"));
		assertEquals("ChinaTelcomSMS", start("46000").getGameCenter().getPayModule().getName());
		idleUntil(() -> !cached.exists());

		// A list named by FusionAltModulesCfg is cleared the same way while the URL still points
		// at the missing file.
		setMeta("FusionAltModulesCfg", "Only.xml");
		cache("Only.xml", "<FusionModules/>");
		File cachedAlt = new File(app().getFilesDir(), "Only.xml");
		start("46000");
		idleUntil(() -> !cachedAlt.exists());
	}

	@Test
	public void modulesTakeTheirProductsFromTheServer() throws Exception {
		// 46003 is China Telecom, so the CT module reads CTCfgURL.
		server = server("CTProductCfg.xml", "<Products><Product id='gem' payCode='T9' price='9'/></Products>");
		setMeta("CTCfgURL", server.url("CTProductCfg.xml"));
		FusionBaseGameCenter fusion = start("46003").getGameCenter();
		// At first the two products from the bundled config are listed; the served single product
		// replaces them once the download is done.
		assertEquals(2, fusion.getProducts().size());
		idleUntil(() -> fusion.getProducts().size() == 1);
		assertEquals("gem", fusion.getProducts().get(0).identifier);
	}

	@Test
	public void mmOrdersThroughTheServerAndBillsItsAnswer() throws Exception {
		server = server();
		Events events = new Events();
		// server() with no files still accepts orders.
		GameCenter mm = module("MMOrderURL", "46000", new ChinaMMGameCenterFactory(), events);
		assertTrue(mm.purchase(payment("gold500", 1, "u1")));
		// A progress dialog showing mm_ordering is up while the server is asked, and it is no
		// longer showing once both events arrive.
		Dialog hud = ShadowDialog.getLatestDialog();
		assertEquals(app().getString(com.velmenex.mobilemm3.base.R.string.mm_ordering),
				((TextView)hud.findViewById(R.id.message)).getText().toString());
		idleUntil(() -> events.list.size() == 2);
		assertEquals(Arrays.asList("pay 1", "leave 0"), events.list);
		assertFalse(hud.isShowing());
		// The server stores gold500's paycode as service_id and returns an order_id, which the
		// module passes to Purchase.order as data instead of "u1:z1"; amount 1 becomes quantity 2
		// by the same gold500 scaling as in ChinaMMGameCenterTest.
		assertEquals("30000000000002", order().get("service_id"));
		assertEquals("order paycode=30000000000002 quantity=2 data=" + order().get("order_id") + " code=401", last(logs("Purchase")));
	}

	@Test
	public void anOrderTheServerRefusesIsReportedUnpaid() throws Exception {
		server = server();
		Events events = new Events();
		GameCenter mm = module("MMOrderURL", "46000", new ChinaMMGameCenterFactory(), events);
		// The server refuses an empty product id: it records no order and Purchase.order is never
		// called, since the last Purchase log is still setAppInfo. Even so, purchase returns true
		// and the game gets pay 1 and leave 0 with an mm_order_error toast.
		assertTrue(mm.purchase(payment("", 1, "u1")));
		idleUntil(() -> events.list.size() == 2);
		assertEquals(Arrays.asList("pay 1", "leave 0"), events.list);
		assertEquals(app().getString(com.velmenex.mobilemm3.base.R.string.mm_order_error), ShadowToast.getTextOfLatestToast());
		assertTrue(server.orders().isEmpty());
		assertTrue(last(logs("Purchase")).startsWith("setAppInfo"));
	}

	@Test
	public void cmgcOrdersThroughTheServerAndBillsItsAnswer() throws Exception {
		server = server();
		Events events = new Events();
		GameCenter gc = module("GCOrderURL", "46000", new CMGCGameCenterFactory(), events);
		// CMGC reports only pay 1, with no leave event; result=2 is GameInterface's default
		// BILLING_FAILED answer, and the server's order_id becomes the transactionId.
		assertTrue(gc.purchase(payment("gold100", 1, "u1")));
		assertEquals(app().getString(com.velmenex.mobile.cmgcsms.base.R.string.gc_ordering),
				((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		idleUntil(() -> !events.list.isEmpty());
		assertEquals(Arrays.asList("pay 1"), events.list);
		assertEquals("doBilling payCode=001 transactionId=" + order().get("order_id") + " result=2", last(logs("GameInterface")));
	}

	@Test
	public void ctOrdersThroughTheServerWithItsMode() throws Exception {
		server = server();
		Events events = new Events();
		GameCenter ct = module("CTOrderURL", "46003", new CTGameCenterFactory(), events);
		assertTrue(ct.purchase(payment("gold500", 1, "u1")));
		idleUntil(() -> events.list.size() == 2);
		assertEquals(Arrays.asList("pay 1", "leave 0"), events.list);
		// CT sends mode=online with its order, and the order_id travels to EgamePay as cpParams;
		// answer=1 is EgamePay's default FAILED.
		assertEquals("online", order().get("mode"));
		assertEquals("pay {cpParams=" + order().get("order_id") + ", toolsPrice=6} answer=1", last(logs("EgamePay")));
	}

	@Test
	public void cancellingTheProgressDialogCancelsTheOrder() throws Exception {
		server = server();
		Events events = new Events();
		GameCenter ct = module("CTOrderURL", "46003", new CTGameCenterFactory(), events);
		assertTrue(ct.purchase(payment("gold100", 1, "u1")));
		Dialog hud = ShadowDialog.getLatestDialog();
		assertEquals(app().getString(com.velmenex.mobile.ctsms.base.R.string.ct_ordering),
				((TextView)hud.findViewById(R.id.message)).getText().toString());
		// Cancelling the dialog after the order was sent: the test waits until the server has it,
		// then sleeps so that a late answer could arrive, and then expects that no event was
		// raised and that EgamePay.pay was never called.
		hud.cancel();
		idleUntil(() -> !server.orders().isEmpty());
		Thread.sleep(300);
		idleUntil(() -> true);
		assertTrue(events.list.isEmpty());
		assertFalse(last(logs("EgamePay")).startsWith("pay"));
	}
}
