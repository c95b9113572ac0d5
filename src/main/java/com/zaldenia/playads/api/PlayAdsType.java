package com.zaldenia.playads.api;

/**
 * The promo screens PlayAds can show.
 */
public enum PlayAdsType {
	/**
	 * Types not matched in PlayAdsWorker.createDelegate get a LightWeightDelegate.
	 */
	COVER_FLOW, GAME_LIST, GIFT_SCREEN, LIGHT_WEIGHT, MEMORY_GAME, SCRATCH_SCREEN, SLOT_MACHINE
}
