package com.zaldenia.playads;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * droidparts' injection (run by its ArrayAdapter) loads WallpaperManager; Robolectric 4.18.1's own
 * shadow of it names android.app.wallpaper.WallpaperDescription, which android-all 15 lacks. This
 * empty shadow takes its place.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
}
