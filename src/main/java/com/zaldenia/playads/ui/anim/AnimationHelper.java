/*
 * Plays fade animation resources, looked up by name, on a view, with a 500 ms default duration.
 * Fade-out leaves visibility unchanged, while fade-in also makes the view visible. A cross-fade
 * starts both fades at once with the default duration.
 */
package com.zaldenia.playads.ui.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.zaldenia.playads.util.Res;

/**
 * Helper class for wrapping View visibility with simple fade in/out animations
 */
public class AnimationHelper {

    private static final int STANDARD_DURATION = 500;

    public static void fadeOut(View v, int duration) {
        Context ctx = v.getContext();
        Animation fadeOutAnim = Res.animation(ctx, "al_fade_out");
        // Fill-after keeps the faded end state on screen once the animation ends, because
        // visibility is never changed for fade-out.
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setDuration(duration);

        v.startAnimation(fadeOutAnim);
    }

    public static void fadeOut(View v) {
        fadeOut(v, STANDARD_DURATION);
    }

    public static void fadeIn(View v, int duration) {
        Context ctx = v.getContext();
        Animation fadeInAnim = Res.animation(ctx, "al_fade_in");

        fadeInAnim.setDuration(duration);

        v.startAnimation(fadeInAnim);
        // Set after the animation starts, so a view that was hidden shows up while the fade-in
        // runs.
        v.setVisibility(View.VISIBLE);
    }

    public static void fadeIn(View v) {
        fadeIn(v, STANDARD_DURATION);
    }

    public static void crossFade(View viewFadeIn, View viewFadeOut) {
        fadeOut(viewFadeOut);
        fadeIn(viewFadeIn);
    }

}
