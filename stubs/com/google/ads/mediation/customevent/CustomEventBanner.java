package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/**
 * Stand-in for the old AdMob SDK's custom banner event: what the mediation host calls on an
 * adapter.
 */
public interface CustomEventBanner
{
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize size, MediationAdRequest mediationAdRequest,
			Object customEventExtra);

	void destroy();
}
