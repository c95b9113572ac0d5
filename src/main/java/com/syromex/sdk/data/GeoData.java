package com.syromex.sdk.data;

/**
 * The user's location data handed on with UserData; its type tells where the location comes from.
 */
public class GeoData {

	/**
	 * USER is the only source; type stays null until it is set.
	 */
	public enum LocationType {USER};

	private LocationType type;

	public LocationType getType() {
		return type;
	}

	public void setType(LocationType type) {
		this.type = type;
	}
}
