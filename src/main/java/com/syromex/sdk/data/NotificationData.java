package com.syromex.sdk.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.syromex.apps.android.core.baseutils.ResourceUtils;
import com.syromex.apps.android.core.baseutils.logging.Logger;

/**
 * Holds the resource ids the host app must define for notification ads. They are read once, at
 * construction, and -1 means an id was never read.
 */
public final class NotificationData {

	private static final String TAG = NotificationData.class.getSimpleName();
	
	private int bannerLayoutResourceId = -1;
	private int textLayoutResourceId = -1;
	private int iconDrawableId = -1;
	private int notificationBanner = -1;
	private int notificationTitle = -1;
	private int notificationText = -1;
	private int notificationIcon = -1;
	
	private ApplicationInfo applicationInfo = null;
	private PackageManager packageManager = null;

	/**
	 * Constructor for Notification Data start the reading of given
	 * applicationInfo (from Context) and the reading of resources for the
	 * notifications.
	 * 
	 * @param applicationInfo
	 *            instance of application info from the context where the sdk is
	 *            running
	 * @param packageManager
	 *            instance of PackageManager for dependency injection
	 */
	public NotificationData(ApplicationInfo applicationInfo,
			PackageManager packageManager) {
		super();
		this.applicationInfo = applicationInfo;
		this.packageManager = packageManager;
		// Reading happens here, so this instance never sees resources that appear later.
		this.initializeNotificationData();
	}

	public int getBannerLayoutResourceId() {
		return bannerLayoutResourceId;
	}

	public int getTextLayoutResourceId() {
		return textLayoutResourceId;
	}

	public int getIconDrawableId() {
		return iconDrawableId;
	}

	public int getNotificationBanner() {
		return notificationBanner;
	}

	public int getNotificationTitle() {
		return notificationTitle;
	}

	public int getNotificationText() {
		return notificationText;
	}

	public int getNotificationIcon() {
		return notificationIcon;
	}

	
	
	/**
	 * This method aims to read the resource ids for the notification. Either by
	 * using the utils class or by reading the resources of the given
	 * application (from Context) through the package manager. The layouts,
	 * drawables and ids have to be defined in your resources, e.g.:
	 * motility_banner_notification.
	 */
	private void initializeNotificationData() {
		// Without applicationInfo there is no package name, so every id keeps -1.
		if (applicationInfo == null) {
			Logger.e(TAG,
					"Motility - could not read Ressources for Notifications, missing applicationInfo");
		} else {
			String packageName = applicationInfo.packageName;

			// 1. Mechanism to read resource ids; use ResourceUtils
			if (ResourceUtils.hasAndroidResources(packageName)) {
				Logger.d(
						TAG,
						"Motility - read AndroidResource with ResourceUtils: "
								+ packageName
								+ " .R$layout / .R$drawable / .R$id ");
				// Both mechanisms use the same resource names, so renaming one means changing it
				// in both places.
				bannerLayoutResourceId = ResourceUtils.getResourseIdByName(
						packageName, "layout", "motility_banner_notification");
				textLayoutResourceId = ResourceUtils.getResourseIdByName(
						packageName, "layout", "motility_text_notification");
				iconDrawableId = ResourceUtils.getResourseIdByName(packageName,
						"drawable", "motility_statusbar_icon");
				notificationBanner = ResourceUtils.getResourseIdByName(
						packageName, "id", "motility_notification_banner");
				notificationTitle = ResourceUtils.getResourseIdByName(
						packageName, "id", "motility_notification_title");
				notificationText = ResourceUtils.getResourseIdByName(
						packageName, "id", "motility_notfication_text");
				notificationIcon = ResourceUtils.getResourseIdByName(
						packageName, "id", "motility_notification_icon");
			}
			// 2. Mechanism to read resource ids; use direct read from package
			// manager
			if (bannerLayoutResourceId == -1) {
				// Only the banner layout id decides whether the fallback runs. If it was found,
				// any other id the first mechanism left at -1 stays -1.
				if (packageManager == null) {
					Logger.e(
							TAG,
							"Motility - could not read Ressources for Notifications with fallback, missing packageManager");
				} else {
					try {
						Logger.d(
								TAG,
								"Motility - read AppRessources direct: "
										+ packageName
										+ " .R$layout / .R$drawable / .R$id ");
						// This throws before any id is assigned, so on NameNotFoundException all
						// ids keep -1.
						Resources res = packageManager
								.getResourcesForApplication(applicationInfo);
						// getIdentifier returns 0 when no resource matches, so after this fallback
						// a missing resource reads as 0, not -1.
						bannerLayoutResourceId = res.getIdentifier(
								"motility_banner_notification", "layout",
								packageName);
						textLayoutResourceId = res.getIdentifier(
								"motility_text_notification", "layout",
								packageName);
						iconDrawableId = res.getIdentifier(
								"motility_statusbar_icon", "drawable",
								packageName);
						notificationBanner = res.getIdentifier(
								"motility_notification_banner", "id",
								packageName);
						notificationTitle = res.getIdentifier(
								"motility_notification_title", "id",
								packageName);
						notificationText = res.getIdentifier(
								"motility_notfication_text", "id", packageName);
						notificationIcon = res.getIdentifier(
								"motility_notification_icon", "id", packageName);
					} catch (PackageManager.NameNotFoundException e) {
						Logger.e(TAG, "Motility - Ressource not found");
					}
				}
			}
		}
	}
}
