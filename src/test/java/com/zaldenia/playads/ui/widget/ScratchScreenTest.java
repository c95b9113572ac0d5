/*
 * Tests of the scratch card screen and its ScratchView. Scratching the overlay away reveals the
 * promo and its store button, and the close button sits where the surface draws it. Separately,
 * isClearedPercent counts only the scratched pixels. The first two tests open SCRATCH_SCREEN
 * through PlayAdsTestBase; the last builds a lone ScratchView over a 100x100 black overlay.
 */
package com.zaldenia.playads.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenia.playads.PlayAdsActivity;
import com.zaldenia.playads.PlayAdsTestBase;
import com.zaldenia.playads.api.PlayAdsType;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The scratch card; the test calls updateAlpha() where the view's draw thread would, as
 * Robolectric's surface gives that thread no canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchScreenTest extends PlayAdsTestBase {

	@Test
	public void scratchCardClearsAndShowsThePromo() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.SCRATCH_SCREEN);
		final ScratchView scratch = view(act, "scratch_view");
		// Touch is enabled only once the overlay is ready, so each poll calls updateAlpha before
		// checking.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				scratch.updateAlpha();
				return scratch.isTouchEnabled();
			}
		});
		assertEquals("Red Racer", ((TextView) view(act, "daily_name")).getText().toString());
		int w = act.getResources().getDisplayMetrics().widthPixels;
		int h = act.getResources().getDisplayMetrics().heightPixels;
		// Moves across the whole display in 10-pixel steps.
		for (int y = 0; y < h; y += 10) {
			for (int x = 0; x < w; x += 10) {
				scratch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
			}
		}
		// Once enough is cleared, onTouchEvent returns false for further moves, which ends the
		// scratching.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				scratch.updateAlpha();
				return !scratch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
			}
		});
		assertEquals(View.VISIBLE, ((View) view(act, "daily_store_btn")).getVisibility());
		((Button) view(act, "daily_store_btn")).performClick();
		assertEquals("tapped Red Racer", toldStartingWith("tapped "));
		assertEquals("market://details?id=com.example.game1", nextStarted(act));
		act.finish();
	}

	@Test
	public void closeButtonStandsWhereTheSurfaceDrawsItAndATapThereCloses() throws Exception {
		PlayAdsActivity act = open(PlayAdsType.SCRATCH_SCREEN);
		View close = view(act, "close_btn");
		int[] drawn = new int[2];
		int[] button = new int[2];
		((View) view(act, "scratch_view")).getLocationInWindow(drawn);
		close.getLocationInWindow(button);
		// The close button's window position must equal the origin of the scratch view.
		assertArrayEquals(drawn, button);
		View window = act.getWindow().getDecorView();
		// Taps the middle of the button, down and then up 10 ms later, through the decor view so
		// normal dispatch decides who gets it.
		float x = drawn[0] + close.getWidth() / 2f;
		float y = drawn[1] + close.getHeight() / 2f;
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
		assertTrue(act.isFinishing());
	}

	@Test
	public void clearedShareCountsOnlyScratchedPixels() {
		ScratchView view = new ScratchView(RuntimeEnvironment.getApplication());
		Bitmap overlay = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		overlay.eraseColor(Color.BLACK);
		view.setOverlayImage(overlay);
		// Nothing counts as cleared before touch is enabled, even at 1 percent.
		assertFalse(view.isClearedPercent(0.01f));
		view.setTouchEnabled(true);
		int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		// one hole in the middle, of the hole radius in overlay pixels
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0)));
		int r = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(
				com.zaldenia.playads.util.Res.dimen(RuntimeEnvironment.getApplication(),
						"al_scratch_screen_hole_radius"));
		// The expected share is the hole's area over the 100 * 100 overlay pixels; for example r =
		// 10 gives 3.14 * 100 / 10000, about 0.0314. The 0.9 and 1.1 bounds allow for edge pixels.
		float share = (float) (Math.PI * r * r / 10000);
		assertTrue(view.isClearedPercent(share * 0.9f));
		assertFalse(view.isClearedPercent(share * 1.1f));
	}

}
