package com.zaldenia.playads.api;

/**
 * Told on the main thread what the SDK did.
 */
public interface PlayAdsListener {

	/**
	 * Sent once a type's images have been prefetched.
	 */
	void onCached(PlayAdsType type);

	void onShown(PlayAdsType type);

	void onTapped(PlayAdsPromo promo);

	void onError(Exception ex);

}
