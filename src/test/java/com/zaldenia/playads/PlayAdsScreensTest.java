/*
 * Robolectric tests of each PlayAds screen type opened through open(): the game list, cover flow,
 * gift, lightweight image, memory game and slot machine. They run with native graphics. Each test
 * checks the text shown from the server's promos, and that a tap reports onTapped and starts a
 * market link. Timed animations are moved on with idle, which advances the main looper's clock.
 * Image loads need waitFor, because they finish in real time. The slot machine tests reach private
 * fields and a private method of the activity's delegate by reflection.
 */
package com.zaldenia.playads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.adapter.MemoryGameAdapter;
import com.zaldenia.playads.ui.widget.wheel.WheelView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayAdsScreensTest extends PlayAdsTestBase {

	@Test
	public void gameListRowOpensItsPromo() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.GAME_LIST);
		ListView list = view(act, "list");
		// The server's promos fill four rows; row 1 holds the second one, Green Farm.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getChildAt(1);
		assertEquals("Green Farm", ((TextView) row.findViewById(
				com.zaldenia.playads.util.Res.id(act, "row_game_name"))).getText().toString());
		// The tap must tell the listener first and then open the store link of game2.
		list.performItemClick(row, 1, 1);
		assertTrue(told.contains("tapped Green Farm"));
		assertEquals("market://details?id=com.example.game2", nextStarted(act));
	}

	@Test
	public void coverFlowTitleFollowsTheMiddleCoverAndDownloadOpensIt() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.COVER_FLOW);
		// The title shown is that of the middle cover, Blue Diver, and download opens its link for
		// game3.
		assertEquals("Blue Diver", ((TextView) view(act, "game_title")).getText().toString());
		waitForImage((ImageView) view(act, "view_bg"));
		((Button) view(act, "download_btn")).performClick();
		assertEquals("market://details?id=com.example.game3", nextStarted(act));
	}

	@Test
	public void giftLeadsToTheScratchCard() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.GIFT_SCREEN);
		assertEquals("A gift for you! Tap to open",
				((TextView) view(act, "presents_label")).getText().toString());
		// Waits until the background image has loaded before tapping it.
		waitForImage((ImageView) view(act, "presents_background"));
		((View) view(act, "presents_background")).performClick();
		// Tapping the gift finishes this screen and starts another PlayAdsActivity whose type
		// extra is SCRATCH_SCREEN.
		assertTrue(act.isFinishing());
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(PlayAdsType.SCRATCH_SCREEN, next.getSerializableExtra(PlayAdsActivity.EXTRA_TYPE));
	}

	@Test
	public void lightWeightImageOpensThePromo() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.LIGHT_WEIGHT);
		ImageView image = view(act, "lightweight_image");
		waitForImage(image);
		image.performClick();
		assertEquals("tapped Red Racer", toldStartingWith("tapped "));
		assertEquals("market://details?id=com.example.game1", nextStarted(act));
	}

	@Test
	public void memoryGameTurnsBackAMismatchAndWinsOnAMatch() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.MEMORY_GAME);
		GridView grid = view(act, "memory_grid");
		MemoryGameAdapter adapter = (MemoryGameAdapter) grid.getAdapter();
		// Sixteen cards; the searches below need at least one promo to appear twice, or first
		// stays -1.
		assertEquals(16, adapter.getCount());
		// a card whose promo is on the board twice, its twin, and a card of another promo
		int first = -1;
		int same = -1;
		int other = -1;
		// Stops at the first pair with equal names, so first is always less than same.
		for (int i = 0; i < 16 && same < 0; i++) {
			for (int j = i + 1; j < 16 && same < 0; j++) {
				if (adapter.getItem(i).getName().equals(adapter.getItem(j).getName())) {
					first = i;
					same = j;
				}
			}
		}
		// Picks the first card whose name differs from the pair's, which can never be part of the
		// pair.
		for (int i = 0; i < 16 && other < 0; i++) {
			if (!adapter.getItem(i).getName().equals(adapter.getItem(first).getName())) {
				other = i;
			}
		}
		flipper(grid, first).performClick();
		flipper(grid, other).performClick();
		// After a mismatch the second card still shows its face (child 1); only a delay turns it
		// back.
		assertEquals(1, flipper(grid, other).getDisplayedChild());
		// After 600 ms on the looper's clock both cards are back on child 0, and a mismatch
		// reports no tap.
		idle(600);
		assertEquals(0, flipper(grid, first).getDisplayedChild());
		assertEquals(0, flipper(grid, other).getDisplayedChild());
		assertEquals(null, toldStartingWith("tapped "));

		flipper(grid, first).performClick();
		flipper(grid, same).performClick();
		// Advances the clock 600 ms in two steps, then expects the matched pair to have reported
		// its promo and opened a link.
		idle(300);
		idle(300);
		assertEquals("tapped " + adapter.getItem(first).getName(), toldStartingWith("tapped "));
		assertNotNull(nextStarted(act));
	}

	@Test
	public void slotMachineWheelsSpinAndStop() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.SLOT_MACHINE);
		// Advances 600 ms after opening; the margin and status checks below are read after this.
		idle(600);
		TextView status = view(act, "slots_info_bar");
		Button spin = view(act, "btn_shuffle");
		assertEquals("Spin to win!", status.getText().toString());
		// the 320x470 mdpi screen scales the 480 base height by 470 / 480
		assertMargins(act, 97, 29);
		spin.performClick();
		assertEquals("Spinning...", status.getText().toString());
		assertFalse(spin.isEnabled());
		// 4500 ms covers the whole spin; the result may be either outcome, so both are accepted.
		idle(4500);
		String after = status.getText().toString();
		assertTrue(after, after.equals("Try again") || after.equals("You won!"));
		act.finish();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void slotMachineMarginsScaleOnA720x1280Screen() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.SLOT_MACHINE);
		idle(600);
		// 50 * 2 * 2 * 1280 / 480, halved on this screen; 30 * 2 * 1280 / 480
		assertMargins(act, 266, 160);
		act.finish();
	}

	private void assertMargins(PlayAdsActivity act, int statusTop, int buttonBottom) {
		// Margins are compared in pixels of the current screen configuration, so each caller
		// passes its own expected values.
		assertEquals(statusTop, ((ViewGroup.MarginLayoutParams) ((View) view(act, "slots_info_layout"))
				.getLayoutParams()).topMargin);
		assertEquals(buttonBottom, ((ViewGroup.MarginLayoutParams) ((View) view(act, "btn_shuffle"))
				.getLayoutParams()).bottomMargin);
		// the status text ends above the wheel panel
		View wheels = (View) ((View) view(act, "slot_1")).getParent();
		assertTrue(((View) view(act, "slots_info_layout")).getBottom() <= wheels.getTop());
	}

	@Test
	public void slotMachineForcedWinLandsAllWheelsOnAGameAndOpensIt() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.SLOT_MACHINE);
		idle(600);
		// Reads the private delegate of the activity, whose wheels and win index drive the checks.
		Object delegate = field(act, "delegate");
		Method shuffleWheel = delegate.getClass().getDeclaredMethod("shuffleWheel",
				WheelView.class, boolean.class, int.class, boolean.class);
		shuffleWheel.setAccessible(true);
		for (String wheel : new String[] { "wheel1", "wheel2", "wheel3" }) {
			// Calls the private shuffleWheel on each of the three wheels with false, 1000 and
			// true. The checks below show that all three then land on winGameIndex.
			shuffleWheel.invoke(delegate, field(delegate, wheel), false, 1000, true);
		}
		// 1200 ms lets all the spins stop and show the win; the tap is reported only later.
		idle(1200);
		assertEquals("You won!", ((TextView) view(act, "slots_info_bar")).getText().toString());
		int winIndex = (Integer) field(delegate, "winGameIndex");
		for (String wheel : new String[] { "wheel1", "wheel2", "wheel3" }) {
			assertEquals(winIndex, ((WheelView) field(delegate, wheel)).getCurrentItem());
		}
		assertEquals(null, toldStartingWith("tapped "));
		// A further 2100 ms after the win, the screen reports the tap and opens a market link.
		idle(2100);
		assertTrue(toldStartingWith("tapped ") != null);
		assertTrue(nextStarted(act).startsWith("market://details?id=com.example.game"));
		act.finish();
	}

	private static Object field(Object obj, String name) throws Exception {
		// getDeclaredField looks only in the runtime class, so the field must be declared there
		// and not in a superclass.
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	private static ViewFlipper flipper(GridView grid, int pos) {
		// getChildAt counts visible children only, so the adapter position is shifted by the first
		// visible one; a card scrolled out of view gives null.
		View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
		return (ViewFlipper) cell.findViewById(com.zaldenia.playads.util.Res.id(grid.getContext(),
				"al_memory_flipper"));
	}

	private static void waitForImage(final ImageView iv) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return iv.getDrawable() != null;
			}
		});
	}

}
