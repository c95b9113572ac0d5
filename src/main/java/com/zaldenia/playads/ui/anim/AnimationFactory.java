package com.zaldenia.playads.ui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

/**
 * Card flip and blink animations.
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/**
	 * Shrinks the shown side to a line and widens the other one out of it.
	 */
	public static void flipTransition(ViewFlipper flipper, FlipDirection dir, long duration) {
		// Scales only the width, about the centre, so the shown side narrows to a vertical line
		// while its height stays at 1.
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(duration);
		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(duration);
		// The incoming side waits for the outgoing one to finish, so a whole flip takes twice
		// duration.
		in.setStartOffset(duration);
		flipper.setOutAnimation(out);
		flipper.setInAnimation(in);
		if (dir == FlipDirection.LEFT_RIGHT) {
			flipper.showNext();
		} else {
			flipper.showPrevious();
		}
	}

	/**
	 * Fades out and back in count times within duration.
	 */
	public static Animation getBlinkAnimation(long duration, int count) {
		Animation anim = new AlphaAnimation(1f, 0f);
		// Each fade lasts duration / (2 * count), e.g. 1000 ms with count 2 gives four fades of
		// 250 ms. count must be positive, since 0 divides by zero.
		anim.setDuration(duration / (count * 2));
		anim.setRepeatMode(Animation.REVERSE);
		// count * 2 - 1 repeats plus the first run make 2 * count fades. REVERSE makes every
		// second one fade back in, so the view ends opaque.
		anim.setRepeatCount(count * 2 - 1);
		return anim;
	}

}
