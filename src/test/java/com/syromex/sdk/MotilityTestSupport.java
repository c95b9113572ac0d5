package com.syromex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syromex.sdk.api.IMotilityAdvertisementListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StandInServers;

/** Shared set-up of the Motility tests: the stand-in ad server and a listener that records. */
public abstract class MotilityTestSupport {

	protected StandInServer server;
	protected Application app;
	/**
	 * Each listener call is appended in order; awaitOutcome checks only the first entry.
	 */
	protected final List<String> outcomes = new ArrayList<String>();
	protected final IMotilityAdvertisementListener listener = new IMotilityAdvertisementListener() {
		public void onAdLoaded() {
			outcomes.add("loaded");
		}

		public void onAdFailed() {
			outcomes.add("failed");
		}
	};

	@Before
	public void startServer() throws Exception {
		server = StandInServers.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		// Cleared after every test so an ad server URL set during one test does not carry into the
		// next.
		System.clearProperty("motility.ad_server_url");
		server.stop();
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds of wall-clock time. The sleep gives background threads real
		// time, since idling the looper only runs what was already posted to it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected void awaitOutcome(String expected) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !outcomes.isEmpty();
			}
		});
		// Only the first outcome counts; anything recorded after it is ignored.
		assertEquals(expected, outcomes.get(0));
	}

	/** Waits for the next activity started from the application and returns its intent. */
	protected Intent awaitStarted() throws Exception {
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each poll sees only
				// activities not yet taken.
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Waits until a click was tracked at the given URL and the browser was opened on it. */
	protected void awaitClick(String path) throws Exception {
		Intent view = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url(path), view.getDataString());
		assertTrue(server.requests().contains("GET " + path));
	}

	/** The form body of the last request to the ad server. */
	protected String lastAdRequest() {
		List<String> requests = server.requests();
		// Scans from the newest request back and skips GETs such as click tracking. Returns null
		// when no POST was made.
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).startsWith("POST ")) {
				return requests.get(i);
			}
		}
		return null;
	}
}
