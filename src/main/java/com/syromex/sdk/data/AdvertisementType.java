/*
 * Lists the ad types, each tied to a fixed identifier string, and finds the constant for an
 * identifier by linear search.
 */
package com.syromex.sdk.data;

public enum AdvertisementType {

	RICHMEDIA("richMedia"), APPWALL("appwall"), DIALOGAD("dialogAd"), BANNERFULLSIZE("fullsizeBanner"), VIDEOAD("video");
	
	private String identifier;
	
	private AdvertisementType(String identifier) {
		this.identifier = identifier;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	
	
	/**
	 * The match is exact and case-sensitive; an unknown or null identifier returns null.
	 */
	public static AdvertisementType getBannerByType(String identifier) {
		for (AdvertisementType t : values()) {
			if (t.identifier.equals(identifier)) {
				return t;
			}
		}
		return null;
	}
	
}
