/*
 * Passes unless something throws, because it only prints: the first product listed becomes the one
 * purchase, and the main looper runs its queued work before the activity is paused, stopped and
 * destroyed.
 */
package com.velmenex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as a device and a game would: the SIM of -Dsim (China Mobile by
 * default), MainActivity through its lifecycle, a listener printing events, the products and one
 * purchase. Run: mvn test -Dtest=Launcher -Drobolectric.logging=stdout -Dsim=46000
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Set before buildActivity, because the carrier that picks the pay module is read as
		// MainActivity starts.
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator(System.getProperty("sim", "46000"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		FusionBaseGameCenter fusion = controller.get().getGameCenter();
		// Setting the listener itself raises a products event (see FusionTest), so that event is
		// printed too.
		fusion.setListener(new GameCenter.Listener() {
			@Override
			public void onEvent(Activity activity, GameCenter module, int event, int ext, String desc) {
				System.out.println("Event " + event + " result " + ext + " " + desc);
			}
		});
		GameCenter.Payment payment = null;
		for (GameCenter.Product p : fusion.getProducts()) {
			System.out.println("Product " + p.identifier + " " + p.description + " price " + p.price + " from " + p.source);
			// Only the first product is bought; the rest are just printed.
			if (payment == null) {
				payment = new GameCenter.Payment();
				payment.identifier = p.identifier;
				payment.amount = 1;
				payment.userId = "player1";
				payment.zoneId = "1";
			}
		}
		// With no products, purchase is never called and false is printed.
		System.out.println("Purchase " + (payment == null ? "none" : payment.identifier) + ": "
				+ (payment != null && fusion.purchase(payment)));
		// Delivers callbacks that the purchase posted to the main thread before the activity is
		// torn down.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}
}
