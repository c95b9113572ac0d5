/*
 * Parses the server's promo array into a list, one Promo per element and in order, and exposes the
 * values read-only. There are no setters, so a Promo is only ever filled by fromJSON.
 */
package com.zaldenia.playads.model;

import com.zaldenia.playads.api.PlayAdsPromo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A promoted game from the PlayAds server. The JSON keys are the field names.
 */
public class Promo implements PlayAdsPromo {

	private int id;
	private String name;
	private String promoText;
	private String iconUrl;
	private String portraitImage;
	private String landscapeImage;
	private String lightweightPortraitImage;
	private String lightweightLandscapeImage;
	private String storeUrl;

	/**
	 * An empty array gives an empty list, not null.
	 */
	public static ArrayList<Promo> fromJSON(JSONArray arr) throws JSONException {
		ArrayList<Promo> list = new ArrayList<Promo>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			Promo p = new Promo();
			// Every key except promoText is required. A missing or wrongly typed key throws
			// JSONException, which fails the whole list, so one bad element loses every promo.
			p.id = obj.getInt("id");
			p.name = obj.getString("name");
			// Optional: when promoText is absent, optString gives an empty string instead of
			// throwing.
			p.promoText = obj.optString("promoText");
			p.iconUrl = obj.getString("iconUrl");
			p.portraitImage = obj.getString("portraitImage");
			p.landscapeImage = obj.getString("landscapeImage");
			p.lightweightPortraitImage = obj.getString("lightweightPortraitImage");
			p.lightweightLandscapeImage = obj.getString("lightweightLandscapeImage");
			p.storeUrl = obj.getString("storeUrl");
			list.add(p);
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPromoText() {
		return promoText;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPortraitImage() {
		return portraitImage;
	}

	public String getLandscapeImage() {
		return landscapeImage;
	}

	public String getLightweightPortraitImage() {
		return lightweightPortraitImage;
	}

	public String getLightweightLandscapeImage() {
		return lightweightLandscapeImage;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	@Override
	public String toString() {
		// Only the name, so logs and string conversions show the game's name.
		return name;
	}

}
