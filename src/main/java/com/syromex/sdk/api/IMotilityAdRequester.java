package com.syromex.sdk.api;

import com.syromex.sdk.data.AdvertisementType;

import java.util.List;

/**
 * Each request method names its ad kind. Only requestAd may return any kind, including a
 * notification, and it is the method for greedy advertisement.
 */
public interface IMotilityAdRequester {

	/**
	 * Requests any advertisement and supports greedy advertisement. 
	 * In contrast to other request methods also a notification might be requested.
	 * You also have can decide which type of ads you want. You can provide
	 * multiple types of ads.
	 * 
	 * @param keywords
	 *            keywords that you can submit to the advertisement API in order to "probably"
	 *            receive (no guarantee) a more suitable advertisement according
	 *            to your interests. This might be single keywords (e.g.
	 *            "beer") or keyword pairs (e.g. "cooking, recipes") separated by commas.
	 * @param types 
	 *            List of AdType you want or null for all
	 * @param duplicate
	 *            used to define if the closing of an advertisement should cause
	 *            the opening of a new advertisement of the same
	 *            ({@link AdvertisementType}) as the closed advertisement or not.
	 * 
	 */
	abstract public void requestAd(List<String> keywords, List<AdvertisementType> types, String duplicate);
	
	
	/**
	 * Requests an rich media advertisement. If the closing of a advertisement has the parameter 
	 * duplicate set to true the closing of the rich media advertisement will cause the opening of a
	 * new rich media advertisement.
	 * 
	 * @param keywords
	 *            keywords that you can submit to the advertisement API in order to "probably"
	 *            receive (no guarantee) a more suitable advertisement according
	 *            to your interests. This might be single keywords (e.g.
	 *            "beer") or keyword pairs (e.g. "cooking, recipes") separated by commas.
	 * @param duplicate
	 *            used to define if the closing of an advertisement should cause
	 *            the opening of a new advertisement of the same
	 *            ({@link AdvertisementType}) as the closed advertisement or not.
	 */
	abstract public void requestRichMedia(List<String> keywords, String duplicate);
	
	
	
	/**
	 * Requests an notification advertisement and use defined resource ids and notifications to
	 * show text and/or banner with given resource ids.
	 * 
	 * @param keywords
	 *            keywords that you can submit to the advertisement API in order to "probably"
	 *            receive (no guarantee) a more suitable advertisement according
	 *            to your interests. This might be single keywords (e.g.
	 *            "beer") or keyword pairs (e.g. "cooking, recipes") separated by commas.
	 * @param types 
	 *            List of AdType you may not support or null for all (simply application handled)
	 */
	abstract public void requestNotification(List<String> keywords, List<String> types, String pageIdentifier);	
	
	

	/**
	 * Requests an appwall advertisement and open this inside an activity context
	 * 
	 * @param keywords
	 *            keywords that you can submit to the advertisement API in order to "probably"
	 *            receive (no guarantee) a more suitable advertisement according
	 *            to your interests. This might be single keywords (e.g.
	 *            "beer") or keyword pairs (e.g. "cooking, recipes") separated by commas.
	 */
	abstract public void requestAppWall(List<String> keywords, String pageIdentifier);
	
	

	/**
	 * Requests an dialog advertisement and open this inside an activity context
	 * 
	 * @param keywords
	 *            keywords that you can submit to the advertisement API in order to "probably"
	 *            receive (no guarantee) a more suitable advertisement according
	 *            to your interests. This might be single keywords (e.g.
	 *            "beer") or keyword pairs (e.g. "cooking, recipes") separated by commas.
	 */
	abstract public void requestDialog(List<String> keywords, String pageIdentifier);
	
	
	/**
	 * Requests an fullsize-banner advertisement and open this inside an activity context
	 * 
	 * @param keywords
	 *            keywords that you can submit to the advertisement API in order to "probably"
	 *            receive (no guarantee) a more suitable advertisement according
	 *            to your interests. This might be single keywords (e.g.
	 *            "beer") or keyword pairs (e.g. "cooking, recipes") separated by commas.
	 */
	abstract public void requestFullsizeBanner(List<String> keywords, String pageIdentifier);
	
	
	
	/**
	 * Requests an interstitial advertisement and open this inside an activity context
	 * 
	 * @param keywords
	 *            keywords that you can submit to the advertisement API in order to "probably"
	 *            receive (no guarantee) a more suitable advertisement according
	 *            to your interests. This might be single keywords (e.g.
	 *            "beer") or keyword pairs (e.g. "cooking, recipes") separated by commas.
	 */
	abstract public void requestInterstitial(List<String> keywords, String pageIdentifier);
	
	
	
	/**
	 * Requests an video advertisement and open this inside an activity context
	 * 
	 * @param keywords
	 *            keywords that you can submit to the advertisement API in order to "probably"
	 *            receive (no guarantee) a more suitable advertisement according
	 *            to your interests. This might be single keywords (e.g.
	 *            "beer") or keyword pairs (e.g. "cooking, recipes") separated by commas.
	 */
	abstract public void requestVideo(List<String> keywords, String pageIdentifier);	
	
	
}
