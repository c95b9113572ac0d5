package com.zaldenia.playads.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Simple screen utils. Non-instantiable.
 */
public class ScreenUtil {

    private static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;

    /**
     * True if {@link Activity} has orientation default portrait or reverse
     * portrait.
     */
    public static boolean isPortrait(Context ctx) {
        // Square and undefined orientations count as not portrait.
        switch (ctx.getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
        case SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            return true;
        default:
            return false;
        }
    }

    /**
     * Check whether an {@link Activity} is currently displayed in full-screen
     * mode. Unity activities are always treated as full-screen.
     */
    public static boolean isFullScreen(final Activity act) {
        boolean fullScreen = true;
        // Detected by package-name prefix only. Such apps skip the window flag check.
        boolean unityActivity = act.getPackageName().startsWith("com.unity3d");
        if (!unityActivity) {
            int flags = act.getWindow().getAttributes().flags;
            // Only FLAG_FULLSCREEN is checked. System UI visibility flags are not considered.
            fullScreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }
        return fullScreen;
    }

    public static int getScreenDensity(final Context ctx) {
        DisplayMetrics met = ctx.getResources().getDisplayMetrics();
        // Dots per inch, for example 160 on a medium-density screen.
        return met.densityDpi;
    }

    /**
     * Physical pixels from the display metrics of this context's resources.
     */
    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    private ScreenUtil() {
        // instantiation prohibited
    }

}
