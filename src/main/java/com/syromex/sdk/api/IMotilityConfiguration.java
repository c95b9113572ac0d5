package com.syromex.sdk.api;

import com.syromex.sdk.data.UserData;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * enableTestMode affects only the requests made after it is called.
 */
public interface IMotilityConfiguration {
	
	
	/**
	 * Enables the test mode for the following requests.
	 */
	abstract public void enableTestMode();
	
	
	/**
	 * Initializes the SDK.
	 * 
	 * @param advertisementListener
	 *            a listener for communication between SDK and your application
	 */
	abstract public void initialize(IMotilityAdvertisementListener advertisementListener);
	
	/**
	 * use this method to inital and override predifined userdate values such as type of geolocation
	 * or building user age based on birthday
	 * 
	 * @param userData 
	 * 				the object with the user data
	 */
	abstract public void initializeUserData(UserData userData);
	
	
	
	/**
	 * Custom fields are Apache HttpClient name-value pairs, the same type AdvertisementService
	 * builds its request parameters from.
	 */
	abstract public void setCustomFields(List<NameValuePair> customFields);
	

}
