package com.syromex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.syromex.sdk.data.AdvertisementType;
import com.syromex.sdk.data.MotilityServiceAccessType;
import com.syromex.sdk.data.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shared helpers of the SDK: the request parameters for the ad server, the conversion of requested
 * types, the cache of downloaded images and the opening of click targets.
 */
public final class AdvertisementManager {

	/** images of full-size banners and video previews by their path, read by AdvertisementActivity */
	private static final Map<String, Drawable> imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());

	/**
	 * Only static helpers; nothing creates an instance.
	 */
	private AdvertisementManager() {
	}

	/**
	 * The shared map itself is returned, not a copy. Single calls are synchronized, but iterating
	 * it needs a lock on the map.
	 */
	public static Map<String, Drawable> getImageCache() {
		return imageCache;
	}

	/**
	 * @return a new, mutable list of the service types for the given ad types followed by those for
	 *         the given special keys; either list may be null, unknown keys are left out.
	 */
	public static List<MotilityServiceAccessType> convertToServiceType(List<AdvertisementType> adTypes, List<String> specialKeys) {
		List<MotilityServiceAccessType> types = new ArrayList<MotilityServiceAccessType>();
		if (adTypes != null) {
			for (AdvertisementType adType : adTypes) {
				// Ad types are matched by identifier. Those with no service type are dropped, so
				// the result can be shorter than the input.
				MotilityServiceAccessType type = MotilityServiceAccessType.getAdType(adType.getIdentifier());
				if (type != null) {
					types.add(type);
				}
			}
		}
		// Special keys follow the ad types, and each list keeps its own order.
		if (specialKeys != null) {
			for (String key : specialKeys) {
				MotilityServiceAccessType type = MotilityServiceAccessType.getSpecialType(key);
				if (type != null) {
					types.add(type);
				}
			}
		}
		return types;
	}

	/**
	 * @return the name-value pairs posted to the ad server: publisher id, requested types,
	 *         keywords, page id, test mode, user data, device and the custom fields.
	 */
	public static List<NameValuePair> createRequestData(List<String> keywords, List<MotilityServiceAccessType> ads,
			String pageIdentifier, UserData userdata, Boolean testmode, String publisherId, Context context,
			List<NameValuePair> customFields) {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// Always added, even when publisherId is null.
		data.add(new BasicNameValuePair("publisherId", publisherId));
		if (ads != null) {
			for (MotilityServiceAccessType type : ads) {
				// One adType pair per requested type, so the name repeats; for example, two types
				// give two adType entries.
				data.add(new BasicNameValuePair("adType", type.getIdentifier()));
			}
		}
		if (keywords != null) {
			for (String keyword : keywords) {
				data.add(new BasicNameValuePair("keyword", keyword));
			}
		}
		if (pageIdentifier != null) {
			data.add(new BasicNameValuePair("pageIdentifier", pageIdentifier));
		}
		// A null testmode counts as false, so the value is always "true" or "false".
		data.add(new BasicNameValuePair("testmode", String.valueOf(Boolean.TRUE.equals(testmode))));
		if (userdata != null) {
			if (userdata.getYob() != null) {
				data.add(new BasicNameValuePair("yob", userdata.getYob().toString()));
			}
			if (userdata.getGender() != null) {
				data.add(new BasicNameValuePair("gender", userdata.getGender()));
			}
			if (userdata.getGeo() != null) {
				// String.valueOf gives "null" when the geo data has no type.
				data.add(new BasicNameValuePair("geoType", String.valueOf(userdata.getGeo().getType())));
			}
		}
		// context is the only argument used without a null check.
		data.add(new BasicNameValuePair("appPackage", context.getPackageName()));
		data.add(new BasicNameValuePair("deviceManufacturer", Build.MANUFACTURER));
		data.add(new BasicNameValuePair("deviceModel", Build.MODEL));
		data.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
		data.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
		if (customFields != null) {
			// Custom fields go last. They follow earlier pairs of the same name rather than
			// replacing them.
			data.addAll(customFields);
		}
		return data;
	}

	/**
	 * Opens the click target in the browser; it runs in a new task, as context need not be an
	 * Activity.
	 */
	public static void triggerClickIntent(String url, Context context) {
		// url must not be null. If no activity handles it, startActivity throws
		// ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
