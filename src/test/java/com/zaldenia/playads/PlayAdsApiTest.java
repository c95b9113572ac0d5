/*
 * Robolectric tests of the static PlayAds API: init, cache, show, the listener callbacks and the
 * close button. PlayAdsTestBase has already called init with a new app id before each test, so
 * every test starts after the settings and promos fetch. Each test then waits on the messages the
 * listener recorded.
 */
package com.zaldenia.playads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zaldenia.playads.api.PlayAdsType;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayAdsApiTest extends PlayAdsTestBase {

	@Test
	public void initFetchesSettingsAndPromos() throws Exception {
		open(PlayAdsType.GAME_LIST);
		// Init fetches the settings first and the promos second, so the order of the first two
		// requests is fixed.
		assertTrue(server.requests().get(0).startsWith("GET /playads/settings.json?app_id="));
		assertTrue(server.requests().get(1).startsWith("GET /playads/promos.json?app_id="));
	}

	@Test
	public void cacheFetchesTheTypesImagesAndTellsOnCached() throws Exception {
		PlayAds.cache(PlayAdsType.SCRATCH_SCREEN);
		waitFor(told("cached SCRATCH_SCREEN"));
		assertTrue(server.requests().contains("GET /playads/img/wrap_portrait.png"));
		assertTrue(server.requests().contains("GET /playads/img/promo_portrait.png"));
	}

	@Test
	public void showWithoutTypeShowsTheTypeCacheChose() throws Exception {
		PlayAds.cache();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toldStartingWith("cached ") != null;
			}
		});
		// The type that PlayAds.cache() picked on its own, taken from the text after the "cached "
		// prefix.
		String cached = toldStartingWith("cached ").substring("cached ".length());
		PlayAds.show(host);
		start(shadowOf(host).getNextStartedActivity());
		assertEquals("shown " + cached, toldStartingWith("shown "));
	}

	@Test
	public void failedInitTellsOnError() throws Exception {
		// Points PlayAds at a path the server does not serve, so this second init, after the one
		// in set-up, must report through onError.
		System.setProperty("playads.server_url", server.url("/missing"));
		PlayAds.init(host, 1, "secret");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toldStartingWith("error ") != null;
			}
		});
	}

	@Test
	public void closeButtonClosesTheScreen() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.LIGHT_WEIGHT);
		View close = view(act, "close_btn");
		close.performClick();
		assertTrue(act.isFinishing());
	}

	/**
	 * Builds a waitFor condition that holds once exactly this message has been recorded.
	 */
	private Callable<Boolean> told(final String what) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return told.contains(what);
			}
		};
	}

}
