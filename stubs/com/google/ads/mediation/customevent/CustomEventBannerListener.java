package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for the old AdMob SDK's custom banner listener: how an adapter tells the mediation
 * host its result.
 */
public interface CustomEventBannerListener
{
	void onReceivedAd(View view);

	void onFailedToReceiveAd();
}
