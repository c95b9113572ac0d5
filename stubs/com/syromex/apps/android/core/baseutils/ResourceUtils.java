package com.syromex.apps.android.core.baseutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the outside library's ResourceUtils (com.syromex.apps.android.core.baseutils), which
 * cannot be had: reads the application's meta-data and finds resource ids in a package's R class.
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * @return the meta-data value of the given key as text, or null when there is none.
	 */
	public static String readMetaData(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData != null && metaData.get(key) != null) {
				return metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package: no meta-data
		}
		return null;
	}

	/**
	 * @return whether the package has a generated R class.
	 */
	public static boolean hasAndroidResources(String packageName) {
		try {
			Class.forName(packageName + ".R");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * @return the id of the resource of the given type and name in packageName's R class, or -1
	 *         where there is none.
	 */
	public static int getResourseIdByName(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (ClassNotFoundException e) {
			return -1;
		} catch (NoSuchFieldException e) {
			return -1;
		} catch (IllegalAccessException e) {
			return -1;
		}
	}
}
