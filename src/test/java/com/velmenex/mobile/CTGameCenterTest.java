/*
 * Tests the module built by CTGameCenterFactory on a SIM with operator "46003": how each product
 * is paid, which payments are refused, and the exit and more-games views. lastPay reads the newest
 * line of the pay log.
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;

import cn.egame.terminal.paysdk.EgamePay;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CTGameCenterTest {

	private static String lastPay() {
		List<String> logs = logs("EgamePay");
		return logs.get(logs.size() - 1);
	}

	@Test
	public void paysOfflineByAliasOnlineByPriceAndAlwaysLeaves() {
		GameCenter ct = new CTGameCenterFactory().create(start("46003"));
		Events events = new Events();
		ct.setListener(events);
		// gold100 is paid by alias and name with no queued answer and reports pay 1; gold500 is
		// paid by price with a 32-hex-digit parameter.
		assertTrue(ct.purchase(payment("gold100", 1, "u1")));
		assertEquals("pay {toolsAlias=TOOL1, toolsName=100 gold} answer=1", lastPay());
		EgamePay.answerNext(EgamePay.PAID);
		assertTrue(ct.purchase(payment("gold500", 1, "u1")));
		assertTrue(lastPay().matches("pay \\{cpParams=[0-9a-f]{32}, toolsPrice=6\\} answer=0"));
		EgamePay.answerNext(EgamePay.CANCELLED);
		assertTrue(ct.purchase(payment("gold500", 1, "u1")));
		// Every purchase, whatever its result, is followed by a leave event with 0.
		assertEquals(Arrays.asList("pay 1", "leave 0", "pay 0", "leave 0", "pay -1", "leave 0"), events.list);
	}

	@Test
	public void refusesUnknownProductsAndPricesOfZero() throws Exception {
		GameCenter ct = new CTGameCenterFactory().create(start("46003"));
		// A product missing from the configuration is refused before reaching the pay SDK.
		assertFalse(ct.purchase(payment("gem", 1, "u1")));
		// A copy cached in the files directory wins over the packaged one, so the new module knows
		// only the free product, and a price of 0 is refused.
		cache("CTProductCfg.xml", "<Products><Product id='free' payCode='T0' price='0'/></Products>");
		GameCenter free = new CTGameCenterFactory().create(start("46003"));
		assertFalse(free.purchase(payment("free", 1, "u1")));
		// Only the two creations are logged, showing that neither refused purchase reached the pay
		// call.
		assertEquals(Arrays.asList("init com.velmenex.mobile.MainActivity", "init com.velmenex.mobile.MainActivity"), logs("EgamePay"));
	}

	@Test
	public void showsExitAndMoreGames() throws Exception {
		MainActivity activity = start("46003");
		GameCenter ct = new CTGameCenterFactory().create(activity);
		assertEquals("80000001", ct.getProperty("Channel"));
		assertTrue(ct.show("MoreGames"));
		assertEquals("moreGame", lastPay());
		assertTrue(ct.show("Exit"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(activity::isFinishing);
		// Switching the exit dialog off through meta-data makes show return false for a newly
		// created module.
		setMeta("CTShowExitDialog", "false");
		assertFalse(new CTGameCenterFactory().create(start("46003")).show("Exit"));
	}
}
