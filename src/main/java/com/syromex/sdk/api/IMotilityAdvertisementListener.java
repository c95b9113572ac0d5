package com.syromex.sdk.api;

/**
 * Neither callback carries data; the app learns only whether retrieval succeeded.
 */
public interface IMotilityAdvertisementListener {

	/**
	 * Triggered when an advertisement is successfully retrieved.
	 */
	public abstract void onAdLoaded();
	
	/**
	 * Triggered when retrieval of advertisement failed.
	 */
	public abstract void onAdFailed();
	
}
