/*
 * Lists the service access types, each with an identifier string and an optional special key, and
 * finds a constant for either string by linear search.
 */
package com.syromex.sdk.data;

public enum MotilityServiceAccessType {
	
	/**
	 * Only BANNERNOTIFICATION, TEXTNOTIFICATION and APPWALL carry a special key; the rest pass
	 * null.
	 */
	BANNERSMALL("banner", null), BANNERNOTIFICATION("bannerNotification", "bnfc-inapp-usage"), TEXTNOTIFICATION("notification", "tnfc-inapp-usage"), 
	RICHMEDIA("richMedia", null), APPWALL("appwall", "aw-inapp-usage"), DIALOGAD("dialogAd", null), BANNERFULLSIZE("fullsizeBanner", null), 
	VIDEOAD("video", null);
	
	private String identifier;
	private String specialkey;
	
	
	private MotilityServiceAccessType(String type, String key) {
		this.identifier = type;
		this.specialkey = key;
	}
	
	public String getIdentifier() {
		return identifier;
	}	
		
			
	
	public static MotilityServiceAccessType getAdType(String identifier) {
		for (MotilityServiceAccessType t : values()) {
			if (t.identifier.equals(identifier)) {
				return t;
			}
		}
		return null;
	}
	
	
	
	
	/**
	 * Constants without a key are skipped, so null input returns null; for example,
	 * "aw-inapp-usage" returns APPWALL.
	 */
	public static MotilityServiceAccessType getSpecialType(String specialkey) {
		for (MotilityServiceAccessType t : values()) {
			if (t.specialkey != null && t.specialkey.equals(specialkey)) {
				return t;
			}
		}
		return null;
	}
}
