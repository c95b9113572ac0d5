/*
 * Requests ads from the remote service for a host app and reports the outcome to an optional
 * listener. Each public request method picks a list of service ad types and passes it to
 * preparefilteredAdRequest, which fills an empty list with every type. That in turn calls the
 * private requestAd, which reads the publisher key from meta-data, builds the request parameters
 * and starts a RetrieveAdTask. When the task finishes, its result goes to FragmentBuilder for
 * display, and the listener is told onAdLoaded or onAdFailed. Listener, user data, test mode and
 * custom fields are set beforehand and read again at each request.
 */
package com.syromex.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.syromex.apps.android.core.baseutils.ResourceUtils;
import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.api.IMotilityAdRequester;
import com.syromex.sdk.api.IMotilityAdvertisementListener;
import com.syromex.sdk.api.IMotilityConfiguration;
import com.syromex.sdk.data.Advertisement;
import com.syromex.sdk.data.AdvertisementType;
import com.syromex.sdk.data.MotilityException;
import com.syromex.sdk.data.MotilityServiceAccessType;
import com.syromex.sdk.data.UserData;
import com.syromex.sdk.tasks.RetrieveAdTask;
import com.syromex.sdk.utils.AdvertisementManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MotilityAdRequester implements IMotilityConfiguration, IMotilityAdRequester {

	private static final String TAG = MotilityAdRequester.class.getSimpleName();
	
	private IMotilityAdvertisementListener callbackListener;
	private UserData userdata;
	/**
	 * Off by default, and no method switches it off again. The value at the moment of a request is
	 * sent with that request.
	 */
	private boolean testmode = false;
	private Context context;
	/**
	 * Replaced on every request. An earlier task is not cancelled and still shows its ad when it
	 * finishes.
	 */
	private RetrieveAdTask retrieveAdTask;
	/**
	 * Stays null until setCustomFields is called, and is passed unchanged into every request's
	 * data.
	 */
	private List<NameValuePair>customFields;

	/**
	 * The context is used for the meta-data lookup, for the request data and by FragmentBuilder.
	 * Dialog ads need it to be an Activity, or FragmentBuilder fails.
	 */
	public MotilityAdRequester(Context context) {
		this.context = context;
	}

	@Override
	public void initialize(IMotilityAdvertisementListener callbackListener) {
		this.callbackListener = callbackListener;
	}
	
	@Override
	public void initializeUserData(UserData userdata) {
		this.userdata = userdata;
	}
	
	@Override
	public void requestAppWall(List<String> keywords, String pageIdentifier) {
		List<MotilityServiceAccessType> requestAdTypes = new ArrayList<MotilityServiceAccessType>();
		requestAdTypes.add(MotilityServiceAccessType.APPWALL);
		preparefilteredAdRequest(keywords, requestAdTypes, pageIdentifier);
	}
	
	@Override
	public void requestInterstitial(List<String> keywords, String pageIdentifier) {
		// An interstitial asks for any of four full-screen kinds in one request: app wall,
		// full-size banner, rich media and video.
		List<MotilityServiceAccessType> requestAdTypes = new ArrayList<MotilityServiceAccessType>();
		requestAdTypes.add(MotilityServiceAccessType.APPWALL);
		requestAdTypes.add(MotilityServiceAccessType.BANNERFULLSIZE);
		requestAdTypes.add(MotilityServiceAccessType.RICHMEDIA);
		requestAdTypes.add(MotilityServiceAccessType.VIDEOAD);

		preparefilteredAdRequest(keywords, requestAdTypes, pageIdentifier);
	}
	
	@Override
	public void requestDialog(List<String> keywords, String pageIdentifier) {
		List<MotilityServiceAccessType> requestAdTypes = new ArrayList<MotilityServiceAccessType>();
		requestAdTypes.add(MotilityServiceAccessType.DIALOGAD);
		preparefilteredAdRequest(keywords, requestAdTypes, pageIdentifier);
	}

	@Override
	public void requestNotification(List<String> keywords, List<String> specialkeys, String pageIdentifier) {
		// Notifications are chosen through special keys rather than ad types, so the type list
		// passed here is null.
		preparefilteredAdRequest(keywords, AdvertisementManager.convertToServiceType(null,specialkeys), pageIdentifier);
	}

	@Override
	public void requestFullsizeBanner(List<String> keywords, String pageIdentifier) {
		List<MotilityServiceAccessType> requestAdTypes = new ArrayList<MotilityServiceAccessType>();
		requestAdTypes.add(MotilityServiceAccessType.BANNERFULLSIZE);
		preparefilteredAdRequest(keywords, requestAdTypes, pageIdentifier);
	}
	
	@Override
	public void requestRichMedia(List<String> keywords, String pageIdentifier) {
		List<MotilityServiceAccessType> requestAdTypes = new ArrayList<MotilityServiceAccessType>();
		requestAdTypes.add(MotilityServiceAccessType.RICHMEDIA);
		preparefilteredAdRequest(keywords, requestAdTypes, pageIdentifier);
	}
	
	@Override
	public void requestVideo(List<String> keywords, String pageIdentifier) {
		List<MotilityServiceAccessType> requestAdTypes = new ArrayList<MotilityServiceAccessType>();
		requestAdTypes.add(MotilityServiceAccessType.VIDEOAD);
		preparefilteredAdRequest(keywords, requestAdTypes, pageIdentifier);
	}

	@Override
	public void requestAd(List<String> keywords, List<AdvertisementType> adTypes, String pageIdentifier) {
		// The reverse of requestNotification: ad types are given and the special keys are null.
		preparefilteredAdRequest(keywords, AdvertisementManager.convertToServiceType(adTypes, null), pageIdentifier);
	}

	@Override
	public void enableTestMode() {
		this.testmode = true;
	}
	
	@Override
	public void setCustomFields (List<NameValuePair>customFields) {
		this.customFields = customFields;
	}
	
	private void preparefilteredAdRequest(List<String> keywords,List<MotilityServiceAccessType> types, String pageIdentifier) {
		// The list is changed in place, so it must be mutable. An empty selection means every
		// AdvertisementType, each mapped to its service type by identifier.
		if(types.isEmpty()) {
			for(AdvertisementType type : AdvertisementType.values()) {
				types.add(MotilityServiceAccessType.getAdType(type.getIdentifier()));
			}
		}
		requestAd(keywords, types, pageIdentifier, this.testmode, null);
	}
	
	private final void requestAd(List<String> keywords, List<MotilityServiceAccessType> ads, String pageIdentifier, Boolean testmode, Boolean hasTermsChecked) {

		StringBuilder commonLoggingData = new StringBuilder("Motility - Advertisement Request for ");
		
		// Without the publisher key no request is made, and the listener gets onAdFailed at once.
		String publisherIdMetaData = ResourceUtils.readMetaData(context, "com.syromex.sdk.publisher_api_key");
		if (TextUtils.isEmpty(publisherIdMetaData)) {
			Logger.e(TAG, "Motility - PublisherId not configured - missing value for meta-data \"com.syromex.sdk.publisher_api_key\"");
			provideCallback(false);
		} else {
			List<NameValuePair> requestAdData = AdvertisementManager.createRequestData(keywords, ads, pageIdentifier, userdata, testmode, publisherIdMetaData, context, customFields);
			try {
				// The parameter list itself is appended, so the summary shows its toString output.
				commonLoggingData.append(requestAdData);
				// This only starts the background task. Success is reported later from the task's
				// onPostExecute, not here.
				createAdvertisement(requestAdData);
				commonLoggingData.append(" was send to SyroMex Service.");
			} catch (MalformedURLException e) {
				commonLoggingData.append(" was not send to SyroMex Service.");
				provideCallback(false);
			}
			
			// In test mode logging is switched on for this summary line and, if it was off, switched
			// off again afterwards, unless pageIdentifier is exactly "Motility-TestApp-Debugmode",
			// which keeps it running.
			boolean loggingStarted = testmode && !Logger.isLocalLoggingEnabled();
			if (loggingStarted) {
				Logger.startLogging();
			}
			
			Logger.i(TAG, commonLoggingData.toString());
			
			if (loggingStarted && (TextUtils.isEmpty(pageIdentifier) || !(pageIdentifier.equals("Motility-TestApp-Debugmode")))) {
				Logger.stopLogging();
			}
		}
	}
	
	/**
	 * @param params The parameters are retrieve the advertisement
	 * @throws MalformedURLException
	 */
	private void createAdvertisement(List<NameValuePair> params) throws MalformedURLException {
		retrieveAdTask = new RetrieveAdTask() {
			
			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				// The ad and banner the task kept are read here, after the download has finished.
				showAdvertisement(getRetrievedAd(), getBanner());
			}
		};
		// Sized to the list so toArray fills this array instead of allocating a new one.
		NameValuePair[] array=new NameValuePair[params.size()];
		// executes retrieving ad from Motility Ad Service
		retrieveAdTask.execute(params.toArray(array));
	}

	/**
	 * Displays an Advertisement based on the downloaded advertisement
	 * 
	 * @param retrievedAd Data Object with the data of the Advertisement to show
	 * @param banner Data Object with the image of the Advertisement to show (not in all cases)
	 */
	private void showAdvertisement(Advertisement retrievedAd, Drawable banner) {
		// A task that produced no ad, or an ad without a type, reports failure here without
		// calling FragmentBuilder.
		if (retrievedAd == null || retrievedAd.getAdvertisementType() == null) {
			Logger.e(TAG,"Motility - no advertisement found");
			provideCallback(false);
		} else {
			try {
				FragmentBuilder.showAdvertisement(retrievedAd, banner, context);
				// Reached only when FragmentBuilder returned without throwing. That means the
				// notification, dialog or activity was started, not that the user saw it.
				provideCallback(true);
			}
			catch(MotilityException ex) {
				// Only the exception's message is logged, and the listener learns no more than
				// that the request failed.
				Logger.w(TAG, ex.getMessage());
				provideCallback(false);
			}
		}
	}

	/**
	 * Calls the APIs callback method if one was included during initialization.
	 * 
	 * @param succeed A boolean indicating whether the calling method was successful or not.
	 */
	private void provideCallback(boolean succeed) {
		// Without a listener, the outcome is only logged under the name of the callback that would
		// have been called.
		if (this.callbackListener != null) {
			if (succeed) {
				callbackListener.onAdLoaded();
			} else {
				callbackListener.onAdFailed();
			}
		} else {
			String callbackName = succeed ? "onAdLoaded" : "onAdFailed";
			Logger.i(TAG,"Motility - IMotilityAdvertisementListener is not initialized, no callbacks (" + callbackName + ") usable.");
		}
	}
}
