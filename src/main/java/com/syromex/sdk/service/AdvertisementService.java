package com.syromex.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;

import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.data.Advertisement;
import com.syromex.sdk.data.IntentParameter;
import com.syromex.sdk.data.MotilityServiceAccessType;
import com.syromex.sdk.tasks.RetrieveAdTask;
import com.syromex.sdk.utils.AdvertisementManager;
import com.syromex.sdk.utils.NotificationHelper;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Started service that fetches one notification ad per start command and posts it. It offers no
 * binding.
 */
public class AdvertisementService extends Service {

    private static final String TAG = AdvertisementService.class.getSimpleName();

    /**
     * Use subclass of AsyncTask in order to spread the work load for getting an advertisement item.
     * When finished pass on the created advertisement to the main service thread which is able to
     * show it as a notification.
     */
    private RetrieveAdTask retrieveAdTask;

    /** No communication needed at this moment. */
    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    /**
     * Starting/delivering of advertisement request to the server.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	// A null intent, missing extras or a missing app id extra leave appID null, and the request is
	// still made.
	String appID = null;

	if (intent != null && intent.getExtras() != null) {
	    Bundle extras = intent.getExtras();
	    if (extras.containsKey(IntentParameter.PUBLISHER_APP_ID)) {
		appID = extras.getString(IntentParameter.PUBLISHER_APP_ID);
	    }
	}

	try {
	    createAdByReturnType(appID);
	    Logger.i(TAG, "Motility - retrieve Advertisment Data was successful");
	} catch (MalformedURLException e) {
	    Logger.e(TAG, "Motility - Not able to parse URL to retrieve Advertisment", e);
	}
	// stopSelf runs as soon as the task starts, not when it finishes. With START_NOT_STICKY the
	// system does not recreate the service after it is killed.
	stopSelf();
	return START_NOT_STICKY;
    }

    /**
     * Start service.
     * 
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart(Intent intent, int startid) {
	// The framework calls this only from the default onStartCommand, which this class overrides
	// without calling super.
	Logger.i(TAG, "Motility - start servicerequest");
    }

    /**
     * Create an advertisement request and starting it.
     * 
     * @param appIdentifier
     *            the publisher app identifier
     * @throws MalformedURLException
     *             If the url could not be created
     */
    private void createAdByReturnType(final String appIdentifier) throws MalformedURLException {
	// Only the two notification types are requested, matching the two cases showAdvertisement
	// handles.
	List<MotilityServiceAccessType> types = new ArrayList<MotilityServiceAccessType>();
	types.add(MotilityServiceAccessType.BANNERNOTIFICATION);
	types.add(MotilityServiceAccessType.TEXTNOTIFICATION);

	List<NameValuePair> params = AdvertisementManager.createRequestData(null, types, null, null,
	    false, appIdentifier, getApplicationContext(), null);
	Logger.i(TAG, "Motility - Advertisement Request for params");
	retrieveAdTask = new RetrieveAdTask() {
	    @Override
	    protected void onPostExecute(Drawable result) {
		super.onPostExecute(result);
		// onPostExecute runs on the main thread, so the notification can be posted here directly.
		showAdvertisement(getRetrievedAd(), getBanner());
	    }
	};
	// The array is sized to params, so toArray fills it rather than allocating a new one.
	NameValuePair[] array = new NameValuePair[params.size()];
	retrieveAdTask.execute(params.toArray(array));
    }

    /**
     * Method which decides if banner or only text should be shown.
     * 
     * @param myAdToShow
     *            the created advertisement
     * @param banner
     *            <tt>Drawable</tt> which could be shown
     */
    private void showAdvertisement(Advertisement myAdToShow, Drawable banner) {
	// A missing ad or ad type posts nothing and logs nothing.
	if (myAdToShow != null && myAdToShow.getAdvertisementType() != null) {
	    switch (myAdToShow.getAdvertisementType()) {
	    case BANNERNOTIFICATION:
		// show with image
		createNotification(myAdToShow, true, banner);
		break;
	    case TEXTNOTIFICATION:
		// show without image
		createNotification(myAdToShow, false, banner);
		break;
	    default:
		Logger.e(TAG, "Motility - Unknown AdType (" + myAdToShow.getAdvertisementType().getIdentifier() + ") for AdvertisementService");
		break;
	    }
	}
    }

    /**
     * Create the notification that shows the advertisement.
     * 
     * @param myAdToShow
     *            the advertisement to be shown
     * @param isBanner
     *            True: banner false: text
     * @param banner
     *            Banner that could be shown
     */
    private void createNotification(Advertisement myAdToShow, Boolean isBanner, Drawable banner) {
	StringBuilder identifier = new StringBuilder("Advertisement");

	if (myAdToShow != null) {
	    Notification myNotification = NotificationHelper.createNotificationObject(myAdToShow, isBanner,
		banner, identifier, this);
	    if (myNotification != null) {
	        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        // The id is the hash of the identifier text after the helper has used it. Equal text
	        // gives the same id, so a newer notification replaces the older one.
	        nMgr.notify(identifier.toString().hashCode(), myNotification);
	    }
	}

    }

}
