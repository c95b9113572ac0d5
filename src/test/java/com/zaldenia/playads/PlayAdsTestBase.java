package com.zaldenia.playads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zaldenia.playads.api.PlayAdsListener;
import com.zaldenia.playads.api.PlayAdsPromo;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.util.Res;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.StandInServer;
import standin.StandInServers;

/**
 * Starts the stand-in server, points PlayAds at it, inits PlayAds from a host activity and
 * records what the listener is told.
 */
public abstract class PlayAdsTestBase {

	/**
	 * Static and incremented before each init, so every test in a run inits PlayAds with a new app
	 * id, starting at 1001.
	 */
	private static int appId = 1000;

	protected StandInServer server;
	protected Activity host;
	/**
	 * Iterating a synchronized list must hold its lock, as toldStartingWith does.
	 */
	protected final List<String> told = Collections.synchronizedList(new ArrayList<String>());

	private final PlayAdsListener listener = new PlayAdsListener() {
		public void onCached(PlayAdsType type) {
			told.add("cached " + type);
		}

		public void onShown(PlayAdsType type) {
			told.add("shown " + type);
		}

		public void onTapped(PlayAdsPromo promo) {
			told.add("tapped " + promo);
		}

		public void onError(Exception ex) {
			told.add("error " + ex);
		}
	};

	@Before
	public void startPlayAds() throws Exception {
		server = StandInServers.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Added before init so that callbacks caused by init itself are recorded.
		PlayAds.addListener(listener);
		PlayAds.init(host, ++appId, "secret");
	}

	@After
	public void stopPlayAds() {
		// Listeners are registered on the PlayAds class rather than on the test instance. Removing
		// this one keeps it from recording events from later tests.
		PlayAds.removeListener(listener);
		server.stop();
	}

	/** Shows the type from the host, as an app would, and starts the screen that asks for. */
	protected PlayAdsActivity open(PlayAdsType type) throws Exception {
		PlayAds.show(host, type);
		return start(shadowOf(host).getNextStartedActivity());
	}

	protected PlayAdsActivity start(Intent intent) throws Exception {
		PlayAdsActivity act = Robolectric.buildActivity(PlayAdsActivity.class, intent).setup().get();
		// Returns only once onShown was told, which can take up to the 15 second limit of waitFor.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toldStartingWith("shown ") != null;
			}
		});
		return act;
	}

	protected String toldStartingWith(String prefix) {
		synchronized (told) {
			for (String s : told) {
				// Returns the earliest matching message; later ones with the same prefix are
				// ignored.
				if (s.startsWith(prefix)) {
					return s;
				}
			}
		}
		return null;
	}

	/** The data of the next activity the screen started, such as a store link. */
	protected static String nextStarted(Activity act) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity act, String idName) {
		return (T) act.findViewById(Res.id(act, idName));
	}

	protected static void idle(long millis) {
		// Advances the main looper's clock and runs the tasks falling due, so delays run without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until cond holds (background fetches need real time). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// Allows 15 seconds of wall-clock time. The sleep lets background fetches make real
		// progress between looper runs.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(20);
			Thread.sleep(20);
		}
	}

}
