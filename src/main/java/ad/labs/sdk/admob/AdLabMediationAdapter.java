package ad.labs.sdk.admob;

import ad.labs.sdk.banners.MediationAdBanner;
import ad.labs.sdk.tasks.BannerLoader;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Bridges a mediation custom banner event to an AdLab banner the host app passes as the
 * custom-event extra. The label, serverParameter, size and activity are ignored. A missing or
 * wrong extra reports failure at once; otherwise the loader's callbacks report.
 */
public class AdLabMediationAdapter implements CustomEventBanner
{
	private static final String LOGTAG = "My";

	/*
	 * Implements a method, requestBannerAd
	 * 
	 * Adapter will receive:
	 *
	 *  - label: the label of this custom event
	 *  - serverParameter: not used
	 *  - size: the AdSize for this custom event
	 *  - mediationAdRequest: object containing location and targeting
	 *  - customEventExtra: the MediationAdBanner that should load the ad.
	 *  
	 * The MediationAdBanner passed as customEventExtra loads the ad and is 
	 * handed back to the listener once it has been received.
	 */
	@Override
	public void requestBannerAd(final CustomEventBannerListener bannerListener, 
			Activity activity, String label, String serverParameter, AdSize size, 
			MediationAdRequest mediationAdRequest, Object customEventExtra)
	{
		Log.d(LOGTAG, "AdLab banner call...");
		
		if(customEventExtra != null)
		{
			try
			{
				// A wrong extra type throws here and is reported as a failure below; null never
				// reaches this cast.
				final MediationAdBanner adBanner = (MediationAdBanner)customEventExtra;
				adBanner.loadAd ( new BannerLoader.OnBannerRequestListener()
				{
					@Override
					public void onFailedBannerRequest(String reason)
					{
						Log.d(LOGTAG, "  MediationAdBanner on failed to receive");
						bannerListener.onFailedToReceiveAd();
					}
					@Override
					public void onComplete() 
					{
						Log.d(LOGTAG, "  MediationAdBanner received");
						// The banner that did the loading is itself handed over as the received
						// ad.
						bannerListener.onReceivedAd(adBanner);
					}
					@Override
					public void onCloseClick() {}
				});
			}
			catch ( ClassCastException e )
			{
				Log.e(LOGTAG, "  Custom event extras not contain MediationAdBanner");
				bannerListener.onFailedToReceiveAd();	
			}
		}
		else
		{
			Log.e(LOGTAG, "  Custom event extras not configured.");
			bannerListener.onFailedToReceiveAd();
		}
	}

	/*
	 * Called when the adapter is destroyed. Nothing needs to be cleaned up here.
	 */
	@Override
	public void destroy()
	{
	}
}
