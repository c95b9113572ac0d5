/*
 * Holds one settings image as a portrait URL and a landscape URL. The package-private fromJSON
 * turns an array of such objects into a list, in order, which Settings uses to fill its asset
 * lists.
 */
package com.zaldenia.playads.model.settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An image from the settings, in both orientations.
 */
public class Asset {

	public String portraitUrl;
	public String landscapeUrl;

	static ArrayList<Asset> fromJSON(JSONArray arr) throws JSONException {
		ArrayList<Asset> list = new ArrayList<Asset>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			Asset asset = new Asset();
			// Both URLs are required; if either is missing, JSONException is thrown.
			asset.portraitUrl = obj.getString("portraitUrl");
			asset.landscapeUrl = obj.getString("landscapeUrl");
			list.add(asset);
		}
		return list;
	}

}
