/*
 * Exercises the MM pay module that ChinaMMGameCenterFactory builds on a China Mobile SIM: its
 * start-up, its skin and credential checks, direct orders and its analytics calls. Each test
 * starts MainActivity through TestSupport.start, gives the module a recording Events listener, and
 * then reads what Purchase and MobileAgent wrote to the Robolectric log. Purchase answers every
 * order with 401 unless answerNext sets the code, and that code holds for the next order only. A
 * test that wants a paid order must therefore call answerNext just before it calls purchase.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChinaMMGameCenterTest {

	/**
	 * Each call starts a new MainActivity and module, so the meta-data set just before is what
	 * that module logs and checks.
	 */
	private static GameCenter mm(Events events) {
		GameCenter mm = new ChinaMMGameCenterFactory().create(start("46000"));
		mm.setListener(events);
		return mm;
	}

	/**
	 * Throws if nothing was logged under the tag; otherwise it returns the line written by the
	 * most recent Purchase.order call.
	 */
	private static String lastOrder() {
		List<String> logs = logs("Purchase");
		return logs.get(logs.size() - 1);
	}

	@Test
	public void startsWithItsProductsChannelAndAppInfo() {
		// The flag is static and outlives earlier tests, so it is cleared first; the assertion
		// after it then proves that creating this module sets the flag.
		ChinaMobileAppListener.mInited = false;
		GameCenter mm = new CMSMSGameCenterFactory().create(start("46000"));
		assertTrue(ChinaMobileAppListener.mInited);
		assertTrue(mm.canMakePurchase());
		assertEquals("gold500", mm.getProducts().get(1).identifier);
		assertEquals("500", mm.getProducts().get(1).detail);
		assertEquals("0000000000", mm.getProperty("Channel"));
		// Index 0 shows that setAppInfo is the first thing the module logs under Purchase, before
		// any order.
		assertEquals("setAppInfo appId=300000000000 skin=1", logs("Purchase").get(0));
	}

	@Test
	public void skinsOutsideOneToThreeFallBackToOne() {
		setMeta("MMSkin", "3");
		mm(new Events());
		setMeta("MMSkin", "7");
		mm(new Events());
		// Two modules in one test, logged in the order they were created: skin 3 is kept, and 7,
		// outside 1 to 3, is logged as 1.
		assertEquals(Arrays.asList("setAppInfo appId=300000000000 skin=3", "setAppInfo appId=300000000000 skin=1"), logs("Purchase"));
	}

	@Test
	public void refusesPurchasesWithoutAppIdOrKey() {
		setMeta("MMAppKey", "");
		// An empty MMAppKey, and then an MMAppId of "mm", each make purchase return false; the
		// empty log shows that neither setAppInfo nor order was reached.
		assertFalse(mm(new Events()).purchase(payment("gold100", 1, "u1")));
		setMeta("MMAppKey", "key");
		setMeta("MMAppId", "mm");
		assertFalse(mm(new Events()).purchase(payment("gold100", 1, "u1")));
		assertTrue(logs("Purchase").isEmpty());
	}

	@Test
	public void buysDirectlyAndReportsFailureOrSuccess() {
		Events events = new Events();
		GameCenter mm = mm(events);
		assertTrue(mm.purchase(payment("gold500", 3, "u1")));
		// gold500 with amount 3 is ordered as quantity 6, while gold100 with amount 2 stays 2, so
		// gold500 is scaled by 2; data joins userId and zoneId as "u1:z1".
		assertEquals("order paycode=30000000000002 quantity=6 data=u1:z1 code=401", lastOrder());
		assertEquals("Payment failed: not paid", ShadowToast.getTextOfLatestToast());
		// A 401 answer reaches the game as pay with ext 1 followed by leave 0, and the toast
		// carries the Purchase.getReason text "not paid".
		assertEquals(Arrays.asList("pay 1", "leave 0"), events.list);

		events.list.clear();
		// Holds for this order only, because order resets the next code to NOT_PAID.
		Purchase.answerNext(Purchase.ORDER_OK);
		assertTrue(mm.purchase(payment("gold100", 2, "u1")));
		assertEquals("order paycode=30000000000001 quantity=2 data=u1:z1 code=1030000", lastOrder());
		assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
		// On a paid order the pay event carries ext 0.
		assertEquals(Arrays.asList("pay 0", "leave 0"), events.list);
	}

	@Test
	public void sendsDummyDataForLongDataAndOfflineOrSmsModes() throws Exception {
		GameCenter mm = mm(new Events());
		// The joined data "a-long-user-id-1:z1" is 19 characters and is replaced by "dummy", while
		// "u1:z1" at 5 characters is sent as it is.
		mm.purchase(payment("gold100", 1, "a-long-user-id-1"));
		assertEquals("order paycode=30000000000001 quantity=1 data=dummy code=401", lastOrder());
		// Written before the next module is created, so that module's product list is this single
		// product; mode sms also gives dummy data, and quantity 0.5 with amount 4 still orders 4.
		cache("MMProductConfig.xml", "<Products><Product id='p' payCode='P1' price='1' quantity='0.5' mode='sms'/></Products>");
		mm(new Events()).purchase(payment("p", 4, "u1"));
		assertEquals("order paycode=P1 quantity=4 data=dummy code=401", lastOrder());
	}

	@Test
	public void reportsEventsAndLifecycleToTheAgent() {
		GameCenter mm = mm(new Events());
		GameCenter.Event event = new GameCenter.Event();
		event.event = "level_up";
		assertTrue(mm.reportEvent(event));
		mm.onPause();
		mm.onResume();
		// Only the last three MobileAgent messages are compared, because starting the activity can
		// log others before them.
		List<String> logs = logs("MobileAgent");
		assertEquals(Arrays.asList("onEvent level_up", "onPause", "onResume"), logs.subList(logs.size() - 3, logs.size()));
	}
}
