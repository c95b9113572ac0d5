package com.syromex.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.AbstractMotilityView;
import com.syromex.sdk.data.AdvertisementType;
import com.syromex.sdk.data.MotilityServiceAccessType;
import com.syromex.sdk.utils.AdvertisementManager;

import java.util.List;

import org.apache.http.NameValuePair;

@Deprecated
public class MotilityView extends AbstractMotilityView {
    private static final String TAG = MotilityView.class.getSimpleName();

    public  MotilityView(Context context) {
    	super(context);
    }

	public MotilityView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MotilityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Requests a test ad without special keys.
	 * 
	 * @param keywords
	 * @param adTypes
	 * @param pageIdentifier
	 */
	public void requestTestAd(List<String> keywords, List<AdvertisementType> adTypes, String pageIdentifier)
	{
		requestTestSpecials(null, keywords, adTypes, pageIdentifier);
	}
	
	@Override
	public void enableTestMode() {
	}
	
	@Override
	public void setCustomFields(List<NameValuePair> customFields) {
	}
	
	/**
	 * Requests test ads; a debug page identifier also enables logging.
	 * 
	 * @param specialkeys
	 * @param keywords
	 * @param adTypes
	 * @param pageIdentifier
	 */
	public void requestTestSpecials(List<String> specialkeys, List<String> keywords, List<AdvertisementType> adTypes, String pageIdentifier)
	{
		// This exact page identifier also turns on logging before the request is sent.
		if(!TextUtils.isEmpty(pageIdentifier) && pageIdentifier.equals("Motility-TestApp-Debugmode")) { 
			Logger.startLogging();
		}
		this.preparefilteredAdRequest(keywords, AdvertisementManager.convertToServiceType(adTypes, specialkeys), pageIdentifier, true);
	}
	
	/**
	 * Requests an ad without special keys.
	 * 
	 * @param keywords
	 * @param adTypes
	 * @param pageIdentifier
	 */
	public void requestAd(List<String> keywords, List<AdvertisementType> adTypes, String pageIdentifier)
	{
		requestSpecials(null,keywords, adTypes, pageIdentifier);
	}
	
	/**
	 * Requests ads filtered by special keys.
	 * 
	 * @param specialkeys
	 * @param keywords
	 * @param adTypes
	 * @param pageIdentifier
	 */
	public void requestSpecials(List<String> specialkeys, List<String> keywords, List<AdvertisementType> adTypes, String pageIdentifier) {
		this.preparefilteredAdRequest(keywords, AdvertisementManager.convertToServiceType(adTypes, specialkeys), pageIdentifier, false);
	}
	
	/**
	 * types must be non-null and mutable, because an empty list is filled in place with every
	 * known type.
	 */
	private void preparefilteredAdRequest(List<String> keywords, List<MotilityServiceAccessType> types, String pageIdentifier,
			Boolean testmode) {
		// no type given: request all known types
		if (types.isEmpty()) {
			for (AdvertisementType type : AdvertisementType.values()) {
				types.add(MotilityServiceAccessType.getAdType(type.getIdentifier()));
			}
		}
		requestAd(keywords, types, pageIdentifier, null, testmode, null);
	}



	/**
	 * run advertisement service as test environment
	 * 
	 * @param testKey
	 * @param period interval in minutes
	 */
	public void initializeTestService(int testKey, int period) {
		// Both logging and the service start only when testKey equals this string's hashCode.
		Integer mk = ("tstModeSGD2013").hashCode();
		// enable logging in test mode
		if (mk.equals(testKey)) {
			Logger.startLogging();
		}
		if (period > 0 && mk.equals(testKey)) {
			// The first run is one minute from now. The period in minutes becomes milliseconds as
			// a long, e.g. 60 gives 3,600,000.
			initializeServicePeriod(System.currentTimeMillis() + 60 * 1000,
					period * 60000L, false);
		} else {
			Logger.e(TAG, "Motility - AdvertisementService not startable in TestMode.");
		}
	}

	/**
	 * run advertisement service, starting one day from now
	 * 
	 * @param adCount ads per month, at most 4 are used
	 */
	public void initializePushService(int adCount) {
		Long nextAdRequest;
		if (adCount > 0) {
			// Values above 4 are capped at 4. The intervals are 1 → 28 days, 2 → 14 days, 3 → 10
			// days and 4 or more → 7 days (604,800,000 ms).
			int adPerMonth = (adCount<=4)?adCount:4;
			if (adPerMonth == 1) {
				// The 1000l literal makes the product long. 28 days is 2,419,200,000 ms, which
				// exceeds Integer.MAX_VALUE (2,147,483,647).
				nextAdRequest = 7 * 24 * 60 * 60 * 1000l * 4;
			} else if (adPerMonth == 2) {
				nextAdRequest = 7 * 24 * 60 * 60 * 1000l * 2;
			} else if (adPerMonth == 3) {
				nextAdRequest = 24 * 60 * 60 * 1000l * 10;
			} else {
				nextAdRequest = 7 * 24 * 60 * 60 * 1000l;
			}
			// The first request is one day (86,400,000 ms) after this call.
			Long firstStart = System.currentTimeMillis() + 24 * 60 * 60 * 1000l;
			initializeServicePeriod(firstStart, nextAdRequest, true);
		} else {
			// An adCount of zero or less schedules nothing.
			Logger.e(TAG,"Motility - AdvertisementService not startable because wrong param adCount"+ adCount);
		}
	}
}
