/*
 * Robolectric tests for the app's screens: the three-tab launcher, the two channel grids that open
 * the player, the player's stream switching, and the games tab with its dialogs and ad-free
 * reward. The dialog flows press AlertDialog buttons, idle the main looper, and then check started
 * intents and stored preferences. installWithLauncher makes a package look installed and
 * launchable, and the EnglishLang shadow changes only the lang string so the games tab takes its
 * non-"ru" path.
 */
package com.melriro.new_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void launcherShowsTheThreeTabsWithHomeFirst() {
		// getCurrentActivity reports which tab activity is shown: the home tab at first, and the
		// games tab after switching to tab index 2.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = main.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		String[] labels = { "Каналы", "Ещё", "Игры" };
		for (int i = 0; i < 3; i++) {
			TextView title = (TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(labels[i], title.getText().toString());
		}
		assertTrue(main.getCurrentActivity() instanceof TabRu_home);
		host.setCurrentTab(2);
		assertTrue(main.getCurrentActivity() instanceof TabRu_games);
	}

	@Test
	public void gridCellTapStartsWatchTvWithItsPosition() {
		// The home grid has 53 cells and the extra grid has 104. Both must start WatchTV and pass
		// the clicked position under ID_TV.
		checkGrid(TabRu_home.class, 53, "Первый");
		checkGrid(TabRu_extra.class, 104, "Первый канал");
	}

	private void checkGrid(Class<? extends Activity> tab, int cells, String firstName) {
		Activity activity = Robolectric.buildActivity(tab).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		assertEquals(cells, grid.getAdapter().getCount());
		TextView name = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView1);
		assertEquals(firstName, name.getText().toString());
		// Position and id are both 7, and the started intent is expected to carry 7.
		grid.performItemClick(null, 7, 7);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WatchTV.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra(WatchTV.ID_TV, -1));
	}

	@Test
	public void watchTvPlaysTheStreamAtItsIndexAndSwitchesOnStripTap() {
		// Extra 1 selects a stream at start. Tapping strip position 2 must then change the video
		// URI, which checks that the strip index picks the stream.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchTV.class).putExtra(WatchTV.ID_TV, 1);
		WatchTV watch = Robolectric.buildActivity(WatchTV.class, intent).setup().get();
		VideoView video = (VideoView) watch.findViewById(R.id.videoView1);
		assertEquals("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:rossia1_sd.smil/playlist.m3u8",
				shadowOf(video).getVideoURIString());
		Gallery strip = (Gallery) watch.findViewById(R.id.gallery);
		assertEquals(104, strip.getAdapter().getCount());
		strip.performItemClick(null, 2, 2);
		assertEquals("http://sfe1.rt.bradburylab.tv/live/_definst_/smil:rossia2_sd.smil/playlist.m3u8",
				shadowOf(video).getVideoURIString());
	}

	private static final String GREPOLIS = "air.com.innogames.grepolis";

	@Test
	public void gamesTabPlayedGameGivesSevenAdFreeDaysOnce() throws Exception {
		// Registering a MAIN/LAUNCHER activity for the package makes the games tab treat it as
		// installed, so the positive button launches it instead of showing the not-installed
		// title.
		installWithLauncher(GREPOLIS);
		TabRu_games games = Robolectric.buildActivity(TabRu_games.class).setup().get();
		GridView grid = (GridView) games.findViewById(R.id.gridView1);
		grid.performItemClick(null, 0, 0);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Выберите действие", shadowOf(choice).getTitle().toString());
		// The positive button is the play choice; idling lets its posted work and the follow-up
		// dialog run.
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(GREPOLIS, shadowOf(games).getNextStartedActivity().getPackage());
		assertEquals("Спасибо!", latestTitle());
		long now = System.currentTimeMillis() / 1000;
		SharedPreferences own = games.getPreferences(Activity.MODE_PRIVATE);
		assertTrue(own.getBoolean(GREPOLIS, false));
		// Both stamps are in seconds and must be written within 5 seconds of now: one in the tab's
		// own preferences, and one in the shared "MY_PREFS" file that the home banner reads.
		assertTrue(now - own.getLong("subscribe", 0) < 5);
		assertTrue(now - games.getSharedPreferences("MY_PREFS", Activity.MODE_PRIVATE).getLong("subscribeIs", 0) < 5);

		// The per-package flag saved on the first play blocks a second reward, so a second tap on
		// the same game only shows the already-played title.
		grid.performItemClick(null, 0, 0);
		assertEquals("Уже сыграно", latestTitle());
	}

	@Test
	public void gamesTabGameNotInstalledOffersItsLink() {
		TabRu_games games = Robolectric.buildActivity(TabRu_games.class).setup().get();
		GridView grid = (GridView) games.findViewById(R.id.gridView1);
		// Game 1 is not installed: the positive button only reports that, and the negative button
		// opens its link with ACTION_VIEW.
		grid.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Игра не установлена", latestTitle());
		assertNull(shadowOf(games).getNextStartedActivity());

		grid.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent link = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://tracking.zaldenia.com/aff_c?offer_id=4264&aff_id=YOUR_AFF_ID", link.getDataString());
		// A stored stamp of 0, the default, shows that no ad-free time was granted.
		assertEquals(0, games.getSharedPreferences("MY_PREFS", Activity.MODE_PRIVATE).getLong("subscribeIs", 0));
	}

	@Test
	@Config(shadows = EnglishLang.class)
	public void gamesTabOpensTheLinkDirectlyWhenLangIsNotRu() {
		// When lang is not "ru", a tap opens the link at once without showing any dialog.
		TabRu_games games = Robolectric.buildActivity(TabRu_games.class).setup().get();
		((GridView) games.findViewById(R.id.gridView1)).performItemClick(null, 2, 2);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("http://tracking.zaldenia.com/aff_c?offer_id=4150&aff_id=YOUR_AFF_ID",
				shadowOf(games).getNextStartedActivity().getDataString());
	}

	/**
	 * Adds an activity component named pkg + ".Main" and gives it a MAIN/LAUNCHER filter in the
	 * shadow package manager.
	 */
	static void installWithLauncher(String pkg) throws Exception {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * The title of the most recently shown AlertDialog, as the shadow recorded it.
	 */
	static String latestTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** The resources of a build whose lang string is not "ru". */
	@Implements(Resources.class)
	public static class EnglishLang {
		/**
		 * The shadowed Resources instance that calls are forwarded to.
		 */
		@RealObject Resources real;

		@Implementation
		protected CharSequence getText(int id) {
			// Only R.string.lang is replaced. Every other id goes to the real getText through a
			// @Direct reflector, which skips the shadow and so does not call this method again.
			return id == R.string.lang ? "en" : reflector(ResourcesReflector.class, real).getText(id);
		}

		@ForType(Resources.class)
		interface ResourcesReflector {
			@Direct
			CharSequence getText(int id);
		}
	}
}
