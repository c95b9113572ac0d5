/*
 * Receives either the loaded banner list with its cache details or the loading error.
 */
package ru.vellavio.adwired;

import java.util.ArrayList;

public interface IAWCoreUpdaterListener {
	public void onCoreLoadedListener(ArrayList<AWBannerListItem> banners, String cache_filename, int auser, int version);
	public void onCoreErrorDuringLoading(Exception err);
}
