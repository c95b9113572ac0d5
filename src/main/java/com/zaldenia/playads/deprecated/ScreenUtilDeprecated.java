/*
 * Static helpers that test the current screen against fixed pixel resolutions, using ScreenUtil's
 * width, height and orientation, and that report whether the display is extra large.
 * getTypefaceFromRes loads a font from a raw resource by copying it into a temporary file under
 * the cache directory. Typeface.createFromFile is then given that file's path.
 */
package com.zaldenia.playads.deprecated;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import com.zaldenia.playads.util.ScreenUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.droidparts.util.IOUtils;

public class ScreenUtilDeprecated {

    private static final int SCREEN_WIDTH_1080 = 1080;

    private static final int SCREEN_HEIGHT_800 = 800;

    private static final int SCREEN_HEIGHT_1196 = 1196;

    private static final int SCREEN_HEIGHT_1184 = 1184;

    private static final int SCREEN_HEIGHT_1280 = 1280;

    private static final int SCREEN_HEIGHT_1920 = 1920;

    private static final int SCREEN_WIDTH_720 = 720;

    private static final int SCREEN_WIDTH_480 = 480;

    /**
     * Same values as ActivityInfo's reverse-landscape and reverse-portrait orientation constants.
     */
    public static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;
    public static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isDisplayXLarge(Context cnt) {
        // The SDK check short-circuits first; the size bits of screenLayout are masked out and
        // compared with XLARGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && (cnt.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean is480x800Fix(Context c) {
        int w = ScreenUtil.getScreenWidth(c);
        int h = ScreenUtil.getScreenHeight(c);
        // Matches landscape only, with height 480 and width 800 or 854; the same sizes in portrait
        // return false.
        return !ScreenUtil.isPortrait(c)
                && (h == SCREEN_WIDTH_480)
                && (w == SCREEN_HEIGHT_800 || w == 854);
    }

    public static boolean is720x1280Fix(Context c) {
        int w = ScreenUtil.getScreenWidth(c);
        int h = ScreenUtil.getScreenHeight(c);
        boolean portrait = ScreenUtil.isPortrait(c);
        // Accepts 720x1280 in either orientation, but the orientation must agree with the longer
        // side; for example, landscape with height 1280 fails.
        return (!portrait && h == SCREEN_WIDTH_720 && w == SCREEN_HEIGHT_1280)
                || (portrait && h == SCREEN_HEIGHT_1280 && w == SCREEN_WIDTH_720);
    }

    public static boolean is720x1184Fix(Context c) {
        int w = ScreenUtil.getScreenWidth(c);
        int h = ScreenUtil.getScreenHeight(c);
        boolean portrait = ScreenUtil.isPortrait(c);
        return (!portrait && h == SCREEN_WIDTH_720 && w == SCREEN_HEIGHT_1184)
                || (portrait && h == SCREEN_HEIGHT_1184 && w == SCREEN_WIDTH_720);
    }

    /**
     * @return true if screen resolution is 768x1280 or 768x1196 in either
     *         orientation
     */
    public static boolean is768x1196Fix(Context c) {
        int w = ScreenUtil.getScreenWidth(c);
        int h = ScreenUtil.getScreenHeight(c);
        // Unlike the other checks, orientation is not consulted; only the pair of sizes on either
        // axis matters.
        return (w == 768 && h == SCREEN_HEIGHT_1280)
                || (h == 768 && w == SCREEN_HEIGHT_1280)
                || (h == 768 && w == SCREEN_HEIGHT_1196)
                || (w == 768 && h == SCREEN_HEIGHT_1196);
    }

    public static boolean is1080x1920Fix(Context c) {
        int w = ScreenUtil.getScreenWidth(c);
        int h = ScreenUtil.getScreenHeight(c);
        boolean portrait = ScreenUtil.isPortrait(c);
        return ((!portrait && h == SCREEN_WIDTH_1080 && w == SCREEN_HEIGHT_1920)
                || (portrait && h == SCREEN_HEIGHT_1920 && w == SCREEN_WIDTH_1080));
    }

    public static Typeface getTypefaceFromRes(final Context c, final int resource) {
        Typeface typeface = null;

        File storage = c.getCacheDir();

        // create temporary dir
        String path = storage.getAbsolutePath() + "/gmg_underground_tmp";
        File f = new File(path);
        // Returns null if the temporary directory is missing and can't be created.
        if (!f.exists() && !f.mkdirs())
            return null;
        InputStream is = c.getResources().openRawResource(resource);

        // create temporary file
        String outPath = path + "/tmp.raw";
        try {
            // The buffer is sized by available(), the bytes readable without blocking, and the
            // loop keeps reading until read returns 0 or -1.
            byte[] buffer = new byte[is.available()];
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(outPath));

            int l = 0;
            while ((l = is.read(buffer)) > 0) {
                bos.write(buffer, 0, l);
            }
            // The output is closed before createFromFile so its buffered bytes are written to the
            // file first.
            IOUtils.silentlyClose(bos);
            typeface = Typeface.createFromFile(outPath);

            // delete tmp
            File f2 = new File(outPath);
            // The file is deleted once the Typeface is created; an IOException while copying skips
            // this and leaves the result null.
            f2.delete();

        } catch (IOException e) {
        } finally {
            // The resource stream is closed on every path, including failure.
            IOUtils.silentlyClose(is);
        }
        return typeface;
    }
}
