package com.zaldenia.playads.api;

/**
 * A promo as listeners see it.
 */
public interface PlayAdsPromo {
}
