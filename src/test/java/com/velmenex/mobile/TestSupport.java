/*
 * Shared helpers for the Robolectric tests. They set the SIM operator and the manifest meta-data
 * that the app reads at start, place files where AssetLoader looks first, start MainActivity,
 * serve files through a GameServer, and read back what the SDK classes logged. Everything acts on
 * the one Robolectric application, so meta-data and cached files set earlier in a test are seen by
 * every later start in that test.
 */
package com.velmenex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the host does, and records what reaches the game. */
class TestSupport {

	/** The game's listener: each event as "pay 1", "leave 0" or "products 0". */
	static class Events extends GameCenter.Listener {
		/**
		 * Events in the order they arrived.
		 */
		final List<String> list = new ArrayList<>();
		/**
		 * The module argument of the latest event, so tests can check whether the fusion or an
		 * inner module reported.
		 */
		GameCenter lastModule;

		@Override
		public void onEvent(Activity activity, GameCenter module, int event, int ext, String desc) {
			lastModule = module;
			// Any event that is neither pay nor leave is written as "products", so an unexpected
			// event code also shows up under that word.
			list.add((event == EVENT_PAY ? "pay " : event == EVENT_LEAVE ? "leave " : "products ") + ext);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void setSim(String operator) {
		shadowOf((TelephonyManager)app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
	}

	/**
	 * Edits the package info that the shadow package manager hands out, so later meta-data reads,
	 * including those of a newly created module, see the value; metaData must already be non-null.
	 */
	static void setMeta(String key, String value) {
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData.putString(key, value);
	}

	/** Writes a copy into the files dir, where AssetLoader looks before the assets. */
	static void cache(String name, String text) throws IOException {
		// Overwrites any earlier copy of the same name.
		try (FileWriter w = new FileWriter(new File(app().getFilesDir(), name))) {
			w.write(text);
		}
	}

	/**
	 * setup runs create, start and resume, so whatever MainActivity builds at start exists when
	 * this returns.
	 */
	static MainActivity start(String sim) {
		setSim(sim);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * files alternates name and content, so server("a.xml", "<x/>") writes a.xml into a fresh temp
	 * directory; the arguments must come in pairs, or files[i + 1] throws.
	 */
	static GameServer server(String... files) throws IOException {
		File dir = Files.createTempDirectory("game").toFile();
		for (int i = 0; i < files.length; i += 2) {
			Files.writeString(new File(dir, files[i]).toPath(), files[i + 1]);
		}
		return new GameServer(0, dir);
	}

	/**
	 * Sleeping gives work on other threads real time, and idle runs what that work posted to the
	 * main looper; it gives up after 1001 rounds of idle plus 10 ms, about ten seconds.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// the clock is Robolectric's here and stands still, so count the waits
		for (int waits = 0; !done.getAsBoolean(); waits++) {
			if (waits > 1000) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Only the message text, in log order, for one tag.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static GameCenter.Payment payment(String id, int amount, String userId) {
		GameCenter.Payment p = new GameCenter.Payment();
		p.identifier = id;
		p.amount = amount;
		p.userId = userId;
		// zoneId is always "z1", which is why orders log the data "u1:z1".
		p.zoneId = "z1";
		return p;
	}
}
