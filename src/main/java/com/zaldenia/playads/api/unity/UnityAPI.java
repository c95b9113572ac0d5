/*
 * Bridges Unity's Android player to PlayAds through reflection: each command from Unity is wrapped
 * in a Runnable and posted to the UI thread of the player's current activity, because PlayAds
 * rejects calls made off the main thread. Results flow back through UNITY_LISTENER, which turns
 * listener events into UnitySendMessage calls to the PlayAdsSDKInstance object. The UnityPlayer
 * class, its currentActivity field and its UnitySendMessage method are each looked up once and
 * cached in static fields, and any reflection failure is rethrown as a RuntimeException.
 */
package com.zaldenia.playads.api.unity;

import android.app.Activity;

import com.zaldenia.playads.PlayAds;
import com.zaldenia.playads.api.PlayAdsListener;
import com.zaldenia.playads.api.PlayAdsPromo;
import com.zaldenia.playads.api.PlayAdsType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.droidparts.inner.ReflectionUtils;

public class UnityAPI {

	private static Class<?> unityPlayerClass;
	private static Field currentActivity;
	private static Method unitySendMessage;

	// *** public
	public static final PlayAdsListener UNITY_LISTENER = new PlayAdsListener() {

		// Each event goes out under its own callback key, carrying the type, the promo or the
		// exception message as text.
		@Override
		public void onCached(PlayAdsType type) {
			sendUnityCallback("InterstitialReadyCallback", type.toString());
		}

		@Override
		public void onShown(PlayAdsType type) {
			sendUnityCallback("InterstitialShownCallback", type.toString());
		}

		@Override
		public void onTapped(PlayAdsPromo promo) {
			sendUnityCallback("InterstitialClickedCallback", promo.toString());
		}

		@Override
		public void onError(Exception ex) {
			sendUnityCallback("InterstitialFailedCallback", ex.getMessage());
		}

	};

	public static void init(final String appId, final String appSecret) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Integer.valueOf throws NumberFormatException on a non-numeric id, and it does so
				// before the listener is added or SDKReadyCallback is sent.
				PlayAds.init(getUnityActivity(), Integer.valueOf(appId),
						appSecret);
				PlayAds.addListener(UNITY_LISTENER);
				sendUnityCallback("SDKReadyCallback",
						String.format("App id: %s.", appId));
			}
		};
		runOnUIThread(r);
	}

	public static void cache(final String typeStr, final String orientationStr) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Only the exact string "Smart" selects the random cache path, and a null string
				// takes the other branch.
				if (isRandom(typeStr)) {
					PlayAds.cache();
				} else {
					PlayAds.cache(getType(typeStr));
				}
			}
		};
		runOnUIThread(r);
	}

	public static void show(final String typeStr, final String orientationStr) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Same "Smart" rule as cache; the Unity activity is looked up again at show time.
				if (isRandom(typeStr)) {
					PlayAds.show(getUnityActivity());
				} else {
					PlayAds.show(getUnityActivity(), getType(typeStr));
				}
			}
		};
		runOnUIThread(r);
	}

	public static void version() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				sendUnityCallback("PlayAdsVersionCallback", "2.6.0");
			}
		};
		runOnUIThread(r);
	}

	// *** internal

	public static void notifyOnClosed(PlayAdsType type) {
		// Runs on the caller's thread, unlike the commands above, which are posted to the UI
		// thread.
		sendUnityCallback("InterstitialClosedCallback", type.toString());
	}

	// *** helper
	private static boolean isRandom(String typeStr) {
		return "Smart".equals(typeStr);
	}

	private static PlayAdsType getType(String typeStr) {
		return PlayAdsType.LIGHT_WEIGHT;
	}

	private static void runOnUIThread(Runnable r) {
		// The Unity activity must be non-null here; when already on the UI thread, runOnUiThread
		// runs the task at once.
		getUnityActivity().runOnUiThread(r);
	}

	private static Activity getUnityActivity() {
		if (currentActivity == null) {
			try {
				currentActivity = getUnityPlayerClass().getField(
						"currentActivity");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		try {
			// currentActivity is a static field, so it is read with a null receiver; the Field
			// object is cached but the activity is read anew on every call.
			return (Activity) currentActivity.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void sendUnityCallback(String key, String val) {
		if (unitySendMessage == null) {
			try {
				unitySendMessage = getUnityPlayerClass().getMethod(
						"UnitySendMessage", String.class, String.class,
						String.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		try {
			// UnitySendMessage is static and is invoked with a null receiver; the target object
			// name is fixed and only the key and value vary.
			unitySendMessage.invoke(null, "PlayAdsSDKInstance", key, val);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Class<?> getUnityPlayerClass() {
		// Loaded on first use by either lookup and reused after that.
		if (unityPlayerClass == null) {
			unityPlayerClass = ReflectionUtils
					.classForName("com.unity3d.player.UnityPlayer");
		}
		return unityPlayerClass;
	}

}
