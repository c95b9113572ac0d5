/*
 * Shows small banner ads in a view, either once or rotating on a timer. Every request goes through
 * the inherited requestAd with the BANNERSMALL type. Rotation sends one request at once and then
 * one every 30 seconds from a Timer, posted back through a Handler to the thread that started it.
 * Detaching the view from its window cancels the timer.
 */
package com.syromex.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.syromex.apps.android.core.baseutils.logging.Logger;
import com.syromex.sdk.api.IMotilityAdvertisementListener;
import com.syromex.sdk.data.MotilityServiceAccessType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

public class MotilityBannerView extends AbstractMotilityView  {

	private static final String TAG = MotilityBannerView.class.getSimpleName();
	private boolean testmode = false;
	/**
	 * Filled with BANNERSMALL once, when rotation starts, and reused by every timer request.
	 */
	private List<MotilityServiceAccessType> adTypes = new ArrayList<MotilityServiceAccessType>();
	private Handler uiThread;
	private MotilityBannerViewTimerTask myTimerTask;
	private Timer myTimer;
	private MotilityBannerView view;
	private List<String> keywords;
	private String pageIdentifier;
	private List<NameValuePair>customFields;

	public MotilityBannerView(Context context) {
		super(context);
	}
	
	public MotilityBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MotilityBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initialize(IMotilityAdvertisementListener callbackListener) {
		super.initialize(callbackListener);
	}

	@Override
	public void enableTestMode() {
		this.testmode = true;
	}

	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    Logger.d(TAG,"Motility - banner rotation stopped by call onDetachedFromWindow");
		// Both fields stay set after cancelling, so a later requestRotatingBanners call on this
		// view only logs a warning.
		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimer.cancel();
		}
	}
	
	/**
	 * Uses its own one-type list and leaves the rotation state untouched.
	 */
	public void requestSingleBanner(List<String> keywords, String pageIdentifier) {
		List<MotilityServiceAccessType> adTypes = new ArrayList<MotilityServiceAccessType>();
		adTypes.add(MotilityServiceAccessType.BANNERSMALL);
		requestAd(keywords, adTypes, pageIdentifier, this.customFields, testmode, false);
	}
	
	public void requestRotatingBanners(List<String> keywords, String pageIdentifier) {
		// myTimerTask also serves as the started flag, so only the first call sets up rotation.
		if (myTimerTask == null) {
			adTypes.add(MotilityServiceAccessType.BANNERSMALL);
			this.keywords = keywords;
			this.pageIdentifier = pageIdentifier;
			// The Handler binds to the looper of the calling thread, so this method must be called
			// on a thread that has one. Timer requests are posted back to that thread.
			uiThread = new Handler();
			view = this;

			myTimerTask = new MotilityBannerViewTimerTask();
			// the first banner is requested right away, the timer takes over after its delay
			myTimer = new Timer();
			requestAd(keywords, adTypes, pageIdentifier, this.customFields, testmode, false);
			// The first timer request comes 30000 ms after scheduling and then every 30000 ms,
			// timed from the scheduled start times rather than from the end of the previous run.
			myTimer.scheduleAtFixedRate(myTimerTask, 30000, 30000);
				
			Logger.d(TAG, "Motility - banner rotation is initialized");
		} else {
			Logger.w(TAG, "Motility - banner rotation requested twice has no effect");
		}

	}
	private class MotilityBannerViewTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread. A view that is not shown skips this tick without
			// stopping the timer, so rotation resumes once the view is shown again.
			if (view != null && !view.isShown()) {
				Logger.d(TAG, "Motility - banner rotation call prevented because view is gone");
			} else {
				uiThread.post(new Runnable() {
					public void run() {
						Logger.d(TAG, "Motility - banner rotation call requested");

						// Fields are read when the runnable runs, so custom fields or test mode
						// set after rotation started apply to later requests.
						requestAd(keywords, adTypes, pageIdentifier, customFields, testmode, false);
					}
				});
			}
		}
	}
	
	@Override
	public void setCustomFields(List<NameValuePair> customFields) {
		this.customFields = customFields;
	}
}
