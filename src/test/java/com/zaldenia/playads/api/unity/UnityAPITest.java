/*
 * Drives UnityAPI's string-based calls through init, cache, show, closing the screen and version.
 * After each call it waits for the matching reply to appear in UnityPlayer.messages.
 * UnityPlayer.currentActivity must be set before init, as the activity the screen is started from.
 * tearDown removes UnityAPI's listener from PlayAds, so the next test starts without it.
 */
package com.zaldenia.playads.api.unity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zaldenia.playads.PlayAds;
import com.zaldenia.playads.PlayAdsActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class UnityAPITest {

	private StandInServer server;

	@After
	public void tearDown() {
		PlayAds.removeListener(UnityAPI.UNITY_LISTENER);
		server.stop();
	}

	@Test
	public void unityCallsReachPlayAdsAndHearBack() throws Exception {
		server = StandInServers.start();
		Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must be set before init; show later starts the screen from this activity.
		UnityPlayer.currentActivity = unityActivity;

		UnityAPI.init("77", "secret");
		// The reply carries the app id passed as the string "77".
		waitForMessage("PlayAdsSDKInstance.SDKReadyCallback(App id: 77.)");
		UnityAPI.cache("Smart", "portrait");
		waitForMessage("PlayAdsSDKInstance.InterstitialReadyCallback(");
		UnityAPI.show("Smart", "portrait");
		ActivityController<PlayAdsActivity> screen = Robolectric.buildActivity(
				PlayAdsActivity.class, shadowOf(unityActivity).getNextStartedActivity()).setup();
		waitForMessage("PlayAdsSDKInstance.InterstitialShownCallback(");
		// Taking the screen through pause, stop and destroy is what produces the closed callback.
		screen.pause().stop().destroy();
		waitForMessage("PlayAdsSDKInstance.InterstitialClosedCallback(");
		UnityAPI.version();
		waitForMessage("PlayAdsSDKInstance.PlayAdsVersionCallback(2.6.0)");
	}

	/**
	 * Matches by prefix, since the ready, shown and closed replies carry arguments after the
	 * parenthesis; the list is locked while it is iterated.
	 */
	private static void waitForMessage(final String start) throws Exception {
		Callable<Boolean> found = new Callable<Boolean>() {
			public Boolean call() {
				synchronized (UnityPlayer.messages) {
					for (String m : UnityPlayer.messages) {
						if (m.startsWith(start)) {
							return true;
						}
					}
				}
				return false;
			}
		};
		long end = System.currentTimeMillis() + 15000;
		while (!found.call()) {
			// On timeout, the failure message lists every message received so far.
			assertTrue("no " + start + " in " + UnityPlayer.messages, System.currentTimeMillis() < end);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

}
