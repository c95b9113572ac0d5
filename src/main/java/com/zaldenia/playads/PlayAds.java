/*
 * Static entry point for the ad SDK: each command first checks that it runs on the Android main
 * thread, and the cache and show commands also require an earlier init, before handing off to
 * PlayAdsWorker. The last initialised app id is the only shared state, and it doubles as the init
 * flag.
 */
package com.zaldenia.playads;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.zaldenia.playads.api.PlayAdsListener;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.delegate.PlayAdsWorker;
import com.zaldenia.playads.http.Headers;

public class PlayAds {

	/**
	 * While this holds -1, checkInited treats the SDK as not initialised.
	 */
	private static int lastAppId = -1;

	// *** commands
	public static void init(Context ctx, int appId, String appSecret) {
		checkThread();
		// Logs the same string that UnityAPI.version reports back to Unity.
		log("2.6.0");
		// A repeat call with the same app id skips worker init, even if the context or secret
		// differ.
		if (appId != lastAppId) {
			PlayAdsWorker.init(ctx, appId, appSecret);
			lastAppId = appId;
		} else {
			log("Same id, skipping init.");
		}
	}

	public static void setOEMId(String id) {
		// Unlike the other commands, this one runs with no thread or init check.
		Headers.setOEMId(id);
	}

	public static void addListener(PlayAdsListener listener) {
		checkThread();
		PlayAdsWorker.addListener(listener);
	}

	public static void removeListener(PlayAdsListener listener) {
		checkThread();
		PlayAdsWorker.removeListener(listener);
	}

	public static void cache() {
		checkThread();
		checkInited();
		PlayAdsWorker.cacheRandom();
	}

	public static void cache(PlayAdsType type) {
		checkThread();
		checkInited();
		PlayAdsWorker.cache(type);
	}

	public static void show(Activity act) {
		checkThread();
		checkInited();
		PlayAdsWorker.showRandom(act);
	}

	public static void show(Activity act, PlayAdsType type) {
		checkThread();
		checkInited();
		PlayAdsWorker.show(act, type);
	}

	// *** helper
	private static void checkThread() {
		// Compares the main looper's thread with the calling thread, so a call from any other
		// thread throws.
		boolean mainThread = (Looper.getMainLooper().getThread() == Thread
				.currentThread());
		if (!mainThread) {
			throw new RuntimeException("Has to be called on the main thread.");
		}
	}

	private static void checkInited() {
		if (lastAppId == -1) {
			throw new IllegalStateException(
					"PlayAds.init(...) has to be called first.");
		}
	}

	// *** L
	private static void log(String msg) {
		Log.i("PlayAds", msg);
	}

}
