/*
 * Builds an Intent from the extras property, resolves the activity class, and runs it under
 * Robolectric for about two seconds of real and looper time. It then draws a still-showing
 * dialog's window, or else the activity's window, into a bitmap and writes it as a PNG. Finally it
 * prints the visible texts of the activity and of the dialog, and lists the requests the local
 * server received.
 */
package com.melriro.new_tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.StandInServers;

/**
 * The start: runs the stand-in server and starts an activity under Robolectric, like "am start"
 * (-Dactivity=class, -Dextras=key=value,... with whole numbers passed as int), then saves a
 * screenshot (-Dshot, default target/screen.png) and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServers.start();
		Intent intent = new Intent();
		// Entries without "=" are skipped, and a limit of 2 keeps later "=" signs in the value, so
		// "url=a=b" gives key url and value "a=b". "-12" becomes an int and "1.5" stays a String;
		// digits beyond the int range make parseInt throw NumberFormatException.
		for (String pair : System.getProperty("extras", "").split(",")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				else intent.putExtra(kv[0], kv[1]);
			}
		}
		// Falls back to MainActivity when no activity property is given; asSubclass throws
		// ClassCastException for a class that is not an Activity.
		Class<? extends Activity> cls = Class.forName(System.getProperty("activity",
				MainActivity.class.getName())).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get();
		// Twenty rounds of a 100 ms real sleep plus 100 ms of looper time give background threads
		// and delayed posts about two seconds to finish.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog is chosen only if it is still showing; a dismissed one falls back to the
		// activity window.
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the root view; createBitmap throws
		// IllegalArgumentException when the width or height is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File shot = new File(System.getProperty("shot", "target/screen.png"));
		FileOutputStream out = new FileOutputStream(shot);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen of " + cls.getSimpleName() + " saved to " + shot.getAbsolutePath());
		printTexts(activity.getWindow().getDecorView());
		if (root != activity.getWindow().getDecorView()) {
			System.out.println("-- dialog:");
			printTexts(root);
		}
		System.out.println("-- stand-in server requests: " + server.requests());
		server.stop();
	}

	private static void printTexts(View view) {
		// Views that are not VISIBLE are skipped together with their whole subtree, and empty
		// texts are not printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
