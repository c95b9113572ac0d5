/*
 * Robolectric tests for the games catalogue screen, which loads its list over HTTP from a local
 * test server that is started before each test and stopped after it. loaded waits until the screen
 * has fetched and filled its list. The tests then check rows and the link opened by the install
 * flow, show that a loading thread changes the list only through the main looper, and check that
 * an answer that is not JSON leaves the list empty.
 */
package com.melriro.new_tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class GamesList2Test {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServers.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private GamesList2 loaded() throws InterruptedException {
		GamesList2 screen = Robolectric.buildActivity(GamesList2.class).setup().get();
		// Polls at most 100 times, 50 ms apart, about 5 s in all. It keeps waiting while the
		// server has seen no request or screen.isload is still true, and idles the main looper
		// each round so posted results are applied.
		for (int i = 0; i < 100 && (server.requests().isEmpty() || screen.isload); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A progress bar that is INVISIBLE, not GONE, is what marks the load as finished.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
		return screen;
	}

	@Test
	public void listsTheCatalogueAndATapRunsTheInstallFlow() throws Exception {
		GamesList2 screen = loaded();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("The Tribez", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Build a village of your own", ((TextView) row.findViewById(R.id.description)).getText().toString());

		list.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(server.url("/kinovk/store?id=com.gameinsight.tribez"), link.getDataString());
	}

	@Test
	public void theLoadingThreadChangesTheListAndProgressOnlyThroughTheMainThread() throws Exception {
		GamesList2 screen = loaded();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The screen is run as a Runnable on its own thread. After join the list still has 3 rows,
		// because the thread only posts its changes; idling the main looper applies them and gives
		// 6.
		Thread worker = new Thread(screen);
		worker.start();
		worker.join();
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void anAnswerThatIsNotJsonLeavesTheListEmpty() throws Exception {
		// Points the catalogue URL at a path whose answer is not JSON. It must be set before
		// loaded() builds the activity.
		System.setProperty("new_tv.games_catalog_url", server.url("/kinovk/missing"));
		ListView list = (ListView) loaded().findViewById(R.id.list);
		assertEquals(0, list.getAdapter().getCount());
	}
}
