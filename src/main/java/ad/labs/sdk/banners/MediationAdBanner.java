/*
 * Banner holding an ad target made from its activity and publisher id; each load request runs a
 * banner loader against that target.
 */
package ad.labs.sdk.banners;

import ad.labs.sdk.AdTarget;
import ad.labs.sdk.tasks.BannerLoader;

import android.app.Activity;

public class MediationAdBanner extends AdBanner
{
	private AdTarget adTarget;
	
	public MediationAdBanner(Activity context,String adLabPublisherId)
	{
		super(context);
		adTarget = new AdTarget(context, adLabPublisherId);
	}
	
	public AdTarget getTarget()
	{
		return adTarget;
	}
	
	public void loadAd ( BannerLoader.OnBannerRequestListener listener )
	{
		// Each call builds a new loader for this banner and target.
		BannerLoader bannerLoader = new BannerLoader( this, adTarget, adTarget.getAreaId() );
		bannerLoader.setOnBannerResponseListener(listener);
		bannerLoader.execute();
	}	
}
