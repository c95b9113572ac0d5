package com.zaldenia.playads.http;

import org.droidparts.net.http.RESTClient;

/**
 * The headers every request to the PlayAds server carries.
 */
public class Headers {

	/**
	 * Static, so it applies to every client set up after it. While unset, no OEM header is sent.
	 */
	private static String oemId;

	public static void setOEMId(String id) {
		oemId = id;
	}

	public static void set(RESTClient client, String appSecret) {
		client.setHeader("X-PlayAds-Secret", appSecret);
		if (oemId != null) {
			client.setHeader("X-PlayAds-OEM", oemId);
		}
	}

}
