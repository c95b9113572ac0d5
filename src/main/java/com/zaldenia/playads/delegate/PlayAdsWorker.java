/*
 * Holds the SDK's shared static state: the application context, the settings and promos loaded by
 * init, the listeners, and the work waiting for loading. init must run first, because cache and
 * the random type choice read ctx. init fetches the settings and then the promos on a background
 * thread, then publishes both on the main looper, where the queued runnables run; whenLoaded calls
 * made after that run at once. cache prefetches images on another thread and reports onCached.
 * show starts PlayAdsActivity, which later asks createDelegate for its screen.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zaldenia.playads.PlayAdsActivity;
import com.zaldenia.playads.api.PlayAdsListener;
import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.api.unity.UnityAPI;
import com.zaldenia.playads.http.Headers;
import com.zaldenia.playads.http.image.ImageFetcher;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.ImgUrlUtil;
import com.zaldenia.playads.util.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.net.http.RESTClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Does the work behind PlayAds: fetches the app's settings and promos from the PlayAds server,
 * prefetches images, opens PlayAdsActivity and tells the listeners. Main thread only.
 */
public class PlayAdsWorker {

	/**
	 * Bound to the main looper, so anything posted from the loader threads runs on the main
	 * thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final ArrayList<PlayAdsListener> listeners = new ArrayList<PlayAdsListener>();
	/**
	 * Run once the settings and promos are in; dropped if fetching them fails.
	 */
	private static final ArrayList<Runnable> pending = new ArrayList<Runnable>();

	/**
	 * The application context, so the static field never holds an activity.
	 */
	private static Context ctx;
	/**
	 * Null until the current init finishes loading; whenLoaded uses it as the loaded flag.
	 */
	private static Settings settings;
	private static List<Promo> promos;
	/**
	 * The type cacheRandom prepared, which the next showRandom shows.
	 */
	private static PlayAdsType cachedRandomType;

	private static String getServerUrl() {
		// Read from a system property on every call, so it can be set before init; otherwise the
		// built-in default is used.
		return System.getProperty("playads.server_url", "http://playads.example/api");
	}

	public static void init(Context context, final int appId, final String appSecret) {
		ctx = context.getApplicationContext();
		// Clearing both fields makes every whenLoaded call queue its work until this load
		// publishes.
		settings = null;
		promos = null;
		new Thread() {
			@Override
			public void run() {
				try {
					RESTClient client = new RESTClient(ctx);
					Headers.set(client, appSecret);
					// Both requests carry the same query; for example, appId 42 requests
					// /settings.json?app_id=42 and then /promos.json?app_id=42.
					String query = "?app_id=" + appId;
					// The settings are fetched and parsed before the promos. A failure in either
					// step skips publishing both.
					final Settings s = Settings.fromJSON(new JSONObject(
							client.get(getServerUrl() + "/settings.json" + query).body));
					final List<Promo> p = Promo.fromJSON(new JSONArray(
							client.get(getServerUrl() + "/promos.json" + query).body));
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Assigned on the main thread, which is the thread that whenLoaded
							// reads them on.
							settings = s;
							promos = p;
							// Iterates over a copy that is cleared first, so a task that queues
							// more work does not disturb this loop, and that work is kept for a
							// later load.
							ArrayList<Runnable> tasks = new ArrayList<Runnable>(pending);
							pending.clear();
							for (Runnable r : tasks) {
								r.run();
							}
						}
					});
				} catch (Exception e) {
					// The error reaches the listeners first. Both posts go through the same
					// handler, so the pending tasks are dropped only afterwards.
					postError(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							pending.clear();
						}
					});
				}
			}
		}.start();
	}

	public static void addListener(PlayAdsListener listener) {
		// Duplicates are allowed: a listener added twice is told twice, and removeListener takes
		// out one entry.
		listeners.add(listener);
	}

	public static void removeListener(PlayAdsListener listener) {
		listeners.remove(listener);
	}

	public static void cacheRandom() {
		whenLoaded(new Runnable() {
			@Override
			public void run() {
				// Chosen once the settings are in and kept for showRandom. A second cacheRandom
				// before showing overwrites it.
				cachedRandomType = nextRandomType();
				cache(cachedRandomType);
			}
		});
	}

	/**
	 * Fetches the type's images into the image cache, then tells onCached.
	 */
	public static void cache(final PlayAdsType type) {
		whenLoaded(new Runnable() {
			@Override
			public void run() {
				// Captured on the main thread, so the image thread uses the settings and promos
				// that were current then, even if init runs again meanwhile.
				final ImgUrlUtil util = new ImgUrlUtil(ctx, settings);
				final List<Promo> p = promos;
				new Thread() {
					@Override
					public void run() {
						try {
							ImageFetcher fetcher = new ImageFetcher(ctx);
							// The images are fetched one after another on this thread. An
							// exception ends the loop and is reported, and onCached is not sent.
							for (String url : util.getImgUrlsToPrefetch(type, p)) {
								fetcher.getImage(url);
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									for (PlayAdsListener l : copyListeners()) {
										l.onCached(type);
									}
								}
							});
						} catch (Exception e) {
							postError(e);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Opens the screen; without a type it takes the one cacheRandom prepared, or the next in the
	 * settings' random rotation once the settings are in.
	 */
	public static void showRandom(Activity act) {
		// Taken and cleared, so each prepared type is shown at most once. Null here lets
		// createDelegate choose.
		PlayAdsType type = cachedRandomType;
		cachedRandomType = null;
		show(act, type);
	}

	public static void show(Activity act, PlayAdsType type) {
		Intent intent = new Intent(act, PlayAdsActivity.class);
		// The enum travels as a Serializable extra, and null is stored when no type was chosen.
		intent.putExtra(PlayAdsActivity.EXTRA_TYPE, type);
		act.startActivity(intent);
	}

	// *** for PlayAdsActivity and the delegates

	public static void whenLoaded(Runnable r) {
		// Runs on the calling thread when already loaded; otherwise it waits until init's load
		// publishes or fails.
		if (settings != null) {
			r.run();
		} else {
			pending.add(r);
		}
	}

	/**
	 * The delegate for the type, or for the next random one when type is null.
	 */
	public static AbstractDelegate createDelegate(Activity act, PlayAdsType type) {
		if (type == null) {
			// Chosen by SettingsUtil from the settings, given whether the active network is
			// mobile.
			type = nextRandomType();
		}
		switch (type) {
		case COVER_FLOW:
			return new CoverFlowDelegate(act, settings, promos);
		case GAME_LIST:
			return new GameListDelegate(act, settings, promos);
		case GIFT_SCREEN:
			// The single-promo screens take the first promo. An empty list throws here, and
			// PlayAdsActivity reports that and closes.
			return new GiftScreenDelegate(act, settings, promos.get(0));
		case SCRATCH_SCREEN:
			return new ScratchScreenDelegate(act, settings, promos.get(0));
		case SLOT_MACHINE:
			return new SlotMachineDelegate(act, settings, promos);
		case MEMORY_GAME:
			return new MemoryGameDelegate(act, settings, promos);
		default:
			// Of the current enum constants, only LIGHT_WEIGHT reaches this branch.
			return new LightWeightDelegate(act, settings, promos.get(0));
		}
	}

	public static void notifyShown(PlayAdsType type) {
		for (PlayAdsListener l : copyListeners()) {
			l.onShown(type);
		}
	}

	public static void notifyTapped(Promo promo) {
		for (PlayAdsListener l : copyListeners()) {
			l.onTapped(promo);
		}
	}

	public static void notifyError(Exception e) {
		for (PlayAdsListener l : copyListeners()) {
			l.onError(e);
		}
	}

	/**
	 * Unity also hears when a screen closes.
	 */
	public static void notifyClosed(PlayAdsType type) {
		// Sent only when Unity's listener is registered; PlayAdsListener itself has no close
		// callback.
		if (listeners.contains(UnityAPI.UNITY_LISTENER)) {
			UnityAPI.notifyOnClosed(type);
		}
	}

	// *** helper

	private static PlayAdsType nextRandomType() {
		return new SettingsUtil(settings).getNextRandomType(isMobile());
	}

	private static boolean isMobile() {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or the active network is not mobile, Wi-Fi for
		// example.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static void postError(final Exception e) {
		// Posted so that errors from worker threads reach the listeners on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyError(e);
			}
		});
	}

	/**
	 * A listener may remove itself while being told.
	 */
	private static ArrayList<PlayAdsListener> copyListeners() {
		return new ArrayList<PlayAdsListener>(listeners);
	}

}
