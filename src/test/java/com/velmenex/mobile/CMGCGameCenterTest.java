/*
 * Tests the module built by CMGCGameCenterFactory: how billing outcomes become pay events, and how
 * the exit dialog and its meta-data switch behave. Each scenario starts a fresh activity with
 * operator "46000".
 */
package com.velmenex.mobile;

import static com.velmenex.mobile.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.cmgame.billing.api.GameInterface;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CMGCGameCenterTest {

	@Test
	public void mapsBillingResultsToPayResults() {
		GameCenter gc = new CMGCGameCenterFactory().create(start("46000"));
		Events events = new Events();
		gc.setListener(events);
		GameInterface.answerNext(GameInterface.BILLING_PAID);
		assertTrue(gc.purchase(payment("gold500", 1, "u1")));
		assertTrue(gc.purchase(payment("gold500", 1, "u1")));
		GameInterface.answerNext(GameInterface.BILLING_CANCELLED);
		assertTrue(gc.purchase(payment("gold500", 1, "u1")));
		// The three purchases report results 0, 1 and -1, in that order.
		assertEquals(Arrays.asList("pay 0", "pay 1", "pay -1"), events.list);
		// The third line of the billing log must show the pay code and a result of 2.
		assertEquals("doBilling payCode=002 transactionId=null result=2", logs("GameInterface").get(2));
	}

	@Test
	public void exitDialogFinishesOnlyOnConfirm() throws Exception {
		MainActivity activity = start("46000");
		GameCenter gc = new CMGCGameCenterFactory().create(activity);
		assertEquals("true", gc.getProperty("SoundEffect"));
		assertTrue(gc.show("exit"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs pending main-thread work so that the negative answer has acted before the activity
		// is checked as still open.
		idleUntil(() -> true);
		assertFalse(activity.isFinishing());
		// Both "exit" and "Exit" open the dialog.
		assertTrue(gc.show("Exit"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(activity::isFinishing);
		gc.onDestroy();
		assertTrue(logs("GameInterface").contains("exitApp"));

		// With the dialog switched off in meta-data, show returns false and no new dialog appears;
		// this is checked by the latest dialog staying the same object.
		setMeta("GCShowExitDialog", "false");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		GameCenter noExit = new CMGCGameCenterFactory().create(start("46000"));
		assertFalse(noExit.show("Exit"));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(16, noExit.getFeatures());
	}
}
