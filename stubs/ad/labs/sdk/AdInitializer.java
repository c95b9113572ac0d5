package ad.labs.sdk;

import ad.labs.sdk.banners.AdBanner;
import ad.labs.sdk.tasks.BannerLoader;

import android.app.Activity;

/**
 * Stand-in for the ad.labs SDK's banner driver (an ad service, not rebuilt here): resume() loads
 * a banner into the given AdBanner, pause() stops loading and takes the banner off the screen.
 */
public class AdInitializer
{
	private final AdBanner adBanner;
	private final AdTarget adTarget;
	private BannerLoader loader;

	public AdInitializer(Activity activity, AdBanner adBanner, String publisherId)
	{
		this.adBanner = adBanner;
		adTarget = new AdTarget(activity, publisherId);
	}

	public void resume()
	{
		pause();
		loader = new BannerLoader(adBanner, adTarget, adTarget.getAreaId());
		loader.execute();
	}

	public void pause()
	{
		if (loader != null)
		{
			loader.cancel();
			loader = null;
		}
		adBanner.hideBanner();
	}
}
