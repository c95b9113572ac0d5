/*
 * Parses the settings object in one pass into public fields that callers read directly. The nested
 * groups are created with the object and filled by fromJSON. Parsing is all or nothing: a missing
 * required key throws JSONException, and a bad colour string throws from Color.parseColor. init
 * catches both, so partial settings are never published.
 */
package com.zaldenia.playads.model.settings;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings from the PlayAds server: enabled formats, the random rotations, images,
 * colours and texts. The JSON keys are the field names; colours are "#RRGGBB" or "#AARRGGBB".
 */
public class Settings {

	/**
	 * Format names kept as raw strings in server order; turning them into PlayAdsType values is
	 * left to the code that reads them.
	 */
	public List<String> adFormats;
	public List<String> randomAdFormats;
	public List<String> random3GAdFormats;
	/**
	 * Final and created with the object, so the three groups are never null, even before fromJSON
	 * fills them.
	 */
	public final Assets assets = new Assets();
	public final Colors colors = new Colors();
	public final Strings strings = new Strings();

	public static class Assets {
		public List<Asset> gamesListBackgroundImages;
		public List<Asset> giftBackgroundImages;
		public List<Asset> giftWrapOverlays;
		public List<Asset> memoryCardImages;
		public List<Asset> headerBarLogos;
	}

	public static class Colors {
		/**
		 * Packed ARGB ints from Color.parseColor; "#FF0000" becomes 0xFFFF0000, which is opaque
		 * red.
		 */
		public int downloadButton;
		public int downloadButtonList;
		public int gamesListHeaderBarStart;
		public int gamesListHeaderBarEnd;
		public int gamesListPriceLabelText;
		public int gamesListPriceLabelBackground;
		public int slotMachineBackgroundColor;
		public int slotMachineTextColor;
		public int slotMachineButtonColor;
	}

	public static class Strings {
		public String downloadButton;
		public String downloadButtonList;
		public String priceFree;
		public String giftScreenHeadline;
		public String slotMachineButton;
		public String slotMachineSpinPrompt;
		public String slotMachineSpinning;
		public String slotMachineAgain;
		public String slotMachineWon;
	}

	public static Settings fromJSON(JSONObject obj) throws JSONException {
		Settings s = new Settings();
		// getJSONArray throws when a key is missing or is not an array, so all three rotations are
		// required, even if empty.
		s.adFormats = strings(obj.getJSONArray("adFormats"));
		s.randomAdFormats = strings(obj.getJSONArray("randomAdFormats"));
		s.random3GAdFormats = strings(obj.getJSONArray("random3GAdFormats"));

		JSONObject a = obj.getJSONObject("assets");
		// Every asset list is required; an empty JSON array yields an empty list.
		s.assets.gamesListBackgroundImages = Asset.fromJSON(a.getJSONArray("gamesListBackgroundImages"));
		s.assets.giftBackgroundImages = Asset.fromJSON(a.getJSONArray("giftBackgroundImages"));
		s.assets.giftWrapOverlays = Asset.fromJSON(a.getJSONArray("giftWrapOverlays"));
		s.assets.memoryCardImages = Asset.fromJSON(a.getJSONArray("memoryCardImages"));
		s.assets.headerBarLogos = Asset.fromJSON(a.getJSONArray("headerBarLogos"));

		JSONObject c = obj.getJSONObject("colors");
		// parseColor accepts the two forms named in the class comment as well as colour names.
		// Anything else throws IllegalArgumentException rather than JSONException.
		s.colors.downloadButton = Color.parseColor(c.getString("downloadButton"));
		s.colors.downloadButtonList = Color.parseColor(c.getString("downloadButtonList"));
		s.colors.gamesListHeaderBarStart = Color.parseColor(c.getString("gamesListHeaderBarStart"));
		s.colors.gamesListHeaderBarEnd = Color.parseColor(c.getString("gamesListHeaderBarEnd"));
		s.colors.gamesListPriceLabelText = Color.parseColor(c.getString("gamesListPriceLabelText"));
		s.colors.gamesListPriceLabelBackground = Color.parseColor(c.getString("gamesListPriceLabelBackground"));
		s.colors.slotMachineBackgroundColor = Color.parseColor(c.getString("slotMachineBackgroundColor"));
		s.colors.slotMachineTextColor = Color.parseColor(c.getString("slotMachineTextColor"));
		s.colors.slotMachineButtonColor = Color.parseColor(c.getString("slotMachineButtonColor"));

		JSONObject t = obj.getJSONObject("strings");
		s.strings.downloadButton = t.getString("downloadButton");
		s.strings.downloadButtonList = t.getString("downloadButtonList");
		s.strings.priceFree = t.getString("priceFree");
		// The only optional string: a missing headline becomes an empty string instead of failing
		// the parse.
		s.strings.giftScreenHeadline = t.optString("giftScreenHeadline");
		s.strings.slotMachineButton = t.getString("slotMachineButton");
		s.strings.slotMachineSpinPrompt = t.getString("slotMachineSpinPrompt");
		s.strings.slotMachineSpinning = t.getString("slotMachineSpinning");
		s.strings.slotMachineAgain = t.getString("slotMachineAgain");
		s.strings.slotMachineWon = t.getString("slotMachineWon");
		return s;
	}

	private static ArrayList<String> strings(JSONArray arr) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < arr.length(); i++) {
			// Keeps the array's order; an empty array yields an empty list.
			list.add(arr.getString(i));
		}
		return list;
	}

}
